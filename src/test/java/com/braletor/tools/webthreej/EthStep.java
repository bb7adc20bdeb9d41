/*
 * Parses one command line of the form shown on play and runs it against the Ethereum node through
 * Web3jUtils, printing each result or failure as a line that starts with "eth:". The send branch
 * and balance both use node 0 of Web3JService, and send signs with a key kept by an earlier "key"
 * call. Waiting for a sent transfer pumps the Robolectric main looper, so play has to run inside a
 * Robolectric environment.
 */
package com.braletor.tools.webthreej;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.braletor.tools.webthreej.entity.KeyStoreBean;

import java.math.BigInteger;

import org.web3j.crypto.Credentials;
import org.web3j.crypto.Hash;
import org.web3j.crypto.Keys;
import org.web3j.crypto.Sign;
import org.web3j.utils.Convert;
import org.web3j.utils.Numeric;

/**
 * The start command's step "eth": the wallet tools' calls that no screen makes yet (Web3jUtils), on the
 * node the backend hands out. Called by name from io.lorvoza.yologo.Start, which compiles without this part.
 */
public final class EthStep {

    /**
     * At 21000 gas and 20000000000 wei a gas, the fee printed for send is 21000 × 20000000000 =
     * 420000000000000 wei, which is 0.00042 ether.
     */
    private static final String GAS_PRICE = "20000000000";
    private static final String GAS_LIMIT = "21000";

    private EthStep() {
    }

    /** key HEX | balance ADDRESS | send KEY TO ETHER | sign HEX KEY */
    public static void play(String args) {
        // An empty line gives one empty word and falls to the unknown-call branch; a missing
        // argument throws ArrayIndexOutOfBoundsException, which the catch prints.
        String[] a = args.split("\\s+");
        try {
            switch (a[0]) {
                case "key": // imports a private key: KeyStoreUtils keeps it for signing
                    Web3jUtils.importPrivateKey(a[1]);
                    for (KeyStoreBean key : Web3jUtils.getKeyStoreList()) {
                        System.out.println("eth: kept key " + key.getName());
                    }
                    break;
                case "balance":
                    System.out.println("eth: balance of " + a[1] + ": " + balance(a[1]));
                    break;
                case "send": { // the fee estimated, then the transfer signed with the kept key and sent
                    String from = Credentials.create(a[1]).getAddress();
                    // The amount is turned into wei as a decimal string, so "1.5" becomes
                    // 1500000000000000000; the fee estimate below takes the same amount as a
                    // double.
                    String value = Convert.toWei(a[3], Convert.Unit.ETHER).toBigInteger().toString();
                    BigInteger fee = new Web3jUtils().findHandlingFee(0, Credentials.create(a[1]), GAS_PRICE, GAS_LIMIT,
                            a[2], Double.valueOf(a[3]));
                    System.out.println("eth: fee " + fee + " wei (" + Web3jUtils.getWalletAmountParseFromWei(fee.toString(), 6)
                            + " ether) at " + GAS_PRICE + " wei a gas");
                    // The nonce is read before sending so that the loop below can tell when the
                    // node has counted the transfer.
                    BigInteger nonce = Web3jUtils.getTansactionNonce(0, from);
                    Web3jUtils.sendTrasaction(0, from, a[2], value, GAS_PRICE, GAS_LIMIT, nonce.toString());
                    // Polls every 50 ms for at most 10 s until the sender's nonce moves. Each pass
                    // idles the main looper, where background answers arrive. When time runs out,
                    // the state is printed anyway.
                    for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                            && Web3jUtils.getTansactionNonce(0, from).equals(nonce); Thread.sleep(50)) {
                        shadowOf(Looper.getMainLooper()).idle();
                    }
                    System.out.println("eth: " + from + " nonce " + nonce + " -> " + Web3jUtils.getTansactionNonce(0, from)
                            + ", balance " + balance(from) + "; " + a[2] + " balance " + balance(a[2]));
                    break;
                }
                case "sign": { // signs HEX data; the signer is recovered from the signature
                    String signature = Web3jUtils.getSignatureRaw(a[1], Credentials.create(a[2]).getEcKeyPair());
                    // The signature holds 65 bytes: r in bytes 0–31, s in 32–63 and v in byte 64.
                    byte[] sig = Numeric.hexStringToByteArray(signature);
                    byte[] hash = Numeric.hexStringToByteArray(Hash.sha3(a[1]));
                    // The signed text is this prefix followed by the Keccak hash of the data's
                    // bytes; signedMessageToKey hashes that text again before it recovers the key.
                    byte[] prefix = "\u0019Ethereum Signed Message:\n32".getBytes("UTF-8");
                    byte[] message = new byte[prefix.length + 32];
                    System.arraycopy(prefix, 0, message, 0, prefix.length);
                    System.arraycopy(hash, 0, message, prefix.length, 32);
                    BigInteger signer = Sign.signedMessageToKey(message, new Sign.SignatureData(sig[64],
                            java.util.Arrays.copyOfRange(sig, 0, 32), java.util.Arrays.copyOfRange(sig, 32, 64)));
                    System.out.println("eth: signature " + signature + " (signer 0x" + Keys.getAddress(signer) + ")");
                    break;
                }
                default:
                    System.out.println("eth: unknown call " + a[0]);
            }
        } catch (Exception e) {
            // Any Exception, such as a node error or bad hex, ends up here as one printed line.
            System.out.println("eth: failed: " + e);
        }
    }

    private static String balance(String address) {
        // Prints the wei figure from getBalance, followed by the ether form that
        // getWalletAmountParseFromWei gives with 6 as its second argument.
        String wei = Web3jUtils.getBalance(Web3JService.getInstance().get(0), address);
        return wei + " wei (" + Web3jUtils.getWalletAmountParseFromWei(wei, 6) + " ether)";
    }
}

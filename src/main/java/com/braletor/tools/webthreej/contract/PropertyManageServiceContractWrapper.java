/*
 * Wraps calls to a deployed contract at the inherited contractAddress using web3j. One method is a
 * read-only lookup through eth_call. Three others ABI-encode a call, sign it locally with the
 * caller's credentials and send it as a raw transaction, using the inherited gasPrice and
 * gasLimit. The two transaction methods that throw each have an RxJava twin that runs them on
 * subscription through the inherited applySchedulers and emits the returned hash. When no nonce is
 * passed, each transaction method asks the inherited getNonce for one before signing.
 */
package com.braletor.tools.webthreej.contract;

import android.text.TextUtils;

import com.braletor.eagle.base.utils.L;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.internal.functions.ObjectHelper;

import java.io.IOException;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.web3j.abi.FunctionEncoder;
import org.web3j.abi.FunctionReturnDecoder;
import org.web3j.abi.TypeReference;
import org.web3j.abi.datatypes.Address;
import org.web3j.abi.datatypes.Bool;
import org.web3j.abi.datatypes.DynamicBytes;
import org.web3j.abi.datatypes.Function;
import org.web3j.abi.datatypes.Type;
import org.web3j.abi.datatypes.Utf8String;
import org.web3j.abi.datatypes.generated.Uint256;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.RawTransaction;
import org.web3j.crypto.TransactionEncoder;
import org.web3j.protocol.Web3j;
import org.web3j.protocol.core.DefaultBlockParameterName;
import org.web3j.protocol.core.methods.request.Transaction;
import org.web3j.protocol.core.methods.response.EthCall;
import org.web3j.protocol.core.methods.response.EthSendTransaction;
import org.web3j.utils.Numeric;

public class PropertyManageServiceContractWrapper extends ContractWrapper {

    /**
     * Tag used only by the Observable log lines; the other methods log without a tag.
     */
    private final String TAG = "PropertyManageServiceContractWrapper";

    /**
     * Blocks the calling thread, because sendAsync().get() waits for the node's reply. The query
     * runs at the latest block with no sender address, so nothing is signed or paid for. Returns
     * the first decoded Address value, or null when the reply decodes to nothing or any step
     * throws, so callers must check for null.
     */
    public String getAddressById(Web3j web3j, String smartDeviceID){
        String address = null;
        try {
            L.i("getAddressById Start...");
            Function function = new Function("getAddressById",
                    Arrays.<Type>asList(new Utf8String(smartDeviceID)),
                    Arrays.<TypeReference<?>>asList(new TypeReference<Address>() {}));
            String encode = FunctionEncoder.encode(function);

            L.i(">>>ContractAddress = {}", contractAddress);

            EthCall ethCall = web3j.ethCall(
                    Transaction.createEthCallTransaction(null, contractAddress, encode),
                    DefaultBlockParameterName.LATEST).sendAsync().get();
            String value = ethCall.getValue();
            // Decodes the hex return data against the single Address output declared above; a list
            // with no items takes the else branch and leaves address null.
            List<Type> result = FunctionReturnDecoder.decode(value, function.getOutputParameters());
            if (result != null && result.size() > 0){
                address = ((Address) result.get(0)).getValue();
                L.i("getAddressById Successed! address="+address);
            }else{
                L.i("getAddressById Failed! address=empty");
            }
        }catch (Exception e){
            L.e("getAddressById Failed! message"+e);
        }

        return address;
    }

    /**
     * Sends reqRightToUse(address, owner, start, end, info) as a signed raw transaction and
     * returns the hash the node reports. That hash means the node accepted the transaction, not
     * that it has been mined. start and end are widened to uint256, and info is encoded as dynamic
     * bytes. An IOException from the send reaches the caller.
     */
    public String reqRightToUse(Web3j web3j, Credentials credentials, BigInteger nonce, String address, String owner, long start, long end, byte[] info) throws IOException {
        final Function function = new Function(
                "reqRightToUse",
                Arrays.<Type>asList(new Address(address),
                        new Address(owner),
                        new Uint256(start),
                        new Uint256(end),
                        new DynamicBytes(info)),
                Collections.emptyList());
        String encodedFunction = FunctionEncoder.encode(function);

        // A null nonce is filled from getNonce on every call; passing an explicit nonce skips that
        // lookup.
        if (nonce == null){
            nonce = getNonce(web3j, credentials);
        }

        final RawTransaction txn = RawTransaction.createTransaction(nonce, gasPrice, gasLimit, contractAddress, encodedFunction);

        // Signs locally with the credentials' key, so the node receives only the signed hex
        // string.
        final String signData = Numeric.toHexString(TransactionEncoder.signMessage(txn, credentials));
        final EthSendTransaction ethSendTx = web3j.ethSendRawTransaction(signData).send();
        // Checks the node's reply with the inherited assertTransaction before the hash is read.
        assertTransaction(ethSendTx);

        return ethSendTx.getTransactionHash();
    }

    /**
     * A null web3j or credentials throws NullPointerException here, at call time. The transaction
     * is built and sent only when the Observable is subscribed, and again on each new
     * subscription.
     */
    public Observable<String> reqRightToUseObservable(final Web3j web3j, final Credentials credentials, final BigInteger nonce, final String address, final String owner, final long start, final long end, final byte[] info) {
        ObjectHelper.requireNonNull(credentials, "credentials is null");
        ObjectHelper.requireNonNull(web3j, "web3j is null");

        return applySchedulers(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> subscriber) {
                try {
                    String hash = reqRightToUse(web3j, credentials, nonce, address, owner, start, end, info);
                    // An empty hash is reported as an error rather than passed downstream, so
                    // subscribers see either one non-empty hash or an error.
                    if (TextUtils.isEmpty(hash)) {
                        subscriber.onError(new Throwable("reqRightToUse hash is null"));
                    } else {
                        L.i(TAG, "reqRightToUse Successed! tx=" + hash);
                        subscriber.onNext(hash);
                    }
                } catch (Exception e) {
                    L.i(TAG, "reqRightToUse Failed!" + e);
                    subscriber.onError(e);
                }
                // Runs after either branch; after onError the emitter is already terminated, so
                // RxJava ignores this onComplete.
                subscriber.onComplete();
            }
        }));
    }

    /**
     * Follows the same encode, sign and send steps as reqRightToUse, with only address and owner
     * as arguments, and likewise lets IOException propagate.
     */
    public String cancelRightToUse(Web3j web3j, Credentials credentials, BigInteger nonce, String address, String owner) throws IOException {
        final Function function = new Function(
                "cancelRightToUse",
                Arrays.<Type>asList(new Address(address),
                        new Address(owner)),
                Collections.emptyList());
        String encodedFunction = FunctionEncoder.encode(function);

        if (nonce == null){
            nonce = getNonce(web3j, credentials);
        }

        final RawTransaction txn = RawTransaction.createTransaction(nonce, gasPrice, gasLimit, contractAddress, encodedFunction);

        final String signData = Numeric.toHexString(TransactionEncoder.signMessage(txn, credentials));
        final EthSendTransaction ethSendTx = web3j.ethSendRawTransaction(signData).send();
        assertTransaction(ethSendTx);

        return ethSendTx.getTransactionHash();
    }

    /**
     * Twin of reqRightToUseObservable: it checks the same two arguments eagerly and defers
     * cancelRightToUse to subscription time.
     */
    public Observable<String> cancelRightToUseObservable(final Web3j web3j, final Credentials credentials, final BigInteger nonce, final String address, final String owner) {
        ObjectHelper.requireNonNull(credentials, "credentials is null");
        ObjectHelper.requireNonNull(web3j, "web3j is null");

        return applySchedulers(Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> subscriber) {
                try {
                    String hash = cancelRightToUse(web3j, credentials, nonce, address, owner);
                    if (TextUtils.isEmpty(hash)) {
                        subscriber.onError(new Throwable("cancelRightToUse hash is null"));
                    } else {
                        L.i(TAG, "cancelRightToUse Successed! tx=" + hash);
                        subscriber.onNext(hash);
                    }
                } catch (Exception e) {
                    L.i(TAG, "cancelRightToUse Failed!" + e);
                    subscriber.onError(e);
                }
                subscriber.onComplete();
            }
        }));
    }

    /**
     * Sends allowed(owner, allow) the same way as the other transactions, but catches every
     * exception from encoding, nonce lookup, signing, sending and the reply check. It logs the
     * exception and returns null, so a null result is the only failure signal callers get.
     */
    public String allowed(Web3j web3j, Credentials credentials, BigInteger nonce, String owner, boolean allow) {
        String txHash = null;
        try {
            final Function function = new Function(
                    "allowed",
                    Arrays.<Type>asList(new Address(owner),
                            new Bool(allow)),
                    Collections.emptyList());
            String encodedFunction = FunctionEncoder.encode(function);

            if (nonce == null){
                nonce = getNonce(web3j, credentials);
            }

            final RawTransaction txn = RawTransaction.createTransaction(nonce, gasPrice, gasLimit, contractAddress, encodedFunction);

            final String signData = Numeric.toHexString(TransactionEncoder.signMessage(txn, credentials));
            final EthSendTransaction ethSendTx = web3j.ethSendRawTransaction(signData).send();
            assertTransaction(ethSendTx);

            txHash = ethSendTx.getTransactionHash();
            L.i("allowed Successed! tx="+txHash);
        }catch (Exception e){
            L.e("allowed Failed!"+e);
        }

        return txHash;
    }
}

package com.braletor.tools.webthreej.util;

import android.text.TextUtils;

import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.utils.SharePreUtil;
import com.braletor.tools.webthreej.Web3jUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;

import org.web3j.crypto.CipherException;
import org.web3j.crypto.Credentials;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Keys;
import org.web3j.crypto.WalletUtils;
import org.web3j.utils.Numeric;

/**
 * The keys the app signs with by itself, with no password asked (imported private keys): each is a
 * keystore file in the folder files/keystores, named as web3j names them ("UTC--time--address.json")
 * and encrypted with a secret made once per install and kept in the app's private preferences.
 */
public class KeyStoreUtils {

    private static final String PREFS = "keystores";
    private static final String KEY_SECRET = "secret";

    /**
     * The folder of the keys, made when missing.
     */
    public static File getKeyStorePathFile() {
        File dir = new File(BaseApplication.getDefault().getFilesDir(), "keystores");
        dir.mkdirs();
        return dir;
    }

    /**
     * Keeps the key pair as a keystore file (light scrypt). A key that is kept already is not
     * written again.
     */
    public static void genKeyStore2Files(ECKeyPair keyPair) {
        if (keyFile(Keys.getAddress(keyPair)) != null) {
            return;
        }
        try {
            WalletUtils.generateWalletFile(secret(), keyPair, getKeyStorePathFile(), false);
        } catch (CipherException | IOException e) {
            throw new IllegalStateException("the key could not be stored", e);
        }
    }

    /**
     * Signs a transfer of value wei from the kept key of from to to, without a chain id, as
     * Web3jUtils.signTransaction does. The numbers are decimal strings (wei, gas). Returns the
     * 0x-prefixed hex that eth_sendRawTransaction takes.
     */
    public static String signedTransactionData(String from, String to, String nonce, String gasPrice,
                                               String gasLimit, String value) throws IOException, CipherException {
        File file = keyFile(from);
        if (file == null) {
            throw new FileNotFoundException("no key kept for " + from);
        }
        Credentials credentials = WalletUtils.loadCredentials(secret(), file);
        return Web3jUtils.signTransaction(new BigInteger(nonce), new BigInteger(gasPrice), new BigInteger(gasLimit),
                to, new BigInteger(value), credentials);
    }

    /**
     * The keystore file of that address (with or without 0x, any case), or null.
     */
    private static File keyFile(String address) {
        String suffix = "--" + Numeric.cleanHexPrefix(address).toLowerCase() + ".json";
        File[] files = getKeyStorePathFile().listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().toLowerCase().endsWith(suffix)) {
                return files[i];
            }
        }
        return null;
    }

    private static synchronized String secret() {
        String secret = SharePreUtil.getString(PREFS, BaseApplication.getDefault(), KEY_SECRET);
        if (TextUtils.isEmpty(secret)) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            secret = Numeric.toHexStringNoPrefix(bytes);
            SharePreUtil.putString(PREFS, BaseApplication.getDefault(), KEY_SECRET, secret);
        }
        return secret;
    }
}

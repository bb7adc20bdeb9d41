package com.braletor.tools.webthreej;

import org.web3j.crypto.CipherException;
import org.web3j.crypto.ECKeyPair;
import org.web3j.crypto.Wallet;
import org.web3j.crypto.WalletFile;

/**
 * Opens keystore files (Web3 Secret Storage) for the wallet screens.
 */
public class MyWallet {

    /**
     * Derives the key from the password with the file's own KDF (scrypt or pbkdf2), checks the MAC
     * and decrypts the private key. A wrong password or a damaged file throws CipherException.
     */
    public static ECKeyPair decrypt(String password, WalletFile walletFile) throws CipherException {
        return Wallet.decrypt(password, walletFile);
    }
}

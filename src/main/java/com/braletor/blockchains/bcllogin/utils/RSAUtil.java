package com.braletor.blockchains.bcllogin.utils;

import android.util.Base64;

import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the user's RSA key pair on the device. The keys travel as Base64 of their standard
 * encodings (X.509 for the public key, PKCS#8 for the private key).
 */
public class RSAUtil {
    private static final String PUBLIC_KEY = "RSAPublicKey";
    private static final String PRIVATE_KEY = "RSAPrivateKey";

    /**
     * A new 2048-bit key pair, the keys under their own names in the map.
     */
    public static Map<String, Object> genKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        Map<String, Object> keyMap = new HashMap<>();
        keyMap.put(PUBLIC_KEY, pair.getPublic());
        keyMap.put(PRIVATE_KEY, pair.getPrivate());
        return keyMap;
    }

    public static String getPublicKey(Map<String, Object> keyMap) {
        return encode((Key) keyMap.get(PUBLIC_KEY));
    }

    public static String getPrivateKey(Map<String, Object> keyMap) {
        return encode((Key) keyMap.get(PRIVATE_KEY));
    }

    private static String encode(Key key) {
        return Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP);
    }
}

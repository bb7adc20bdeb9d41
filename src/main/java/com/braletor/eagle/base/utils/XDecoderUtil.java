package com.braletor.eagle.base.utils;

import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class XDecoderUtil {
    public static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";
    public static Pattern reUnicode = Pattern.compile("\\\\u([0-9a-fA-F]{4})");

    private static String byte2hex(byte[] b) { // 二进制转字符串
        StringBuilder sb = new StringBuilder();
        for (int i = 0; (b != null) && (i < b.length); i++) {
            // Masking with 0xFF stops sign extension, so byte -1 gives "ff" rather than
            // "ffffffff". Single digits are zero-padded, so 10 gives "0a". A null array gives "".
            String s = Integer.toHexString(b[i] & 0xFF);
            if (s.length() == 1) {
                sb.append('0');
            }
            sb.append(s);
        }
        return sb.toString().toUpperCase();
    }

    public static String decode(String key, String data) {
        if (data == null) return null;
        try {
            // DESKeySpec uses only the first 8 bytes of the key, taken in the platform default
            // charset. A shorter key throws, which is caught, and data is returned.
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("DES");
            //key的长度不能够小于8位字节
            SecretKey secretKey = secretKeyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            // The IV must match the one in encode byte for byte, or the first block decrypts
            // differently.
            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
            cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
            // hex2byte turns "0A1B" into {0x0A, 0x1B}. Odd-length or non-hex input, or a wrong key
            // that breaks the padding, throws into the catch block.
            return new String(cipher.doFinal(hex2byte(data.getBytes())));
        } catch (Exception e) {
            e.printStackTrace();
            return data;
        }
    }

    public static String encode(String key, String data) {
        if (data == null) return null;
        try {
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            //key的长度不能够小于8位字节
            SecretKey secretKey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
            IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            // PKCS5 padding rounds the output up to a multiple of 8 bytes, so a 5-byte input gives
            // 8 bytes, which is 16 hex characters.
            byte[] bytes = cipher.doFinal(data.getBytes());

            return byte2hex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            return data;
        }
    }

    public static String encodeMD5(String key) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(key.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An MD5 digest is 16 bytes, which becomes 32 hex characters, lowercased here.
        String md5 = byte2hex(messageDigest.digest());
        return md5.toLowerCase();
    }

    private static byte[] hex2byte(byte[] b) {
        if ((b.length % 2) != 0)
            throw new IllegalArgumentException();
        byte[] b2 = new byte[b.length / 2];
        for (int n = 0; n < b.length; n += 2) {
            String item = new String(b, n, 2);
            // Each pair of ASCII hex digits is parsed in base 16 and narrowed to a byte, so "FF"
            // becomes 255 and then -1.
            b2[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return b2;
    }


    /**
     * 在字符串前拼接 Unicode 转义前缀
     */
    public static String stringToUnicode(String str) {
        StringBuffer sb = new StringBuffer();
        sb.append("\\ue" + str);
        return sb.toString();
    }

    /**
     * unicode转字符串
     */
    public static String unicodeToStr(String unicode) {
        Matcher matcher = reUnicode.matcher(unicode);

        char ch;
        StringBuffer sb = new StringBuffer(unicode.length());
        while (matcher.find()) {
            ch = (char) Integer.parseInt(matcher.group(1), 16);
            matcher.appendReplacement(sb, Matcher.quoteReplacement(Character.toString(ch)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * unicode转字符串
     */
    public static String unicodeToString(String s) {
        StringBuffer sb = new StringBuffer();
        int v;
        String[] s1 = s.split("\\\\u");
        for (int i = 1; i < s1.length; i++) {
            v = Integer.valueOf(s1[i], 16);
            sb.append((char) v);
        }
        return sb.toString();
    }

}

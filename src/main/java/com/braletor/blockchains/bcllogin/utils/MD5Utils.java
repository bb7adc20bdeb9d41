/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters.
 */
package com.braletor.blockchains.bcllogin.utils;

import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {

    public static String Md5(String plainText) {
        // Null or empty input returns an empty string, the same value returned when MD5 is
        // unavailable.
        if (TextUtils.isEmpty(plainText)) {
            return "";
        }
        try {

            //获取摘要器 MessageDigest
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            //通过摘要器对字符串的二进制字节数组进行hash计算
            byte[] digest = messageDigest.digest(plainText.getBytes());
            // plainText.getBytes() uses the platform default charset, so non-ASCII text is hashed
            // in that encoding.
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                //获取低八位有效值
                int i = b & 0xff;
                //将整数转化为16进制
                String hexString = Integer.toHexString(i);
                // For example, byte 0x0A gives "a" and is stored as "0a", keeping two characters
                // per byte.
                if (hexString.length() < 2) {
                    //如果是一位的话，补0
                    hexString = "0" + hexString;
                }
                sb.append(hexString);
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

}

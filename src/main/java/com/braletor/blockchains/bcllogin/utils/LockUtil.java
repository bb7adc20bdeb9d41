/*
 * Produces numeric strings of a requested length from SecureRandom. A variant keeps redrawing
 * until the result differs from every string it is given.
 */
package com.braletor.blockchains.bcllogin.utils;

import java.security.SecureRandom;

public class LockUtil {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Returns null for a length of zero or less.
     */
    public static String getRandomPwd(int randomLength) {
        if (randomLength <= 0) {
            return null;
        }

        String randomString = "";
        // nextDouble lies in [0,1), so scaling by 10^randomLength and truncating gives at most
        // randomLength digits. For example, length 4 and 0.0123 give 123.
        long rawRandomLong = (long) Math.abs(RANDOM.nextDouble() * Math.pow(10, randomLength));
        randomString += rawRandomLong;

        // pad with zeros or cut down to exactly randomLength digits
        int randomStringLength = randomString.length();
        int lengthDiffs = randomLength - randomStringLength;
        // Short results are padded on the right, so 123 becomes 1230, never 0123.
        if (lengthDiffs > 0) {
            for (int i = 0; i < lengthDiffs; i++) {
                randomString += "0";
            }
        } else if (lengthDiffs < 0) {
            randomString = randomString.substring(0, randomLength);
        }

        return randomString;
    }
    public static   String getRandomPwdDiffs(int randomLength,String... equals){
        String newStr=getRandomPwd(randomLength);
        if(newStr==null||equals==null||equals.length==0) return newStr;
        boolean needReget=false;
        // Any match redraws and restarts the scan over all strings, so the loop ends only when the
        // value equals none of them. A null result from a non-positive length is returned at once.
        do {
            needReget=false;
            for(String ehs:equals){
                if(newStr.equals(ehs)){
                    System.out.println("111 get new equals~~"+newStr);
                    newStr=getRandomPwd(randomLength);
                    System.out.println("222 get new ~~"+newStr);
                    needReget=true;
                    break;

                }
            }
        }while (needReget==true);
        return newStr;
    }

    /**
     * Prints ten pairs, with the second value drawn to differ from the first.
     */
    public static void main(String[] args) {
        for (int i=0;i<10;i++) {
            String rawFamilyKey = LockUtil.getRandomPwdDiffs(10,"000000000000");
            String rawGuestKey = LockUtil.getRandomPwdDiffs(10,"000000000000",rawFamilyKey);
            System.out.println("rawOwnerKey:000000000000---rawFamilyKey:"+rawFamilyKey+"---rawGuestKey:"+rawGuestKey);
        }
    }

}

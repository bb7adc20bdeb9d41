/*
 * Reads a colon-separated pwd string: getDecryptMasterId returns the part before the first colon
 * and getDecryptPwd the part after it. Any exception, including a null pwd, yields "".
 */
package com.braletor.blockchains.bclwallet.model;

import java.io.Serializable;

/**
 * @Describe 开门返回值对象
 */
public class OpenLockModel implements Serializable {
    private String pwd;

    public String getDecryptMasterId() {

        try {

            // "a:b" gives "a". A pwd with no colon returns the whole string, because split gives a
            // single element.
            return pwd.split(":")[0];

        } catch (Exception e) {

            return "";

        }
    }

    /**
     * 获取16钥密码
     */
    public String getDecryptPwd() {
        try {

            // "a:b" and "a:b:c" both give "b". "a:" gives "", because split drops trailing empty
            // strings, so index 1 is out of bounds.
            return pwd.split(":")[1];

        } catch (Exception e) {

            return "";

        }

    }
}

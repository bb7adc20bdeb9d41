/*
 * Plain holder of two public strings, checkType and checkValue, with no base class.
 */
package com.braletor.blockchains.bcllogin.net.request;

public class CheckUserKeyParam {
    public String checkType;

    public String checkValue;
}

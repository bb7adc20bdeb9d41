/*
 * Holds the route paths under which the QR generate and scan screens are registered.
 */
package com.braletor.tools.eagleqrcode;

public class QRConstants {


    public static final String ROUTER_GENERATE_QRCODE = "/eaglemedia/qrgenerate";
    public static final String ROUTER_SCAN_QRCODE = "/eaglemedia/qrscanner";
}

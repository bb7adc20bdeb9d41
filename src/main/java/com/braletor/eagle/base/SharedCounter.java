/*
 * Holds one public static int counter, starting at zero, readable and writable from anywhere.
 */
package com.braletor.eagle.base;

public class SharedCounter {
    public static int count = 0;
}

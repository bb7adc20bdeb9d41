/*
 * Declares an empty class with no fields or methods.
 */
package com.braletor.blockchains.bclwallet.util;

public class WalletStorage {
}

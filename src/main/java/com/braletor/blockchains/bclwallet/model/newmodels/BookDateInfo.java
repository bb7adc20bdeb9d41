/*
 * Holds one calendar day and whether it can be selected, selectable by default.
 */
package com.braletor.blockchains.bclwallet.model.newmodels;

import java.util.Calendar;

public class BookDateInfo {
    private Calendar calendar;
    private boolean selectable = true;
}

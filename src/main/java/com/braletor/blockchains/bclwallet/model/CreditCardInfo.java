/*
 * Serializable card record kept in public fields. The expiry month and year are parsed on demand
 * from validDate, split on "/" as month/year.
 */
package com.braletor.blockchains.bclwallet.model;

import android.text.TextUtils;

import java.io.Serializable;

public class CreditCardInfo implements Serializable {
    public String uid;
    public Long createTime;
    public Long updateTime;
    public String category;
    public String name;
    public String bank;
    public String org;
    public String type;
    public String cardno;
    public String position;
    public String validDate;
    public String cvc;
    public String status;
    public String currency;
    public CreditCardInfo(String bank, String cvc, String cardno, String name) {
    }

    /**
     * Parses the text before the first "/" as the month; "07/25" gives 7. A null or empty
     * validDate, or text that is not a number, returns 0 without logging.
     */
    public int getExpMonth() {
        if (TextUtils.isEmpty(validDate)) {
            return 0;
        }
            Integer month = 0;
            try {
                month = Integer.parseInt(validDate.split("/")[0]);
            } catch (Exception e) {

            }
        return month;

    }
    /**
     * Parses the text after the first "/" as the year, exactly as written: "07/25" gives 25, not
     * 2025. A validDate with no slash throws an index error inside the try, which is printed and
     * turned into 0.
     */
    public int getExpYear() {
        if (TextUtils.isEmpty(validDate)) {
            return 0;
        }

            Integer year = 0;
            try {
                year = Integer.parseInt(validDate.split("/")[1]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return year;
    }
}

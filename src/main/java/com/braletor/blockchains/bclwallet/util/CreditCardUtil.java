package com.braletor.blockchains.bclwallet.util;

import android.text.TextUtils;

import com.braletor.blockchains.bclwallet.R;

/**
 * Card number helpers: the card organization (brand) read from the number's leading digits, its
 * logo, and the number shown in groups of four.
 */
public class CreditCardUtil {

    private static final String VISA = "Visa";
    private static final String MASTERCARD = "MasterCard";
    private static final String AMERICAN_EXPRESS = "American Express";
    private static final String DISCOVER = "Discover";
    private static final String JCB = "JCB";
    private static final String DINERS_CLUB = "Diners Club";
    private static final String UNIONPAY = "UnionPay";

    /**
     * The brand for the card number's prefix (spaces ignored), or "" when the prefix is not one
     * of the known brands.
     */
    public static String getCardOrganization(String cardNo) {
        String no = digits(cardNo);
        if (no.startsWith("4")) {
            return VISA;
        }
        if (no.startsWith("34") || no.startsWith("37")) {
            return AMERICAN_EXPRESS;
        }
        if (no.startsWith("62")) {
            return UNIONPAY;
        }
        if (no.startsWith("6011") || no.startsWith("65") || inRange(no, 3, 644, 649)) {
            return DISCOVER;
        }
        if (inRange(no, 4, 3528, 3589)) {
            return JCB;
        }
        if (no.startsWith("36") || no.startsWith("38") || no.startsWith("39") || inRange(no, 3, 300, 305)) {
            return DINERS_CLUB;
        }
        if (inRange(no, 2, 51, 55) || inRange(no, 4, 2221, 2720)) {
            return MASTERCARD;
        }
        return "";
    }

    /**
     * The logo drawable of an organization, or -1 when the app has no logo for it (only UnionPay
     * has one).
     */
    public static int getCardLogoIds(String organization) {
        if (UNIONPAY.equals(organization)) {
            return R.drawable.card_union;
        }
        return -1;
    }

    /**
     * {bank name}. The issuing bank cannot be told from the number without an issuer (BIN)
     * table, which the app does not have, so the name is "" (unknown) and no category is given.
     */
    public static String[] getCardBankInfo(String cardNo) {
        return new String[]{""};
    }

    /** The number's digits in groups of four: "4242424242424242" gives "4242 4242 4242 4242". */
    public static String getCardNumWithSpace(String cardNo) {
        String no = digits(cardNo);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < no.length(); i++) {
            if (i > 0 && i % 4 == 0) {
                sb.append(' ');
            }
            sb.append(no.charAt(i));
        }
        return sb.toString();
    }

    private static String digits(String cardNo) {
        return TextUtils.isEmpty(cardNo) ? "" : cardNo.replaceAll("\\s", "");
    }

    private static boolean inRange(String no, int length, int from, int to) {
        if (no.length() < length) {
            return false;
        }
        try {
            int prefix = Integer.parseInt(no.substring(0, length));
            return prefix >= from && prefix <= to;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}

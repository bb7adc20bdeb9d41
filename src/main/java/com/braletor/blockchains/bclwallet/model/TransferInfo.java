/*
 * Describes one chain transfer, with amount and gas fields kept as the strings received, and
 * derives display values from them. getRealValue turns the value into a signed ether amount with
 * four decimals and caches it. getIntValue and getIntValueWithoutPrefix split that cached string,
 * so they return "" until getRealValue has produced a value. getFormatGas and getGasPriceInBCL
 * parse the gas strings and fall back to "--" or zero when parsing fails.
 */
package com.braletor.blockchains.bclwallet.model;

import android.text.TextUtils;

import com.braletor.eagle.base.utils.L;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.web3j.utils.Convert;

@SuppressWarnings("serial")
public class TransferInfo  implements Serializable{

    public String blockHash;
    public String timestamp;
    public String gas;
    public String gasPrice;
    public String gasUsed;
    public String hash;
    public String nonce;
    public Integer blockNumber;
    public String from;
    public String to;
    public String value;
    /**
     * Set by getRealValue and reused on every later call.
     */
    private String realValueWithoutUnit;

    /**
     * A transfer counts as pending as long as gasUsed is null or empty.
     */
    public boolean isPending() {
        return TextUtils.isEmpty(gasUsed);
    }

    /**
     * Parses gasPrice, multiplies it by 1.1 and converts the result from wei to ether; a null or
     * unparsable price yields zero.
     */
    public BigDecimal getGasPriceInBCL() {
        BigDecimal gasBCL = new BigDecimal(0);
        try {
            double gasPriceD = Double.parseDouble(gasPrice);
            gasBCL = Convert.fromWei(((gasPriceD*1.1)+""), Convert.Unit.ETHER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return gasBCL;
    }

    public String getFormatGas() {
        String gasString = "--";
        L.e("gasUsed:" + gasUsed);
        L.e("gas:" + gas);
        L.e("gasPrice:" + gasPrice);
        // The fee uses gasUsed once it is known and otherwise gas. For example, 21000 × 1000000000
        // / 10^18 = 2.1E-5, and its string "2.1E-5" is short enough to be returned as is.
        String feeGas = gas;
        if (!TextUtils.isEmpty(gasUsed)) {
            feeGas = gasUsed;
        }
        double fee;
        try {
            double gasPriceValue = Double.parseDouble(gasPrice);
            fee = Double.parseDouble(feeGas) * gasPriceValue / 1000000000000000000D;

            // A zero fee or any parse failure shows "--".
            if (fee == 0) return "--";
        } catch (Exception e) {
            return gasString;
        }
        String feeString = fee + "";
        if (feeString.length() <= 10) {
            return feeString;
        }
        // Strings longer than ten characters are shortened with the "#.#E0" scientific pattern.
        gasString = new DecimalFormat("#.#E0").format(fee);
        return gasString;
    }


    /**
     * Returns the part before the decimal point with its sign, for example "-1" from "-1.5000"; it
     * gives "" when there is no cached value.
     */
    public String getIntValue() {
        try {
            String[] values = realValueWithoutUnit.split("\\.");
            return values[0];
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Uses the same split but drops a leading sign, so "-1.5000" gives "1".
     */
    public String getIntValueWithoutPrefix() {
        try {
            String[] values = realValueWithoutUnit.split("\\.");
            String value = values[0];
            if (value.contains("-") || value.contains("+")) {
                return value.substring(1);
            }
            return value;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Computes the value once. The value is divided by 10^18, rounded half-up to four decimals,
     * and given "-" when address equals from or "+" otherwise. For example, "1500000000000000000"
     * becomes "+1.5000" for an incoming transfer. Later calls return the cached string whatever
     * address they pass.
     */
    public String getRealValue(String address) {

        //wei转eth，取小数点后4位
        //交易类型 收入：+ 支出：-（address.equals(from)）

        if (TextUtils.isEmpty(realValueWithoutUnit)) {
            try {
                double valueD = Double.parseDouble(value);
                valueD /= 1000000000000000000D;

                realValueWithoutUnit = (new BigDecimal(valueD))
                        .setScale(4, BigDecimal.ROUND_HALF_UP) + "";

                if (address.equals(from)) {
                    realValueWithoutUnit = "-" + realValueWithoutUnit;
                } else {
                    realValueWithoutUnit = "+" + realValueWithoutUnit;
                }
            } catch (Exception e) {

            }
        }

        return realValueWithoutUnit;
    }
}

/*
 * Tracks a gas price as an integer rate times a fixed minimum price of 0.00005. A caller can store
 * a previous price and then call initGasRate to turn it into a starting rate. Increase and
 * decrease move the rate by steps, and each accepted change recomputes the cached selected price.
 * getServiceFee multiplies that price by the fixed gas limit.
 */
package com.braletor.blockchains.bclwallet.util;

import com.braletor.eagle.base.utils.L;

import java.math.BigDecimal;

public class GasManager {
    private final float fMinGasPriceF = (float) 0.00005;
    private final BigDecimal fMinGasPrice = new BigDecimal(fMinGasPriceF);
    private final int transFactor = 1000000000;
    private final float fGasLimit = 1000000;
    /**
     * Set only through setPreviousGasPrice; null or zero means there is no previous price.
     */
    private BigDecimal predeterminedGasPrice;
    public final int fMaxRate = 500;
    private int mCurrentGasPriceRate = 1;
    private BigDecimal mSelectedGasPrice;

    public GasManager() {
    }

    public void setPreviousGasPrice(BigDecimal previousGasPrice) {
        L.e("GasManager setPreviousGasPrice:" + previousGasPrice);
        predeterminedGasPrice = previousGasPrice;
    }

    public boolean hasPreviousGasPrice() {
        // Any stored non-zero price counts as a previous price.
        return (predeterminedGasPrice != null && predeterminedGasPrice.signum() != 0);
    }

    /**
     * Null prices and prices at or below the minimum start at rate 1. Prices at or above 500 ×
     * 0.00005 = 0.025 start at 500. Any other price gives the price divided by the minimum,
     * truncated toward zero.
     */
    public int initGasRate() {
        int initGasRate = 1;
        if (predeterminedGasPrice != null && !(predeterminedGasPrice.floatValue() <= fMinGasPriceF)
                ) {
            if (predeterminedGasPrice.floatValue() >= fMaxRate * fMinGasPriceF) {
                initGasRate = fMaxRate;
            } else {
                initGasRate = (int) (predeterminedGasPrice.floatValue() / fMinGasPriceF);
            }
        }
        setSelectedGasRate(initGasRate);
        return initGasRate;
    }

    public void setSelectedGasRate(int selectedGasRate) {
        if (selectedGasRate < 0 || selectedGasRate > fMaxRate) {
            throw new IllegalArgumentException("gas rate must be greater than 0 and smaller than " + fMaxRate);
        }
        mCurrentGasPriceRate = selectedGasRate;
        mSelectedGasPrice = new BigDecimal(fMinGasPrice.floatValue() * mCurrentGasPriceRate).setScale(9, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * A step that would pass the maximum is ignored rather than clamped, so at rate 498 a step of
     * 5 leaves the rate unchanged.
     */
    public void increaseGasPriceRate(int step) {
        if (mCurrentGasPriceRate + step > fMaxRate) {
            return;
        }
        setSelectedGasRate(mCurrentGasPriceRate + step);
    }

    public void decreaseGasPriceRate(int step) {
        if (mCurrentGasPriceRate - step < 1) {
            return;
        }
        setSelectedGasRate(mCurrentGasPriceRate - step);
    }


    /**
     * At rate 1 the fee is about 0.00005 × 1,000,000 = 50.
     */
    public BigDecimal getServiceFee() {
        return new BigDecimal(getSelectedGasPrice().floatValue() * fGasLimit);
    }


    public BigDecimal getSelectedGasPrice() {
        // Before any rate is set, the price comes from the default rate 1 without the nine-decimal
        // rounding.
        if (mSelectedGasPrice == null) {
            return new BigDecimal(fMinGasPrice.floatValue() * mCurrentGasPriceRate);
        }
        return mSelectedGasPrice;
    }

}

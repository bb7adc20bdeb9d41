/*
 * One cancellation policy: a time span in hours or days with a charge, plus a selection flag. Any
 * unit other than "hour" (ignoring case), null included, is treated as days when converting.
 */
package com.braletor.blockchains.bclwallet.model.newmodels;

public class CancelPolicyInfo{
    private String orgId;
    private String policyId;
    private String placeId;
    private int timeNum;//时间数值
    private String timeUnit;//时间单位 hour ,day
    private String charge;//收费比例

    private boolean isSelected = false;

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isHour() {
        return "hour".equalsIgnoreCase(timeUnit);
    }

    public int getTimeNum() {
        return timeNum;
    }

    public String getCharge() {
        return charge;
    }

    /**
     * 该条换算成小时
     * @return
     */
    public int getEqualHours() {
        if (isHour()) {
            // Days are multiplied by 24, so 2 days gives 48 hours.
            return timeNum;
        } else {
            return timeNum * 24;
        }
    }

    /***
     * 该条换算成天
     * @return
     */
    public int getEqualDays() {
        if (isHour()) {
            // Integer division drops partial days, so 36 hours gives 1 and 23 hours gives 0.
            return timeNum / 24;
        } else {
            return timeNum;
        }
    }

}

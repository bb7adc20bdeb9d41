/*
 * Holds the lock PINs for a stay: fixed and panel PINs, QR data, a master id, and a validity
 * window in seconds. getMasterId normalises the id in place to two characters. The two time
 * methods convert seconds to milliseconds before they check or format.
 */
package com.braletor.blockchains.bclwallet.model.newmodels;

import android.text.SpannableStringBuilder;

import com.braletor.eagle.base.utils.TimeUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PinInfo implements Serializable{
    private String masterId;//Hex 00-ff
    private String pin;//固定密码
    private String panelPin;//面板固定密码
    private String qrCode;//二维码
    private String qrUrl;
    private Long startTime;//timestamp，秒
    private Long endTime;

    public String getMasterId() {
        // For example, null or "" becomes "00", "a" becomes "0a" and "1f3" becomes "1f"; the
        // result is also written back to the field.
        if (masterId == null || masterId.length() == 0) {
            masterId = "00";
        }

        if (masterId.length() == 1) {
            masterId = "0" + masterId;
        }
        if (masterId.length() > 2) {
            masterId = masterId.substring(0,2);
        }
        return masterId;
    }

    public String getPin() {
        return pin;
    }

    public String getPanelPin() {
        return panelPin;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getQrUrl() {
        return qrUrl;
    }


    public boolean isInAvailableTimeRange() {
        // Both ends count as inside the window, and a missing start or end gives false; startTime
        // 100 and endTime 200 cover 100000 to 200000 ms.
        if (startTime != null && endTime != null) {
            long start = startTime * 1000;//转成毫秒单位
            long end = endTime * 1000;//转成毫秒单位
            Date now = new Date();
            long timeMillis = now.getTime();
            if (timeMillis >= start && timeMillis <= end) {
                //now is between start and end time
                return true;
            }
        }
        return false;
    }

    public String getAvailableTimeRange() {
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // Each time is added only when it is positive, in "MM/dd HH:mm" form. With only an end
        // time the result starts with " - ", and with neither time it is empty.
        if (startTime != null && startTime > 0) {
            stringBuilder.append(TimeUtils.getTimeByFormat(startTime *1000 , new SimpleDateFormat("MM/dd HH:mm")));
        }

        if (endTime != null && endTime > 0) {
            stringBuilder.append(" - ");
            stringBuilder.append(TimeUtils.getTimeByFormat(endTime * 1000 , new SimpleDateFormat("MM/dd HH:mm")));
        }

        return stringBuilder.toString();

    }
}

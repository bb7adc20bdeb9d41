/*
 * Model for one lock user entry. Its ID, use count, open type, data length, start and end times
 * and data are all stored as Strings. It also holds a week-control flag and a list of weekly time
 * windows, which getWeekInfoStr turns into display text.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.model;

import com.braletor.eagle.base.model.BaseModel;

import java.util.List;

public class GetUserInfo extends BaseModel {
    private String userId;
    private String useTimes;
    private String openType;
    private String datalength;
    private String stime;
    private String etime;
    private String data;
    /**
     * Set separately from weekTimeModels; getWeekInfoStr never reads this flag, so the windows are
     * listed even when it is false.
     */
    private boolean isWeekControl;
    /**
     * No getter exists; the list is only set through setWeekTimeModels and read by getWeekInfoStr.
     */
    private List<WeekTimeModel> weekTimeModels;

    public void setWeekTimeModels(List<WeekTimeModel> weekTimeModels) {
        this.weekTimeModels = weekTimeModels;
    }

    public void setWeekControl(boolean weekControl) {
        isWeekControl = weekControl;
    }

    public boolean isWeekControl() {
        return isWeekControl;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUseTimes() {
        return useTimes;
    }

    public void setUseTimes(String useTimes) {
        this.useTimes = useTimes;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getDatalength() {
        return datalength;
    }

    public void setDatalength(String datalength) {
        this.datalength = datalength;
    }

    public String getStime() {
        return stime;
    }

    public void setStime(String stime) {
        this.stime = stime;
    }

    public String getEtime() {
        return etime;
    }

    public void setEtime(String etime) {
        this.etime = etime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    /**
     * Builds two lines per window, first its time description and then its weekday list, each
     * ending in a newline, so two windows give four lines; a null or empty list gives an empty
     * string.
     */
    public String getWeekInfoStr() {
        String weekInfo = "";
        if (weekTimeModels != null) {
            for (int i = 0, size = weekTimeModels.size(); i < size; i++) {
                weekInfo += weekTimeModels.get(i).getTimeString() + "\n";
                weekInfo += weekTimeModels.get(i).getAvailableWeekDays() + "\n";
            }
        }
        return weekInfo;
    }
}

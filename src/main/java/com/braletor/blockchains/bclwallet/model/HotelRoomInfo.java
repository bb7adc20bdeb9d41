/*
 * Room detail built on UnitBase, adding images, billing terms, devices, facility parts, host
 * details and place location. isDateAvailable accepts a date only if every UnAvailableDateInfo
 * entry accepts it, and the localized type name reads the Zh, Ja or En type name fields inherited
 * from UnitBase. Several getters are aliases of one another: getRoomId for unitId, getRoomType for
 * unitType, and getRoomLat and getRoomLon for the place coordinates.
 */
package com.braletor.blockchains.bclwallet.model;

import android.text.TextUtils;

import com.braletor.blockchains.bclwallet.model.newmodels.UnAvailableDateInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.UnitBase;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.utils.LanguageUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * @Describe 房间详情
 */
public class HotelRoomInfo extends UnitBase {

    private String orgId;
    private String unitNo;
    private String unitName;
    private String unitImgDefault;

    /**
     * 房间预约时间段限制
     */
    private int unitLimitNum;

    public int getUnitLimitNum() {
        return unitLimitNum;
    }


    /**
     * A null or empty list means no date is blocked.
     */
    private List<UnAvailableDateInfo> unavailableTime;


    /**
     * 判断是否在预约日期内
     */
    public boolean isDateAvailable(Date checkDate) {

        // A null date counts as unavailable and is never passed to the entries.
        if (checkDate == null) {
            return false;
        }

        if (unavailableTime == null || unavailableTime.isEmpty()) {

            return true;

        } else {

            int length = unavailableTime.size();

            for (int i = 0; i < length; i++) {

                UnAvailableDateInfo info = unavailableTime.get(i);

                // Returns at the first entry that rejects the date; for example, with three
                // entries where the second rejects, only two entries are asked.
                if (!info.isDateAvailable(checkDate)) {

                    return false;

                }
            }

        }

        return true;
    }

    /**
     * 获取不可预约日期
     */
    public List<UnAvailableDateInfo> getUnavailableTime() {
        return unavailableTime;
    }

    /**
     * Uses the same rule as CommonType: "zh" gives the Chinese name, "ja" or "jp" the Japanese
     * one, and any other or empty symbol the English one. It does not fall back to another
     * language when the chosen name is null.
     */
    public String getUnitTypeNameByAppLanguage() {

        // Reads the current language symbol from the application instance on each call, so the
        // result follows a language change without a reload.
        String appLanguage = LanguageUtils.getLanguageSymbol(BaseApplication.getDefault());

        if (!TextUtils.isEmpty(appLanguage)) {

            if (appLanguage.equals("zh")) {

                return unitTypeNameZh;

            } else if (appLanguage.equals("ja") || appLanguage.equals("jp")) {

                return unitTypeNameJa;

            }

        }

        return unitTypeNameEn;
    }


    public String getUnitName() {
        return unitName;
    }

    public String getOrgId() {
        return orgId;
    }

    /**
     * Returns the unitTypeId field inherited from UnitBase.
     */
    @Override
    public String getUnitTypeId() {
        return unitTypeId;
    }

    public String getUnitImgDefault() {
        return unitImgDefault;
    }

    public List<String> getUnitImg() {
        return unitImg;
    }

    /**
     * May be null. getImgurl hides that, while getUnitImg returns the raw value.
     */
    private List<String> unitImg;

    private String unitLendingType;// 计费类型
    private String unitLendingName;// 计费说明
    private int unitLendingTerm;// 计费时长
    private String unitLendingUnit;// 计费单位
    private int unitLendingMin;// 最低收费数量
    private int unitLendingMax;// 最高收费数量

    public String getUnitLendingType() {
        return unitLendingType;
    }

    public String getUnitLendingName() {
        return unitLendingName;
    }

    public int getUnitLendingTerm() {
        return unitLendingTerm;
    }

    public String getUnitLendingUnit() {
        return unitLendingUnit;
    }

    public int getUnitLendingMin() {
        return unitLendingMin;
    }

    public int getUnitLendingMax() {
        return unitLendingMax;
    }

    private int unitActive;

    /**
     * Any positive value counts as active; 0 or a negative value counts as inactive.
     */
    public boolean isUnitActive() {
        return unitActive > 0;
    }


    private List<DeviceInfo> devices;
    private String placeName;
    private int deviceNum;

    public String getPlaceName() {
        return placeName;
    }

    public int getDeviceNum() {
        return deviceNum;
    }

    private double placeLat;
    private double placeLong;

    public double getPlaceLat() {
        return placeLat;
    }

    public double getPlaceLong() {
        return placeLong;
    }

    public List<DeviceInfo> getDevices() {
        return devices;
    }

    private List<RoomPart> supportList;

    public List<RoomPart> getSupportList() {
        return supportList;
    }

    public String getHostPhoto() {
        return hostPhoto;
    }

    private String hostName;
    private String hostPhoto;
    private String address;

    public String getAddress() {
        return address;
    }

    private String unitDesc;

    public String getUnitDesc() {
        return unitDesc;
    }

    public String getHostName() {
        return hostName;
    }

    public String getRoomNo() {
        return unitNo;
    }

    /**
     * Returns the raw inherited unitType, not the localized name from
     * getUnitTypeNameByAppLanguage.
     */
    public String getRoomType() {
        return unitType;
    }

    public String getRoomName() {
        return unitName;
    }

    public String getRoomId() {
        return unitId;
    }

    public double getRoomLat() {
        return placeLat;
    }

    public double getRoomLon() {
        return placeLong;
    }

    /**
     * When unitImg is null, a new empty list is returned each time and is not stored, so anything
     * added to it is lost.
     */
    public List<String> getImgurl() {
        if (unitImg == null) {
            return new ArrayList<>();
        }
        return unitImg;
    }

    /**
     * Order of preference: a non-empty unitImgDefault, then the first entry of unitImg, then "".
     * This is the reverse of HotelInfo, which prefers its list. For example, unitImgDefault ""
     * with unitImg ["a","b"] gives "a".
     */
    public String getFirstPic() {
        if (!TextUtils.isEmpty(unitImgDefault)) {
            return unitImgDefault;
        }
        if (unitImg == null || unitImg.size() == 0) {
            return "";
        }

        return unitImg.get(0);
    }
}

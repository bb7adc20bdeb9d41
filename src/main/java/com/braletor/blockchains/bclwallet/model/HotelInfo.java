/*
 * Serializable hotel record that, besides plain getters, turns the place's stored check-in and
 * check-out instants, kept in seconds, into an hour and minute of day. The ...FromSelectedDate
 * methods read that hour and minute and pass the chosen date's millis through
 * TimeUtils.getFixedTime twice, hour first and then minute, returning a new Calendar. Hours and
 * minutes are read in the device's default time zone. A stored time of zero or below throws
 * IllegalArgumentException instead of yielding a default time.
 */
package com.braletor.blockchains.bclwallet.model;

import com.braletor.blockchains.bclwallet.util.TimeUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

public class HotelInfo implements Serializable {

    private String orgId;
    private String placeType;
    private Long placeUtc;
    private String placeId;
    private String placeName;

    /**
     * Seconds since the epoch; only its time of day is used, after multiplying by 1000.
     */
    private long placeCheckout;

    private long placeCheckin;

    private Integer deviceNum;
    private double placeLong;
    private double placeLat;
private String hostName;
private String hostPhoto;
    private String placeTelephone;
    private String placeAddress;
    private Integer userNum;
    private Integer groupNum;
    private Integer unitNum;
    private String placePublic;
    private String hasFaver;
    private String placeDesc;
    private List<String> placeImg;
    private String placeState;
    private String placeImgDefault;
    private double lowestPrice;

    public String getOrgId() {
        return orgId;
    }


    /**
     * Only getTimeInMillis is read from the argument, so the caller's Calendar is left as it was.
     * The check-in hour getter runs first, so a missing placeCheckin throws before any time is
     * computed.
     */
    public Calendar getCheckInTimeFromSelectedDate(Calendar calendar) {
      long time = TimeUtils.getFixedTime(calendar.getTimeInMillis(), Calendar.HOUR_OF_DAY , getPlaceCheckInHour());
      time = TimeUtils.getFixedTime(time , Calendar.MINUTE , getPlaceCheckInMinute());

        // A fresh Calendar in the default zone and locale, so the result does not share state with
        // the argument.
        Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(time);

        return cal;

    }

    /**
     * Same steps as the check-in variant, using the place's check-out hour and minute; throws when
     * placeCheckout is zero or below.
     */
    public Calendar getCheckOutTimeFromSelectedDate(Calendar calendar) {
        long time = TimeUtils.getFixedTime(calendar.getTimeInMillis(), Calendar.HOUR_OF_DAY , getPlaceCheckOutHour());
        time = TimeUtils.getFixedTime(time , Calendar.MINUTE , getPlaceCheckOutMinute());

        Calendar cal = Calendar.getInstance();

        cal.setTimeInMillis(time);

        return cal;

    }

    /**
     * Example: placeCheckin = 50400 (14 × 3600) gives 14 when the default zone is UTC; another
     * zone shifts the hour.
     */
    public int getPlaceCheckInHour(){

        if(placeCheckin <= 0){

            throw new IllegalArgumentException("place check in time error:"+placeCheckin);

        }

        Calendar calendar = Calendar.getInstance();

        // Converts seconds to millis in long arithmetic, so large second values do not overflow as
        // they would in int.
        calendar.setTimeInMillis(placeCheckin * 1000);

        return calendar.get(Calendar.HOUR_OF_DAY);

    }

    /**
     * Example: placeCheckin = 52200 gives 30 in UTC, because 52200 seconds is 14 hours 30 minutes.
     */
    public int getPlaceCheckInMinute(){

        if(placeCheckin <= 0){

            throw new IllegalArgumentException("place check in time error:"+placeCheckin);

        }

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(placeCheckin * 1000);

        return calendar.get(Calendar.MINUTE);

    }

    /**
     * Same conversion as the check-in hour, applied to placeCheckout.
     */
    public int getPlaceCheckOutHour(){

        if(placeCheckout <= 0){

            throw new IllegalArgumentException("place check out time error:"+placeCheckout);

        }

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(placeCheckout * 1000);

        return calendar.get(Calendar.HOUR_OF_DAY);

    }

    public int getPlaceCheckOutMinute(){

        if(placeCheckout <= 0){

            throw new IllegalArgumentException("place check out time error:"+placeCheckout);

        }

        Calendar calendar = Calendar.getInstance();

        calendar.setTimeInMillis(placeCheckout * 1000);

        return calendar.get(Calendar.MINUTE);

    }

    public double getLowestPrice() {
        return lowestPrice;
    }

    public String getHostName() {
        return hostName;
    }

    public String getHasFaver() {
        return hasFaver;
    }

    public void setHasFaver(String hasFaver) {
        this.hasFaver = hasFaver;
    }

    public String getHostPhoto() {
        return hostPhoto;
    }

    /**
     * Returns placeLong under a GPS-style name; getGpsLat likewise returns placeLat.
     */
    public double getGpsLon() {
        return  placeLong;
    }

    public double getGpsLat() {
        return placeLat;
    }

    public String getHotelId() {
        return placeId;
    }

    public String getName() {
        return placeName;
    }

    public String getAddress() {
        return placeAddress;
    }

    public List<String> getImgurl() {
        return placeImg;
    }

    /**
     * Prefers the first image in placeImg and uses placeImgDefault only when the list is null or
     * empty, so the result can be null if both are unset.
     */
    public String getFirstPic() {
        if (placeImg == null || placeImg.size() == 0) {
            return placeImgDefault;

        }
        return placeImg.get(0);
    }
}

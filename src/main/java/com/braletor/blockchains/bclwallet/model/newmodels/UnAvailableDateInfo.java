/*
 * One booked span, with checkin and checkout in seconds, used to decide whether a calendar day can
 * still be chosen.
 */
package com.braletor.blockchains.bclwallet.model.newmodels;

import com.braletor.blockchains.bclwallet.util.TimeUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 类描述：一个未被被选房间不可用日期段，入住时间和离店时间
 **/
public class UnAvailableDateInfo  implements Serializable{
    private long checkin;
    private long checkout;

    /**
     * A null day is never available. The span applies only when both times are positive and
     * checkout is not before checkin; otherwise every day is available. Otherwise a day is blocked
     * when it falls on the checkin day, on the checkout day, or strictly between them. Checkin on
     * a Monday and checkout on a Wednesday therefore block all three days, whatever the hour of
     * checkout.
     */
    public boolean isDateAvailable(Date day) {
        if (day == null) {
            return false;
        }
        //【checkin，checkout】是一个被占用时间段
        if (checkin > 0 && checkout > 0 && checkout >= checkin) {

            long targetDateMill = day.getTime();
            // Stored times are in seconds, while Date gives milliseconds, so both are scaled by
            // 1000 before comparing.
            long checkinMill = checkin * 1000;//毫秒单位
            long checkoutMill = checkout * 1000;//毫秒单位

            if (TimeUtils.isSameDay(targetDateMill, checkinMill) || TimeUtils.isSameDay(targetDateMill, checkoutMill) || targetDateMill < checkoutMill && targetDateMill > checkinMill ) {
                //和入住、离店、入店~点之间是同一天
                return false;
            }
        }

        return true;
    }


    @Override
    public String toString() {
        return "check in :" + com.braletor.eagle.base.utils.TimeUtils.getTime(checkin) + "   check out:"
                + com.braletor.eagle.base.utils.TimeUtils.getTime(checkout);
    }
}

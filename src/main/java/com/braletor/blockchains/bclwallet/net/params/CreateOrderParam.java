/*
 * Builds the createOrder request from guest details, hotel, chosen unit and booking items. The
 * constructor sums money, tax, products and extra hours over all items. It then derives check-in
 * and check-out from the stay dates and the hotel's standard hours, shifted by those extra hours.
 * Times are worked in milliseconds and stored in seconds, and a single OrderUnit repeating the
 * totals and times forms unitList.
 */
package com.braletor.blockchains.bclwallet.net.params;

import com.braletor.blockchains.bclwallet.model.HotelInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.BookUnitItemInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.GuestInfo;
import com.braletor.blockchains.bclwallet.model.newmodels.OrderUnit;
import com.braletor.blockchains.bclwallet.model.newmodels.UnitBase;
import com.braletor.blockchains.bclwallet.model.newmodels.UnitProduct;
import com.braletor.blockchains.bclwallet.util.TimeUtils;
import com.braletor.eagle.base.model.BaseModel;
import com.braletor.eagle.base.utils.L;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CreateOrderParam extends BaseModel {

    String orgId;//酒店机器ID
    String placeId;//酒店ID
    String orderContact;//联系人
    String contactGender;//联系人性别
    String contactAddress;//联系人地址
    String contactTel;//联系人手机
    String contactEmail;//联系人邮箱
    int customerNum;//客人数量
    int adultNum;//成人数量
    int childNum;//儿童数量
    int infantNum;//婴儿数量
    int unitNum;//房间数量
    double orderMoney;//订单金额，实际支付的金额
    int orderTaxMoney;//订单税费
    double payMoney;//当天支付金额


    List<UnitProduct> commodityList;//商品数组
    long checkin;//入住时间
    long checkout;//离店时间

    List<OrderUnit> unitList;

    //预订信息
    public CreateOrderParam(GuestInfo guestInfo, HotelInfo hotelInfo, UnitBase unitBase, List<BookUnitItemInfo> bookUnitItemInfoList, long startDate, long endDate, long earlyArrivalTimeInSecond) {
        orgId = hotelInfo.getOrgId();
        placeId = hotelInfo.getHotelId();

        orderContact = guestInfo.guestName;
        contactGender = guestInfo.gender;
        contactAddress = guestInfo.address;
        contactTel = guestInfo.phone;
        contactEmail = guestInfo.email;


        customerNum = guestInfo.guestTotalCount;
        // unitNum is fixed at 1 because exactly one OrderUnit is added at the end.
        unitNum = 1;
        orderMoney = 0;
        orderTaxMoney = 0;
        payMoney = 0;
        commodityList = new ArrayList<>();


        int advanceTime = 0;
        int lateTime   = 0;

        // An empty list leaves the money at zero and the times at the hotel's standard hours; each
        // item's selectedUnitProducts must be non-null, since addAll throws on null.
        for (int i = 0, size = bookUnitItemInfoList.size(); i < size; i++) {
            BookUnitItemInfo item = bookUnitItemInfoList.get(i);
            orderMoney += item.getTotalMoney();
            orderTaxMoney += item.getTotalTaxMoney();
            commodityList.addAll(item.selectedUnitProducts);

            advanceTime += item.getAdvanceHours();
            lateTime += item.getLateHours();
        }

        L.e("test", "提前 入住时间：" + advanceTime);
        L.e("test", "推迟 离开时间：" + lateTime);

        // Passes startDate through getFixedTime with the check-in hour in HOUR_OF_DAY, then passes
        // that result through again with the check-in minute in MINUTE.
        long checkInTime = TimeUtils.getFixedTime(TimeUtils.getFixedTime(startDate, Calendar.HOUR_OF_DAY, hotelInfo.getPlaceCheckInHour()), Calendar.MINUTE, hotelInfo.getPlaceCheckInMinute());

        // The summed advance hours are passed negated; items asking for 2 and 1 early hours give
        // -3.
        if (advanceTime > 0) {
            checkInTime = TimeUtils.adjustTime(checkInTime, Calendar.HOUR_OF_DAY, -advanceTime);
        }

        long startBillTime;

        // An early arrival wins only if it is later than the computed check-in: with checkInTime
        // at 50,000 ms (50 s), an arrival at 60 s gives startBillTime 60,000 and checkin 60, while
        // an arrival at 40 s keeps checkin at 50.
        if (earlyArrivalTimeInSecond > 0 && earlyArrivalTimeInSecond > (checkInTime / 1000)) {
            startBillTime = earlyArrivalTimeInSecond * 1000;
        } else {
            startBillTime = checkInTime;
        }

        checkin = startBillTime / 1000;

        long checkOutTime = TimeUtils.getFixedTime(TimeUtils.getFixedTime(endDate, Calendar.HOUR_OF_DAY, hotelInfo.getPlaceCheckOutHour()), Calendar.MINUTE, hotelInfo.getPlaceCheckOutMinute());

        // The late hours pass their sum unnegated, mirroring the advance case, and there is no
        // early-arrival style override for check-out.
        if (lateTime > 0) {
            checkOutTime = TimeUtils.adjustTime(checkOutTime, Calendar.HOUR_OF_DAY, lateTime);
        }

        checkout = checkOutTime / 1000;

        this.unitList = new ArrayList<>();
        OrderUnit orderUnit = new OrderUnit();
        orderUnit.setUnitId(unitBase.getUnitId());
        orderUnit.setUnitTypeId(unitBase.getUnitTypeId());
        orderUnit.setUnitType(unitBase.getUnitType());

        // The single unit carries the whole order total and guest count, matching unitNum of 1.
        orderUnit.setOrderUnitMoney(orderMoney);
        orderUnit.setCustomerNum(guestInfo.guestTotalCount);

        orderUnit.setCheckin(checkin);
        orderUnit.setCheckout(checkout);

        unitList.add(orderUnit);
    }


}

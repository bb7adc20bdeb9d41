/*
 * One request body shared by the hotel, unit, share, commodity and favorite-list calls; every
 * field is boxed or a reference, so a call can leave the ones it does not need as null.
 */
package com.braletor.blockchains.bclwallet.net.params;

import com.braletor.eagle.base.model.BaseModel;

public class HotelParam extends BaseModel {

    public Integer page;
    public Integer count;
    public String orgId;
    public Integer radius;
    public String address;
    public String query;
    public String typeId;
    public String eid;
    public String placeId;
    public Double gpsLon;
    public Double gpsLat;
    public String uid;

    public Long checkin;//入住时间
    public Long checkout;//离店时间

    public String unitId;//查询unitPin接口时传入
    public String unitTypeId;//  房间类型id,  查询unitList接口时传入
    public String roomId;

    public String commodityCategory;

}

/*
 * Serializable line for one room of an order: room number, type, model and id, expected check-in
 * and check-out as doubles, guest counts, the room amount and state, and the smart devices bound
 * to the room. OrderDetailModel reads these rows to derive room ids, types and numbers.
 */
package com.braletor.blockchains.bclwallet.model;

import java.io.Serializable;
import java.util.List;

public class BillDetail implements Serializable {

    public String unitNo; // 房间编号
    public String unitType;// 房间类型
    public String unitTypeId;// 房间型号
    public String unitId;// 房间id
    public double checkin; // 预计入住时间
    public double checkout;// 预计退房时间
    public int customerNum;// 入住人数
    public int adultNum;// 成人数
    public int childNum;// 儿童数
    public double orderUnitMoney;
    public String orderUnitState;
    public List<DeviceInfo> unitDevices;// 绑定的智能设备

}

/*
 * Holds one stay order and links it to the room's lock. setOrderDetail takes the first bill, when
 * that bill has devices, together with its first device. getModuleId, getDeviceNo, getLockBTMac
 * and getRoomId read those and return an empty string until they are set. The PIN info supplies
 * the lock password through getBlePwd and getLockKey, and setBluetoothDevice keeps connectStatus
 * in step with the attached device. Equality and hashing follow the order id, ignoring letter
 * case.
 */
package com.braletor.blockchains.bclwallet.model;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.braletor.blockchains.bclwallet.model.newmodels.PinInfo;
import com.braletor.eagle.base.model.BaseModel;
import com.braletor.tools.bluetoothdevice.bluetooth.base.BLEDevice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StayListModel extends BaseModel implements Cloneable {
    private String orderId;
    private String orderUnitId;
    private String unitNo;
    private String hotelId;
    private double orderMoney;
    private String placeName;
    private long reserveTime;
    private String hotelAddr;
    /**
     * Set to "1" or "0" by setBluetoothDevice, but setConnectStatus can store any string.
     */
    private String connectStatus;
    private String invoiceId;
    private String unitImg;
    /**
     * Boxed so that an absent value can be told apart; needSelfVerify treats null like 1.
     */
    private Integer selfVerify;
    private int isAssigned;//0:未分配 1：已分配
    private String channelCode;  //渠道码
    private BluetoothDevice bluetoothDevice;
    private double gpsLat;
    private double gpsLon;
    /**
     * Starts false and only changes through setExpand.
     */
    private boolean isExpand = false;


    private long orderUnitMoney;//房间总费用
    /**
     * Only isRoomArranged and getUnitId read this; getRoomId reads the unit id of the bill chosen
     * in setOrderDetail instead.
     */
    private String unitId;

    /**
     * getCheckin and getInTime both return this, and getCheckout and getOutTime return checkout
     * the same way.
     */
    private double checkin;
    private double checkout;

    private String orderContact;//联系人名字
    private int livedDays;//入住天数
    private int reserveDays;//预定天数
    private int customerNum;//入住人数
    private int adultNum;//成人数量
    private int childNum;//儿童数量
    private String orderStateCode;//订单状态   A：未支付
    private int unitNum;//总房间数
    private String orgId;
    private String relationType;
    private String payStateCode;
    private int operationPermit;

    /**
     * True only for the exact string "20"; a null or any other code gives false.
     */
    public boolean isOrderPaid() {
        return "20".equals(payStateCode);
    }

    public int getOperationPermit() {
        return operationPermit;
    }

    /**
     * Verification is needed when the flag is missing or equals 1, so 0 or 2 gives false.
     */
    public boolean needSelfVerify() {
        return selfVerify == null || selfVerify == 1;
    }

    /**
     * Returns the PIN from the lock PIN info, or an empty string when no PinInfo is set;
     * getLockKey returns the same value.
     */
    public String getBlePwd() {
        if (openLockModel != null) return openLockModel.getPin();
        else return "";
    }

    /**
     * A non-empty unitId counts as arranged, whatever setOrderDetail has chosen.
     */
    public boolean isRoomArranged() {
        return unitId != null && unitId.length() > 0;
    }

    public long getOrderUnitMoney() {
        return orderUnitMoney;
    }


    public String getInvoiceId() {
        return invoiceId;
    }

    public String getOrgId() {
        return orgId;
    }


    public String getRelationType() {
        return relationType;
    }

    public String getOrderUnitId() {
        return orderUnitId;
    }


    /**
     * Public and also reachable through getPinInfo and setPinInfo; getBlePwd and getLockKey read
     * the PIN from it.
     */
    public PinInfo openLockModel;

    public PinInfo getPinInfo() {
        return openLockModel;
    }

    public void setPinInfo(PinInfo openLockModel) {
        this.openLockModel = openLockModel;
    }


    public String getOrderId() {
        return orderId;
    }

    public String getOrderStateCode() {
        return orderStateCode;
    }

    public String getOrderContact() {
        return orderContact;
    }

    public double getCheckin() {
        return checkin;
    }

    public double getCheckout() {
        return checkout;
    }

    public int getReserveDays() {
        return reserveDays;
    }

    public int getLivedDays() {
        return livedDays;
    }

    public int getCustomerNum() {
        return customerNum;
    }

    public int getAdultNum() {
        return adultNum;
    }

    public int getChildNum() {
        return childNum;
    }

    public int getUnitNum() {
        return unitNum;
    }

    public long getReserveTime() {
        return reserveTime;
    }

    public int getIsAssigned() {
        return isAssigned;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public int getPayStatus() {
        return 0;
    }

    public boolean orderNeedPay() {
        return false;
    }

    public long getPaymentId() {
        return 0;
    }

    /**
     * The list has zero or one element, since unitImg is added only when it is non-empty.
     */
    public List<String> getImages() {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(unitImg)) list.add(unitImg);

        return list;

    }


    /**
     * Returns the state code, the same value as getOrderStateCode and getOrderStateNo.
     */
    public String getOrderType() {
        return orderStateCode;
    }


    public String getHotelAddr() {
        return hotelAddr;
    }

    public double getGpsLat() {
        return gpsLat;
    }

    public double getGpsLon() {
        return gpsLon;
    }

    public String getImgUrl() {
        return unitImg;
    }

    /**
     * Reads from the device chosen by setOrderDetail or given to setDeviceInfo, and returns ""
     * before either has run; getDeviceNo and getLockBTMac follow the same rule.
     */
    public String getModuleId() {
        if (deviceInfo != null) return deviceInfo.moduleId;
        return "";
    }

    public OrderDetailModel getOrderDetailModel() {
        return orderDetailModel;
    }

    public String getDeviceNo() {
        if (deviceInfo != null) return deviceInfo.deviceId;
        return "";
    }

    /**
     * Only setOrderDetail sets orderUnit, so this stays "" until a first bill with devices has
     * been seen.
     */
    public String getRoomId() {
        if (orderUnit != null) return orderUnit.unitId;
        return "";
    }

    public String getLockBTMac() {
        if (deviceInfo != null) return deviceInfo.ble;
        return "";
    }

    /**
     * Needs a non-null model. Only the first bill is checked. If the bill list is empty, or the
     * first bill has no devices, orderUnit and deviceInfo keep their earlier values, even though
     * orderDetailModel is replaced.
     */
    public void setOrderDetail(OrderDetailModel orderDetailModel) {

        this.orderDetailModel = orderDetailModel;
        List<BillDetail> billModels = this.orderDetailModel.getBillModels();
        if (billModels != null && !billModels.isEmpty()) {
            if (billModels.get(0).unitDevices != null && !billModels.get(0).unitDevices.isEmpty()) {
                orderUnit = billModels.get(0);
                DeviceInfo info = orderUnit.unitDevices.get(0);
                setDeviceInfo(info);
            }
        }
    }

    private OrderDetailModel orderDetailModel;

    private BillDetail orderUnit;

    private DeviceInfo deviceInfo;

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public String getOrderStateNo() {
        return orderStateCode;
    }


    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    /**
     * A non-null device sets connectStatus to "1" and null sets it to "0", which overwrites any
     * value given to setConnectStatus.
     */
    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
        if (bluetoothDevice != null) {
            connectStatus = "1";
        } else {
            connectStatus = "0";
        }
    }


    public boolean isRoomDevice(BLEDevice device) {
        if (device == null) {
            return false;
        }
        // Passes null first, then the lock MAC and the device number; both are "" when no device
        // info has been set.
        return device.isTargetDevice(null, getLockBTMac(), getDeviceNo());
    }


    public double getOrderMoney() {
        return orderMoney;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    public String getHotelName() {
        return placeName;
    }


    public String getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(String connectStatus) {
        this.connectStatus = connectStatus;
    }

    /**
     * getOrderNo and getStayId both return orderId.
     */
    public String getOrderNo() {
        return orderId;
    }

    public String getHotelId() {
        return hotelId;
    }

    public String getStayId() {
        return orderId;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getRoomNo() {
        return unitNo;
    }

    public String getLockKey() {
        if (openLockModel != null) return openLockModel.getPin();
        else return "";
    }

    public double getInTime() {
        return checkin;
    }

    public double getOutTime() {
        return checkout;
    }

    public String getCreateTime() {
        // Gives the plain decimal form of reserveTime, for example 1500 becomes "1500".
        return new BigDecimal(reserveTime + "").toString();
    }

    public boolean canCancel() {
        // The match ignores case, so "a" also allows cancelling; a null state gives false.
        if ("A".equalsIgnoreCase(orderStateCode)) {
            //未付款
            return true;
        }
        return false;
    }

    /**
     * Orders are equal when orderIds match, ignoring case. An empty orderId is never equal, not
     * even to itself. A null or non-StayListModel argument gives false.
     */
    @Override
    public boolean equals(Object object) {
        if (!(object instanceof StayListModel)) {
            return false;
        }
        // getOrderNo returns the other object's orderId, so two ids that differ only in case, such
        // as "ab1" and "AB1", are equal.
        return !TextUtils.isEmpty(orderId) && orderId.equalsIgnoreCase(((StayListModel) object).getOrderNo());
    }

    @Override
    public int hashCode() {
        // Lowercasing with Locale.ROOT gives ids that differ only in letter case the same hash; a
        // null id hashes to 0.
        return orderId == null ? 0 : orderId.toLowerCase(Locale.ROOT).hashCode();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to the superclass; because the class implements Cloneable, Object.clone does
        // not throw here.
        return super.clone();
    }


}

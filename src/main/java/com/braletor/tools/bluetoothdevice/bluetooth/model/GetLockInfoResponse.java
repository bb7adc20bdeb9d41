/*
 * Response model for lock information; all of its data sits in one nested DataBean that stays null
 * until setData is called.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.model;

public class GetLockInfoResponse extends CommonDeviceResponse {

    /**
     * Null until setData runs, so callers of getData must check for null before reading any field.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Static nested bean, so it can be built and filled without an outer response instance; its
     * setters store values as given, with no checks or conversion.
     */
    public static class DataBean {

        /**
         * Version strings, battery and the three data fields are kept as Strings that default to
         * null, so any numeric use needs parsing by the caller.
         */
        private String frontHardWareVersion;//前门锁体硬件版本
        private String backHardWareVersion;//后门锁体硬件版本
        private String bleHardWareVersion;//BLE硬件版本
        private String frontSoftWareVersion;//前门锁体软件版本
        private String backSoftWareVersion;//后门锁体软件版本
        private String bleSoftWareVersion;//BLE软件版本
        /**
         * dataType, dataLength and dataContent are independent Strings; nothing here ties
         * dataLength to the actual length of dataContent.
         */
        private String dataType;//信息存储类型
        private String dataLength;//信息存储长度
        private String dataContent;//信息
        private String battery;//电池电量
        /**
         * Counts are plain ints, so an unset count reads as 0 rather than null, and nothing here
         * checks usedCount against userCount.
         */
        private int userCount;//用户总数目
        private int usedCount;//当前注册数目
        private String lockModule;
        private int remoteCount;//遥控数目
        private int phoneCount;//手机用户数目

        /**
         * Each getter and setter pair below reads or writes one field directly.
         */
        public String getFrontHardWareVersion() {
            return frontHardWareVersion;
        }

        public void setFrontHardWareVersion(String frontHardWareVersion) {
            this.frontHardWareVersion = frontHardWareVersion;
        }

        public String getBackHardWareVersion() {
            return backHardWareVersion;
        }

        public void setBackHardWareVersion(String backHardWareVersion) {
            this.backHardWareVersion = backHardWareVersion;
        }

        public String getBleHardWareVersion() {
            return bleHardWareVersion;
        }

        public void setBleHardWareVersion(String bleHardWareVersion) {
            this.bleHardWareVersion = bleHardWareVersion;
        }

        public String getFrontSoftWareVersion() {
            return frontSoftWareVersion;
        }

        public void setFrontSoftWareVersion(String frontSoftWareVersion) {
            this.frontSoftWareVersion = frontSoftWareVersion;
        }

        public String getBackSoftWareVersion() {
            return backSoftWareVersion;
        }

        public void setBackSoftWareVersion(String backSoftWareVersion) {
            this.backSoftWareVersion = backSoftWareVersion;
        }

        public String getBleSoftWareVersion() {
            return bleSoftWareVersion;
        }

        public void setBleSoftWareVersion(String bleSoftWareVersion) {
            this.bleSoftWareVersion = bleSoftWareVersion;
        }

        public String getDataType() {
            return dataType;
        }

        public void setDataType(String dataType) {
            this.dataType = dataType;
        }

        public String getDataLength() {
            return dataLength;
        }

        public void setDataLength(String dataLength) {
            this.dataLength = dataLength;
        }

        public String getDataContent() {
            return dataContent;
        }

        public void setDataContent(String dataContent) {
            this.dataContent = dataContent;
        }

        public String getBattery() {
            return battery;
        }

        public void setBattery(String battery) {
            this.battery = battery;
        }

        public int getUserCount() {
            return userCount;
        }

        public void setUserCount(int userCount) {
            this.userCount = userCount;
        }

        public int getUsedCount() {
            return usedCount;
        }

        public void setUsedCount(int usedCount) {
            this.usedCount = usedCount;
        }

        public String getLockModule() {
            return lockModule;
        }

        public void setLockModule(String lockModule) {
            this.lockModule = lockModule;
        }

        public int getRemoteCount() {
            return remoteCount;
        }

        public void setRemoteCount(int remoteCount) {
            this.remoteCount = remoteCount;
        }

        public int getPhoneCount() {
            return phoneCount;
        }

        public void setPhoneCount(int phoneCount) {
            this.phoneCount = phoneCount;
        }
    }
}

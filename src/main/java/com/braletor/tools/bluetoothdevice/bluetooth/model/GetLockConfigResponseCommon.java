/*
 * Response model for a lock's configuration: one int, one Long and eight nullable Integer
 * settings, read and written through int-typed getters and setters.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.model;

public class GetLockConfigResponseCommon extends CommonDeviceResponse {

    private int motor;//锁电机驱动能力
    /**
     * getTime and setTime read and write this field; it stays null until set, and getTime returns
     * it boxed, so null passes straight through.
     */
    private Long lockTime;//锁延时
    /**
     * Every Integer field from here down starts as null, and its int getter unboxes it, so that
     * getter throws NullPointerException until the matching setter has run.
     */
    private Integer openDir;
    private Integer soundMode;
    private Integer lockMode;//锁开关类型
    private Integer OC;
    private Integer isRemote;
    private Integer secLock;
    private Integer magnet;//防撬开关
    private Integer communicate;

    public int getMotor() {
        return motor;
    }

    public void setMotor(int motor) {
        this.motor = motor;
    }

    public Long getTime() {
        return lockTime;
    }

    public void setTime(Long time) {
        this.lockTime = time;
    }

    public int getOpenDir() {
        return openDir;
    }

    public void setOpenDir(int openDir) {
        this.openDir = openDir;
    }

    /**
     * getSound and setSound read and write soundMode.
     */
    public int getSound() {
        return soundMode;
    }

    public void setSound(int sound) {
        this.soundMode = sound;
    }

    public int getLockMode() {
        return lockMode;
    }

    public void setLockMode(int lockMode) {
        this.lockMode = lockMode;
    }

    public int getOC() {
        return OC;
    }

    public void setOC(int OC) {
        this.OC = OC;
    }

    public int getIsRemote() {
        return isRemote;
    }

    public void setIsRemote(int isRemote) {
        this.isRemote = isRemote;
    }

    public int getSecLock() {
        return secLock;
    }

    public void setSecLock(int secLock) {
        this.secLock = secLock;
    }

    public int getMagnet() {
        return magnet;
    }

    public void setMagnet(int magnet) {
        this.magnet = magnet;
    }

    public int getCommunicate() {
        return communicate;
    }

    public void setCommunicate(int communicate) {
        this.communicate = communicate;
    }

    public void parse(byte[] param) {

    }
}

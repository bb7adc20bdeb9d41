package com.braletor.tools.bluetoothdevice.bluetooth.model;

/**
 * A reply of a lock: whether it succeeded and the raw frame it came in.
 */
public class BaseDeviceResponse {
    protected boolean success;
    private byte[] bytes;

    public boolean isSuccess() {
        return success;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }
}

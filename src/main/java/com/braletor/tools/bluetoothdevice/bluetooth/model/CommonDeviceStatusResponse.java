package com.braletor.tools.bluetoothdevice.bluetooth.model;

/**
 * A reply to a step of a longer operation: step 0 done, 1 in progress, -1 unknown.
 */
public class CommonDeviceStatusResponse extends CommonDeviceResponse {
    private int step;

    public void setStep(int step) {
        this.step = step;
    }
}

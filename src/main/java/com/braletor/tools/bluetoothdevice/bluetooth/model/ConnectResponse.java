package com.braletor.tools.bluetoothdevice.bluetooth.model;

/**
 * The lock's connect challenge, turned into the data the app sends back.
 */
public class ConnectResponse extends CommonDeviceResponse {
    private byte[] randomData;

    public byte[] getRandomData() {
        return randomData;
    }

    public void setRandomData(byte[] randomData) {
        this.randomData = randomData;
    }
}

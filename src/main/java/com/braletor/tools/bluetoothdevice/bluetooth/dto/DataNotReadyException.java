package com.braletor.tools.bluetoothdevice.bluetooth.dto;

/**
 * Thrown by BinaryHolder when a read would leave its buffer.
 */
public class DataNotReadyException extends RuntimeException {

    public DataNotReadyException(String message) {
        super(message);
    }
}

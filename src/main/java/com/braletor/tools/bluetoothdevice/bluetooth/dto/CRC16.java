package com.braletor.tools.bluetoothdevice.bluetooth.dto;

/**
 * CRC-16/MODBUS: polynomial 0x8005 reflected (0xA001), initial value 0xFFFF, no final XOR.
 * The lock protocols name no variant; this one is used on both ends (the stand-in lock too).
 * "123456789" gives 0x4B37.
 */
public class CRC16 {

    public static int calcCrc16(byte[] bytes) {
        int crc = 0xFFFF;
        for (byte b : bytes) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }
}

/*
 * Splits one received byte array into a list of byte-array pieces.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.interfaces;

import java.util.List;

public interface ISeparable {
    List<byte[]> separate(byte[] data);
}

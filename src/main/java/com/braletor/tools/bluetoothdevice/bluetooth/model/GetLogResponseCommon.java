package com.braletor.tools.bluetoothdevice.bluetooth.model;

/**
 * The reply to a log request; its records stay in the raw frame.
 */
public class GetLogResponseCommon extends CommonDeviceResponse {
}

package com.braletor.tools.bluetoothdevice.bluetooth.interfaces;

import com.braletor.tools.bluetoothdevice.bluetooth.base.queue.Command;
import com.braletor.tools.bluetoothdevice.bluetooth.device.BaseLockCommandSender;

/**
 * A lock reached over GATT: connect, send commands in order, close.
 * Connect status: 0 disconnected, 1 connecting, 2 connected and notifications on; callers may set
 * their own values on top (2001 logged in).
 */
public interface IBLEDeviceInterface {
    void startConnect(IDeviceConnectListener listener);

    void close(boolean initiative);

    void setReceiveTimeOut(int millis);

    BaseLockCommandSender getCommandCreator();

    IDeviceConnectListener getDeviceListener();

    void sendCommand(Command command);

    int getConnectStatus();

    void setConnectStatus(int status);

    void setAutoReconnect(boolean autoReconnect, int times);
}

package com.braletor.tools.bluetoothdevice.bluetooth.base.queue;

/**
 * One frame to write to a lock. A command that needs a result holds the queue until the reply with
 * its tag arrives or the device's receive time-out passes; commandTimeOutInMillis bounds the writing.
 */
public class Command {
    public byte[] sendBytes;
    public boolean needResult;
    public int commandTimeOutInMillis = 5000;
    public String commandTag;
}

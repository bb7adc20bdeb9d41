/*
 * Turns a lock command into a byte frame and queues it on the attached device.
 * createPayloadListFromCommand starts a payload list with the command code, subclasses append the
 * fields, getSendBytesFromPayload wraps it in a SmartLock frame, and add hands the resulting
 * Command to sendCommand. attach must come before any send; after destroy, sends only log.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.device;

import com.braletor.eagle.base.utils.L;
import com.braletor.tools.bluetoothdevice.bluetooth.base.queue.Command;
import com.braletor.tools.bluetoothdevice.bluetooth.device.fuki.UpgradeHolder;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.BinaryUtil;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.CRC16;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.IBLEDeviceInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a lock's command frames and hands them to the device it is attached to. Each lock type
 * implements the commands it knows; the others log that the lock does not support them.
 */
public abstract class BaseLockCommandSender {
    private static final String TAG = "BaseLockCommandSender";

    protected byte[] head;
    protected byte[] foot;
    /**
     * Left to lock-type subclasses; getSendBytesFromPayload does not use them.
     */
    protected byte[] version;

    private IBLEDeviceInterface mDevice;

    /**
     * Done by the device that creates this sender.
     */
    public void attach(IBLEDeviceInterface device) {
        mDevice = device;
    }

    /**
     * Detaches from the device; later commands are dropped.
     */
    public void destroy() {
        mDevice = null;
    }

    protected void add(Command command) {
        // Covers both a sender never attached and one already destroyed; the command is lost
        // rather than queued.
        if (mDevice == null) {
            L.e(TAG, "no device, command dropped: " + command.commandTag);
            return;
        }
        mDevice.sendCommand(command);
    }

    /**
     * A new list whose first element is the 2-byte command code, low byte first ("6011" gives 11 60).
     */
    protected List<byte[]> createPayloadListFromCommand(String hexCommand) {
        List<byte[]> list = new ArrayList<>();
        list.add(BinaryUtil.strToBytes(false, hexCommand));
        return list;
    }

    /**
     * SmartLock frame: FE FE, CRC-16 (low byte first) of everything after byte 4, one zero byte,
     * payload length (2 bytes, low first), payload.
     */
    protected byte[] getSendBytesFromPayload(List<byte[]> payloadList) {
        byte[] payload = BinaryUtil.mergeBytes(payloadList);
        // Only the low 16 bits of the length survive the short cast. The checksummed part is the
        // length followed by the payload.
        byte[] checked = BinaryUtil.mergeBytes(BinaryUtil.shortToBytes(true, (short) payload.length), payload);
        List<byte[]> frame = new ArrayList<>();
        frame.add(new byte[]{(byte) 0xFE, (byte) 0xFE});
        // Worked example: command "6011" alone gives payload 11 60, checked 02 00 11 60, and a
        // 9-byte frame FE FE, crc low, crc high, 00, 02 00 11 60. The zero byte is not under the
        // CRC.
        frame.add(BinaryUtil.shortToBytes(true, (short) CRC16.calcCrc16(checked)));
        frame.add(new byte[]{0});
        frame.add(checked);
        return BinaryUtil.mergeBytes(frame);
    }

    /**
     * The log names the concrete sender class, so it shows which lock type lacks the command.
     */
    private void unsupported(String command) {
        L.e(TAG, command + " is not supported by " + getClass().getSimpleName());
    }

    /**
     * Every lock type must implement these five. The remaining sends default to logging and
     * sending nothing.
     */
    public abstract void sendConnect(byte[] bytes, String externalTag);

    public abstract void loginBle(String cardId, String externalTag);

    public abstract void sendSignature(String signature, String externalTag);

    public abstract void sendGetLockStatus(String externalTag);

    public abstract void sendDelUser(String cardId, String externalTag);

    /**
     * Unlike the abstract two-argument loginBle, this overload is optional.
     */
    public void loginBle(String lockCode, String password, String externalTag) {
        unsupported("loginBle");
    }

    public void sendRemoteOperateLock(int actionType, String externalTag) {
        unsupported("sendRemoteOperateLock");
    }

    public void sendAddUser(String cardId, long startTime, long endTime, int password, int pwSource, int permission,
                            String userName, String externalTag) {
        unsupported("sendAddUser");
    }

    public void sendGetUserId(String externalTag) {
        unsupported("sendGetUserId");
    }

    public void sendGetUserInfo(String cardId, String externalTag) {
        unsupported("sendGetUserInfo");
    }

    public void sendUserEnable(String cardId, int switchState, String externalTag) {
        unsupported("sendUserEnable");
    }

    public void sendLockInfo(String externalTag) {
        unsupported("sendLockInfo");
    }

    public void sendGetLog(String externalTag) {
        unsupported("sendGetLog");
    }

    public void sendConfigureLock(int lockTime, int autoSensor, int autoLock, int relock, int singleLock, int led,
                                  int keypad, int rfCardOrFp, int lockingPreview, int privacyLock, String externalTag) {
        unsupported("sendConfigureLock");
    }

    public void sendGetLockConfig(String externalTag) {
        unsupported("sendGetLockConfig");
    }

    public void sendUpgradeLength(byte[] byteContent, String hardwareVersion, String softwareVersion, int deviceType,
                                  String externalTag) {
        unsupported("sendUpgradeLength");
    }

    /**
     * The default returns null, so callers must expect no holder from a lock type that lacks
     * upgrades.
     */
    public UpgradeHolder createUpdateContentCommand(int size, byte[] byteContent, int deviceType, String externalTag) {
        unsupported("createUpdateContentCommand");
        return null;
    }

    public void sendInitialTime(long currentTime, String externalTag) {
        unsupported("sendInitialTime");
    }

    public void sendSupportedProtocol(int index, String externalTag) {
        unsupported("sendSupportedProtocol");
    }

    public void sendAddPwd(int type, int pwdId, String recordId, String pwd) {
        unsupported("sendAddPwd");
    }

    public void sendAddFingerprintOrKey(int index, int keyId, int type, String hexKeyId) {
        unsupported("sendAddFingerprintOrKey");
    }

    public void sendDelUnlockMode(int index, String recordId, String pwdId) {
        unsupported("sendDelUnlockMode");
    }

    public void sendFunctionConfig(int index, String param) {
        unsupported("sendFunctionConfig");
    }

    public void sendUnlock(String pwdId, String pwd) {
        unsupported("sendUnlock");
    }
}

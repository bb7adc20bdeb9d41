/*
 * Builds request frames for the smart lock and queues them. Each sender starts a payload list from
 * a four-hex-digit command code with createPayloadListFromCommand, appends its fields in wire
 * order, wraps the list with getSendBytesFromPayload and hands the frame to addToQueue. addToQueue
 * tags each queued Command with a function name taken from the frame's own command code, and
 * replies are later matched by that name. Index and type arguments are mapped onto sub-command and
 * field bytes, and each method handles out-of-range values in its own way.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.device.smartlock;

import com.braletor.tools.bluetoothdevice.bluetooth.base.queue.Command;
import com.braletor.tools.bluetoothdevice.bluetooth.device.BaseLockCommandSender;
import com.braletor.tools.bluetoothdevice.bluetooth.device.CommandHelper;
import com.braletor.tools.bluetoothdevice.bluetooth.device.CommonLockConstants;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.BinaryUtil;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.CHexConverter;

import java.util.List;

/**
 * 智能门锁命令发送
 */
public class SmartLockCommand extends BaseLockCommandSender {

    private static final String TAG = "SmartLockCommand";

    /**
     * Queues a frame; its reply comes back under the command's function name.
     */
    private void addToQueue(byte[] sendBytes) {
        Command command = new Command();
        command.sendBytes = sendBytes;
        command.needResult = true;
        // The tag comes from the command code that CommandHelper.getCommandString(bytes, 8, 7)
        // reads out of the finished frame, the same call SmartLockResponseHandler uses on replies,
        // so a request and its reply resolve to the same name.
        command.commandTag = CommonLockConstants.sSmartLockCommandFuncMap.get(CommandHelper.getCommandString(sendBytes, 8, 7));
        add(command);
    }

    @Override
    public void sendConnect(byte[] bytes, String params) {
        // 0000 4byte随机数 + 认证密钥
        int length = bytes.length;
        // The source frame holds a 4-byte random value at offsets 9 to 12 and the auth key from
        // offset 13 to its end, and 7 + 6 = 13 is that start; a 29-byte frame gives a 16-byte key,
        // while a frame under 13 bytes throws NegativeArraySizeException.
        int authKeyLen = length - 7 - 6;
        byte[] keyData = new byte[authKeyLen];
        System.arraycopy(bytes, 13, keyData, 0, authKeyLen);
        byte[] bytes1 = new byte[4];
        System.arraycopy(bytes, 9, bytes1, 0, 4);
        List<byte[]> list = createPayloadListFromCommand("0000");

        // List order is wire order: command, then the random value, then the key.
        list.add(bytes1);
        list.add(keyData);

        addToQueue(getSendBytesFromPayload(list));
    }

    @Override
    public void loginBle(String userCode, String pwd) {
        // 0001 1byte用户名长度 + 用户名

        byte[] pwdBytes = userCode.getBytes();

        // The length is the user code's byte count in the default charset, cast to one byte, so
        // codes of 256 bytes or more wrap (256 becomes 0).
        byte[] pwdLength = new byte[]{(byte) pwdBytes.length};
        List<byte[]> list = createPayloadListFromCommand("0001");
        list.add(pwdLength);
        list.add(pwdBytes);
        addToQueue(getSendBytesFromPayload(list));
    }

    @Override
    public void sendSupportedProtocol(int index, String protocol) {
        // 0100 / 0101 / 0102

        byte commandIndex = 0x00;
        if (index == 0) {
            commandIndex = 0x00;
        } else if (index == 1) {
            commandIndex = 0x01;
        } else if (index == 2) {
            commandIndex = 0x02;
        } else {
            return;
        }

        String mainCommand = "01";
        // Formatting a byte with %s prints its decimal value, so index 2 becomes "02" and the full
        // command "0102"; indexes outside 0 to 2 already returned above without sending.
        String subCommandNew = String.format("0%s", commandIndex);

        String fullCommand = mainCommand + subCommandNew;
        List<byte[]> list = createPayloadListFromCommand(fullCommand);
        addToQueue(getSendBytesFromPayload(list));

    }

    @Override
    public void sendAddPwd(int type, int pwdId, String recordId, String pwd) {
        // 0200 1byte密码类型 2byte 密码槽号 1byte密码长度 n byte密码

        byte[] pwdBytes = recordId.getBytes();

        byte currentType = 0x00;
        // Any type other than 0 or 1 is sent as 0x00.
        if (type == 0) {
            currentType = 0x00;
        } else if (type == 1) {
            currentType = 0x01;
        }

        byte[] pwdId2Bytes = BinaryUtil.intToBytes2(false, pwdId);
        byte[] pwdLength = new byte[]{(byte) pwdBytes.length};
        List<byte[]> list = createPayloadListFromCommand("0200");

        // Field order is type byte, 2-byte slot id from BinaryUtil.intToBytes2(false, ...), length
        // byte, then the record id bytes.
        list.add(new byte[]{currentType});
        list.add(pwdId2Bytes);
        list.add(pwdLength);
        list.add(pwdBytes);

        addToQueue(getSendBytesFromPayload(list));

    }

    @Override
    public void sendAddFingerprintOrKey(int index, int keyId, int type, String hexKeyId) {

        //0201 指纹 0202 NFC 0203 钥匙

        byte commandIndex = 0x01;
        // Index 0 maps to 0201 and 1 to 0202; every other value, negatives included, falls through
        // to 0203 and is not rejected.
        if (index == 0) {
            commandIndex = 0x01;
        } else if (index == 1) {
            commandIndex = 0x02;
        } else {
            commandIndex = 0x03;
        }

        String mainCommand = "02";
        String subCommandNew = String.format("0%s", commandIndex);

        String fullCommand = mainCommand + subCommandNew;

        byte typeNew = 0x00;

        // As in sendAddPwd, types other than 0 and 1 are sent as 0x00.
        if (type == 0) {
            typeNew = 0x00;
        } else if (type == 1) {
            typeNew = 0x01;
        }



        byte[] keyId2 = BinaryUtil.intToBytes2(false, keyId);

        List<byte[]> list = createPayloadListFromCommand(fullCommand);

        list.add(new byte[]{typeNew});
        list.add(keyId2);

        addToQueue(getSendBytesFromPayload(list));

    }

    @Override
    public void sendDelUser(String type, String pwdId) {
        // 0300 删除用户

        byte[] pwdIdBytes = BinaryUtil.strToBytes(false, type);

        List<byte[]> list = createPayloadListFromCommand("0300");

        // The payload is whatever BinaryUtil.strToBytes(false, ...) makes from the type string,
        // appended after command 0300 with no length field.
        list.add(pwdIdBytes);
        addToQueue(getSendBytesFromPayload(list));
    }

    @Override
    public void sendDelUnlockMode(int index, String recordId, String pwdId) {
        // 0301 / 0302 / 0303 / 0304

        byte commandIndex = 0x00;
        // Indexes 0 to 3 select sub-commands 01 to 04; any other index returns before anything is
        // queued.
        if (index == 0) {
            commandIndex = 0x01;
        } else if (index == 1) {
            commandIndex = 0x02;
        } else if (index == 2) {
            commandIndex = 0x03;
        } else if (index == 3) {
            commandIndex = 0x04;
        } else {
            return;
        }

        String mainCommand = "03";
        String subCommandNew = String.format("0%s", commandIndex);

        String fullCommand = mainCommand + subCommandNew;

        List<byte[]> list = createPayloadListFromCommand(fullCommand);

        // The record id string is converted with BinaryUtil.strToBytes(false, ...) and appended as
        // it is.
        byte[] pwdIdBytes = BinaryUtil.strToBytes(false, recordId);
        list.add(pwdIdBytes);
        addToQueue(getSendBytesFromPayload(list));

    }

    @Override
    public void sendFunctionConfig(int index, String param) {
        // 0401 / 0402 / 0403 / 0404 / 0405

        String final_command = "04";
        // Indexes 0 to 4 select 0401 to 0405; any other index leaves an empty command string,
        // which is passed on to createPayloadListFromCommand.
        if (index == 0) {
            final_command = "0401";
        } else if (index == 1) {
            final_command = "0402";
        } else if (index == 2) {
            final_command = "0403";
        } else if (index == 3) {
            final_command = "0404";
        } else if (index == 4) {
            final_command = "0405";
        } else {
            final_command = "";
        }


        List<byte[]> list = createPayloadListFromCommand(final_command);
        addToQueue(getSendBytesFromPayload(list));
    }

    @Override
    public void sendUnlock(String pwdId, String pwd) {
        // 0F00 1byte 密码长度 + 密码

        byte[] pwdBytes = pwdId.getBytes();

        // Same single-byte length as loginBle, so 256 bytes or more wrap.
        byte[] pwdLength = new byte[]{(byte) pwdBytes.length};

        List<byte[]> list = createPayloadListFromCommand("0F00");

        list.add(pwdLength);
        list.add(pwdBytes);
        addToQueue(getSendBytesFromPayload(list));

    }

    @Override
    public void sendSignature(String serverSignature, String clientSignature) {
        // 0A00 发送签名  1byte 签名长度 + 服务器签名

        byte[] serverSignatureBytes = CHexConverter.hexStr2Bytes(serverSignature);

        // The hex string is decoded first, so the length counts decoded bytes: 64 hex digits give
        // 32.
        byte[] bytes = BinaryUtil.intToBytes(false, serverSignatureBytes.length);
        // Only index 3 of the 4-byte array from BinaryUtil.intToBytes is kept, giving a one-byte
        // length field.
        byte[] serverSignatureLength = new byte[]{bytes[3]};

        List<byte[]> list = createPayloadListFromCommand("0A00");
        list.add(serverSignatureLength);
        list.add(serverSignatureBytes);
        addToQueue(getSendBytesFromPayload(list));

    }

    @Override
    public void sendGetLockStatus(String params) {
        // 0A01 请求锁状态
        List<byte[]> list = createPayloadListFromCommand("0A01");

        // Command 0A01 always carries two zero bytes as its payload.
        byte[] bytes = new byte[]{0, 0};

        list.add(bytes);
        addToQueue(getSendBytesFromPayload(list));

    }
}

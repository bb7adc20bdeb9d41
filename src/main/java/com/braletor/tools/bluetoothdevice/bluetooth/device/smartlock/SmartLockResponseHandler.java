/*
 * Parses one complete lock reply and reports it to a callback. handle reads the command code from
 * the frame, looks up its function name in the same map the sender uses, picks a parser by that
 * name or by the raw code, attaches the raw frame and calls back with the name. Parsers read
 * result and step bytes at fixed positions, mostly counted from the end of the frame, and turn
 * result codes into status and msg strings.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.device.smartlock;

import android.text.TextUtils;

import com.braletor.eagle.base.utils.L;
import com.braletor.tools.bluetoothdevice.bluetooth.callback.VerticaleCallback;
import com.braletor.tools.bluetoothdevice.bluetooth.device.BaseLockResponseHandler;
import com.braletor.tools.bluetoothdevice.bluetooth.device.CommandHelper;
import com.braletor.tools.bluetoothdevice.bluetooth.device.CommonLockConstants;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.ICommandResponseHandler;
import com.braletor.tools.bluetoothdevice.bluetooth.model.BaseDeviceResponse;
import com.braletor.tools.bluetoothdevice.bluetooth.model.CommonDeviceResponse;
import com.braletor.tools.bluetoothdevice.bluetooth.model.CommonDeviceStatusResponse;
import com.braletor.tools.bluetoothdevice.bluetooth.model.ConnectResponse;

import java.util.Arrays;

/**
 * 智能门锁蓝牙回复解析类
 */

public class SmartLockResponseHandler extends BaseLockResponseHandler implements ICommandResponseHandler {
    public SmartLockResponseHandler(byte[] data) {
        super(data);

    }

    @Override
    public void handle(VerticaleCallback callback) {
        // It uses the same offsets as SmartLockCommand.addToQueue, so a reply maps to the same
        // function name as its request.
        String command = CommandHelper.getCommandString(bytes, 8, 7);

        String function = CommonLockConstants.sSmartLockCommandFuncMap.get(command);

        L.e("SmartLockResponseHandler command:" + command + "------->function " + function);

        // Unknown command codes or a null callback end here, so no result reaches the caller.
        if (TextUtils.isEmpty(function) || callback == null) {
            L.e("no such command function or callback defined  ~~~~~~~~~~~~~~~");
            return;
        }
        BaseDeviceResponse response = null;

        if (function.equals("sendConnect")) {
            response = handleConnect();
        } else if (function.equals("sendSupportedProtocol")) {
            response = handleProtocol();
        } else if (function.equals("sendFingerprint") || function.equals("sendNFC") || function.equals("sendKey")) {
            response = handleStepResult();
        } else if (function.equals("sendFunctionConfig")) {
            response = handleStepResult();
        } else if (command.equals("0A01")) {
            response = handleLockStatus();

        } else {
            response = handleCommon();
        }
        // Every branch assigns a response, so setBytes always has a target; the full frame is
        // attached for callers that need the raw data.
        response.setBytes(bytes);
        callback.onResult(function, response);
    }

    private BaseDeviceResponse handleConnect() {
        BaseDeviceResponse response;// 从第9字节起读取4byte随机数

        byte[] randomData = new byte[4];
        // The random value sits at offsets 9 to 12, the same offsets SmartLockCommand.sendConnect
        // copies from its input frame.
        mHolder.setPosition(9);
        for (int i = 0; i < randomData.length; i++) {
            randomData[i] = mHolder.getByte();
        }
        L.e("randomData:" + Arrays.toString(randomData));
        response = new ConnectResponse();
        ((ConnectResponse) response).setRandomData(randomData);
        return response;
    }

    private BaseDeviceResponse handleLockStatus() {
        CommonDeviceResponse response = new CommonDeviceResponse();
        setLockStatusResult(response, bytes[bytes.length - 1]);
        return response;
    }

    private void setLockStatusResult(CommonDeviceResponse response, byte b) {
        // Both 0 and 1 count as success and differ only in msg; any other value becomes error with
        // msg "2".
        if (b == 0) {
            L.e("结果码：成功");
            response.setStatus("success");
            response.setMsg("0");
        } else if (b == 1) {
            L.e("结果码：关闭");
            response.setStatus("success");
            response.setMsg("1");
        } else {
            L.e("结果码：失败");
            response.setStatus("error");
            response.setMsg("2");
        }
    }

    private BaseDeviceResponse handleCommon() {
        BaseDeviceResponse response;

        CommonDeviceResponse response1 = new CommonDeviceResponse();
        // The result code is the second-to-last byte, so a frame ending 00 followed by any byte
        // reports success.
        setCommonResult(response1, bytes[bytes.length - 2]);
        response = response1;
        return response;
    }

    private BaseDeviceResponse handleProtocol() {
        BaseDeviceResponse response;

        CommonDeviceResponse response1 = new CommonDeviceResponse();
        // Protocol replies carry their result at fixed offset 10 and are not counted from the end.
        setCommonResult(response1, bytes[10]);
        response = response1;
        return response;
    }

    private BaseDeviceResponse handleStepResult() {
        BaseDeviceResponse response;

        CommonDeviceStatusResponse response1 = new CommonDeviceStatusResponse();
        // The last byte is the step (0 done, 1 in progress, anything else -1) and the
        // third-to-last is the result code.
        byte b = bytes[bytes.length - 1];
        if (b == 0) {
            L.e("步骤：完成");
            response1.setStep(0);
        } else if (b == 1) {
            L.e("步骤：操作中");
            response1.setStep(1);
        } else {
            L.e("步骤：未知，  为" + b);
            response1.setStep(-1);
        }
        setCommonResult(response1, bytes[bytes.length - 3]);
        response = response1;
        return response;
    }

    private void setCommonResult(CommonDeviceResponse response1, byte b) {
        // Bytes are signed, so codes 0x80 to 0xFF arrive negative; like any value above 9 they set
        // status "undefined" and leave msg unset.
        if (b == 0) {
            L.e("结果码：成功");
            response1.setStatus("success");
            response1.setMsg("0");
        } else {
            L.e("结果码：失败");
            response1.setStatus("error");
            // Codes 1 to 9 become status error with the code as its decimal string in msg.
            if (b == 1) {
                response1.setMsg("1");
            } else if (b == 2) {
                response1.setMsg("2");
            } else if (b == 3) {
                response1.setMsg("3");
            } else if (b == 4) {
                response1.setMsg("4");
            } else if (b == 5) {
                response1.setMsg("5");
            } else if (b == 6) {
                response1.setMsg("6");
            } else if (b == 7) {
                response1.setMsg("7");
            } else if (b == 8) {
                response1.setMsg("8");
            } else if (b == 9) {
                response1.setMsg("9");
            } else {
                response1.setStatus("undefined");
            }
        }
    }
}

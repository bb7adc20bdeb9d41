package com.braletor.tools.bluetoothdevice.bluetooth.model;

import com.braletor.tools.bluetoothdevice.bluetooth.device.CommonLockConstants;

/**
 * A parsed reply: result code, status ("success", "error", "undefined"), message code
 * (CommonLockConstants.VERTICLE_MSG), error code and reply data.
 */
public class CommonDeviceResponse extends BaseDeviceResponse {
    private String code;
    private String status;
    private String msg;
    private int errorCode;
    private String respData;

    /**
     * Parsers mark success either with setSuccess or with the status "success".
     */
    @Override
    public boolean isSuccess() {
        return success || CommonLockConstants.VERTICLE_STATUS.STATUS_SUCCESS.equals(status);
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getRespData() {
        return respData;
    }

    public void setRespData(String respData) {
        this.respData = respData;
    }
}

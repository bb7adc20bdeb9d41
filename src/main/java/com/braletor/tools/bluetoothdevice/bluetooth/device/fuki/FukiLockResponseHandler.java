/*
 * Turns one raw reply frame from a lock into a typed response object and delivers it through a
 * callback. handle copies the payload, builds a command string from the frame with CommandHelper,
 * and looks up its function name in a shared map. It then sends the command to one parser, stamps
 * the raw frame on the result and calls the callback, or builds an error response if the parser
 * throws. Each parser reads the inherited frame bytes at fixed offsets, and several share
 * setCommonResult, which reads the result byte through the inherited position holder. isValid
 * checks the inherited header and checksum fields separately from handle.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.device.fuki;

import android.text.TextUtils;

import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.TimeUtils;
import com.braletor.tools.bluetoothdevice.bluetooth.callback.VerticaleCallback;
import com.braletor.tools.bluetoothdevice.bluetooth.device.BaseLockResponseHandler;
import com.braletor.tools.bluetoothdevice.bluetooth.device.CommandHelper;
import com.braletor.tools.bluetoothdevice.bluetooth.device.CommonLockConstants;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.BinaryUtil;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.CHexConverter;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.ICommandResponseHandler;
import com.braletor.tools.bluetoothdevice.bluetooth.model.CommonDeviceResponse;
import com.braletor.tools.bluetoothdevice.bluetooth.model.ConnectResponse;
import com.braletor.tools.bluetoothdevice.bluetooth.model.GetLockConfigResponseCommon;
import com.braletor.tools.bluetoothdevice.bluetooth.model.GetLockInfoResponse;
import com.braletor.tools.bluetoothdevice.bluetooth.model.GetLogResponseCommon;
import com.braletor.tools.bluetoothdevice.bluetooth.model.GetUserIdResponseCommon;
import com.braletor.tools.bluetoothdevice.bluetooth.model.GetUserInfo;
import com.braletor.tools.bluetoothdevice.bluetooth.model.GetUserInfoResponseCommon;
import com.braletor.tools.bluetoothdevice.bluetooth.model.LockStatusResponse;
import com.braletor.tools.bluetoothdevice.bluetooth.model.UpgradeFileResponse;
import com.braletor.tools.bluetoothdevice.bluetooth.model.UserStatusResponseCommon;
import com.braletor.tools.bluetoothdevice.bluetooth.model.WeekTimeModel;
import com.braletor.tools.bluetoothdevice.utils.AESUtil;

import java.util.ArrayList;
import java.util.List;

public class FukiLockResponseHandler extends BaseLockResponseHandler implements ICommandResponseHandler {

    private final String TAG = FukiLockResponseHandler.class.getSimpleName();

    /**
     * Offset where the command area of the frame begins; payloadBytes also starts here.
     */
    private final int mCommandStartPos = 12;

    /**
     * Offset 14, the first content byte after the command; handleConnect and setCommonResult move
     * the holder here before reading.
     */
    private final int mCommandContentFirstPos = mCommandStartPos + 2;

    private byte[] keyByte;

    private static final String _BYTES = "0123456789";

    /**
     * The frame goes to the base class; bytes, payloadBytes, mHolder, head and crcVerify used
     * below are not declared here and come from it.
     */
    public FukiLockResponseHandler(byte[] bytes) {
        super(bytes);
    }

    /**
     * Keeps everything from offset 12 to the end, so a 20-byte frame gives 8 payload bytes. A
     * frame shorter than 12 bytes makes the array size negative and throws.
     */
    private void setPayloadBytes() {
        this.payloadBytes = new byte[bytes.length - 12];
        System.arraycopy(bytes, 12, payloadBytes, 0, bytes.length - 12);
    }

    @Override
    public void handle(VerticaleCallback<CommonDeviceResponse> cb) {
        // Runs before the try block, so a failure here reaches the caller instead of producing an
        // error response.
        setPayloadBytes();
        L.e(TAG, "解析锁具返回指令开始--------------------payloadBytes:" + CHexConverter.byte2HexStr(payloadBytes));
        String command = CommandHelper.getCommandString(bytes, mCommandStartPos + 1, 12);
        String function = CommonLockConstants.sFukiLockCommandFuncMap.get(command);
        L.e(TAG, "解析锁具返回指令 FukiLockResponseHandler command:" + command + "------->function:" + function);
        // An unmapped command or a null callback ends the call silently, and no callback is made.
        if (TextUtils.isEmpty(function) || cb == null) {
            L.e(TAG, "解析锁具返回指令 no such command function or callback defined  ~~~~~~~~~~~~~~~");
            return;
        }
        CommonDeviceResponse result = null;
        try {
            // Each command sends the frame to one parser; 6011 and 6010 share the connect parser,
            // and many codes share handleCommon. A mapped command with no branch here leaves
            // result null.
            if (command.equals("6011")) {
                result = handleConnect();
            } else if (command.equals("6010")) {
                result = handleConnect();
            } else if (command.equals("6020")) {
                result = handleCommon();
            } else if (command.equals("6030")) {
                result = handleUserResult();
            } else if (command.equals("6040")) {
                result = handleCommon();
            } else if (command.equals("6050")) {
                result = handleGetUserId();
            } else if (command.equals("6060")) {
                result = handleGetUserInfo();
            } else if (command.equals("0005")) { //查询锁具最新状态
                result = handleUserResult();
            } else if (command.equals("6070")) {
                result = handleLockInfo();
            } else if (command.equals("6080")) {
                result = handleGetLog();
            } else if (command.equals("6090")) {
                result = handleGetLockStatus();
            } else if (command.equals("60A0")) {
                result = handleCommon();
            } else if (command.equals("60B0")) {
                result = handleGetLockConfig();
            } else if (command.equals("60C0")) {
                result = handleCommon();
            } else if (command.equals("60E0")) {
                result = handleUpgradeFileVerify();
            } else if (command.equals("60F0")) {
                result = handleUpgradeFileContent();
            } else if (command.equals("6000")) {
                result = handleCommon();
            } else if (command.equals("6012")) {
                result = handleCommon();
            } else if (command.equals("5000")) {
                result = handleCommon();
            } else if (command.equals("6006")) {
                result = handleCommon();
            }
            // A null result means no callback at all, not an error callback.
            if (result == null) {
                return;
            }
            result.setBytes(this.bytes);
            L.e(TAG, "解析锁具返回指令完成，准备回调出去 ");
            cb.onResult(function, result);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(TAG, "解析锁具返回指令 解析锁发给app的指令异常 " + e.toString());
            if (result == null) {
                CommonDeviceResponse error = new CommonDeviceResponse();
                error.setSuccess(false);
                error.setStatus("error");
                error.setBytes(this.bytes);
                cb.onResult(function, error);
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 连接 获取随机数
    ///////////////////////////////////////////////////////////////////////////
    private CommonDeviceResponse handleConnect() {
        // Reads the 16 content bytes at offsets 14 to 29 through the holder.
        byte[] rawbyte = new byte[16];
        mHolder.setPosition(mCommandContentFirstPos);
        for (int i = 0; i < rawbyte.length; i++) {
            byte b = mHolder.getByte();
            rawbyte[i] = b;
        }

        // Byte 15 is put ahead of byte 14 before conversion, so the vendor code is stored low byte
        // first in the frame.
        byte[] reverseBytes = new byte[]{rawbyte[1], rawbyte[0]};//大小端转换 1 2 -> 2 1
        short vendor = BinaryUtil.bytesToShort(reverseBytes);
        L.e(TAG, "解析锁具返回指令 厂商编码：" + vendor);

        String vendorKey = "";
        // Vendor 0 picks the first key and any other value picks the second.
        if (vendor == 0) {
            vendorKey = "<VENDOR_KEY_1>";//1厂商的秘钥
        } else {
            vendorKey = "<VENDOR_KEY_2>";//2厂商的秘钥
        }
        // String.getBytes with no argument encodes with the platform default charset.
        byte[] keyByte = vendorKey.getBytes();
        // The 16 bytes read from the lock are followed by the vendor key bytes, hashed with MD5,
        // and the digest string is turned back into bytes. These bytes are returned as the
        // connection's random data.
        byte[] random = BinaryUtil.mergeBytes(rawbyte, keyByte);
        String md5 = AESUtil.md5(random);
        byte[] key = BinaryUtil.strToBytes(true, md5);
        ConnectResponse retParam = new ConnectResponse();
        retParam.setRandomData(key);
        return retParam;
    }

    /**
     * Carries only the result code at offset 14.
     */
    private CommonDeviceResponse handleCommon() {
        CommonDeviceResponse retParam = new CommonDeviceResponse();
        setCommonResult(retParam);
        return retParam;
    }

    private CommonDeviceResponse handleUpgradeFileVerify() {
        UpgradeFileResponse retParam = new UpgradeFileResponse();
        setCommonResult(retParam);
        if (retParam.isSuccess()) {
            // Reached only on success. The value is built from the third-to-last byte and the
            // second-to-last byte, with the second-to-last byte placed first. In a 20-byte frame
            // that means byte 18, then byte 17, and the last byte is not read.
            short maxRam = BinaryUtil.bytesToShort(new byte[]{bytes[bytes.length - 2], bytes[bytes.length - 3]});
            L.e(TAG, "解析锁具返回指令 maxPackageLen:" + maxRam);
            retParam.setMaxRam(maxRam);
        }
        return retParam;
    }

    private CommonDeviceResponse handleUpgradeFileContent() {
        UpgradeFileResponse retParam = new UpgradeFileResponse();
        // The result is taken from the second-to-last byte instead of offset 14, and both 1 and 3
        // count as success. For a 30-byte frame the result is byte 28, and the package number
        // comes from byte 27 placed ahead of byte 26.
        byte result = bytes[bytes.length - 2];
        if (result == (byte) 1 || result == (byte) 3) {
            retParam.setCode("1");
            short packageNumber = BinaryUtil.bytesToShort(new byte[]{bytes[bytes.length - 3], bytes[bytes.length - 4]});
            retParam.setStatus("success");
            retParam.setMsg("0");
            retParam.setUpgradePackageNo(packageNumber);
        } else {
            retParam.setCode(String.valueOf(result));
            retParam.setStatus("error");
            retParam.setMsg("1");
        }
        L.e(TAG, "解析锁具返回指令 收到锁端对升级指令的回复：" + "resultCode: " + result + "。     。其中，1 保存数据块成功 2 保存数据块失败 3 保存升级文件成功 4 包序号错误 5 没有进行升级认证 6 硬件不匹配");
        return retParam;
    }

    private CommonDeviceResponse handleUserResult() {
        UserStatusResponseCommon common = new UserStatusResponseCommon();
        setCommonResult(common);
        if (common.isSuccess()) {
            // Reached only on success. Takes the third-to-last and second-to-last bytes in frame
            // order; command 0005 shares this parser.
            String userIdStr = BinaryUtil.bytesToStr(true, new byte[]{bytes[bytes.length - 3], bytes[bytes.length - 2]});
            L.e(TAG, "解析锁具返回指令 userIdStr:" + userIdStr);
            common.setUserId(userIdStr);
        }
        return common;
    }

    private CommonDeviceResponse handleGetUserId() {
        GetUserIdResponseCommon common = new GetUserIdResponseCommon();
        // Success is set without reading any result code. The total comes from byte 15 ahead of
        // byte 14, and the returned count comes from byte 17 ahead of byte 16.
        common.setSuccess(true);
        //共有的用户数目
        int userTotalCount = BinaryUtil.bytesToShortInt(new byte[]{bytes[15], bytes[14]});
        common.setTotalUserCount(userTotalCount);
        //当前返回的用户数目
        int userCount = BinaryUtil.bytesToShortInt(new byte[]{bytes[17], bytes[16]});
        L.e(TAG, "解析锁具返回指令 当前返回的用户id数目:" + userCount);
        List<String> userIdList = new ArrayList<>();
        // Each id is two bytes from offset 18, with the higher index first, so i = 1 reads byte 21
        // then 20. Duplicate ids are dropped, so the list can be shorter than userCount. A count
        // reaching past the frame throws, and handle answers with its error response.
        for (int i = 0; i < userCount; i++) {
            String userId = BinaryUtil.bytesToStr(false, new byte[]{bytes[19 + i * 2], bytes[18 + i * 2]});
            if (!userIdList.contains(userId)) {
                userIdList.add(userId);
            }
        }
        common.setData(userIdList);
        return common;
    }

    private CommonDeviceResponse handleGetUserInfo() {
        GetUserInfoResponseCommon common = new GetUserInfoResponseCommon();
        setCommonResult(common);
        // Details are parsed only for code "1". A failure inside the inner try clears success but
        // still returns this object, so the callback receives it.
        if ("1".equals(common.getCode())) {//表示查询成功
            try {
                GetUserInfo userInfo = new GetUserInfo();
                // The low bit of byte 25 selects the layout. A set bit means a fixed start and end
                // time, and a clear bit means three weekly slots.
                int isWeekModeByte = bytes[25] & 0x01;
                L.e(TAG, "解析锁具返回指令 isWeekModeByte:" + isWeekModeByte);
                if (isWeekModeByte != 0) {//不是周期模式
                    userInfo.setWeekControl(false);
                    String startStr = "";
                    String endStr = "";
                    //[17]~[20]为起始时间，[21]~[24]为结束时间（秒级时间戳）
                    byte[] byteS = {bytes[20], bytes[19], bytes[18], bytes[17]};
                    byte[] byteE = {bytes[24], bytes[23], bytes[22], bytes[21]};
                    // Both times are four bytes with the highest offset first, in seconds, and are
                    // multiplied by 1000 before formatting. A zero stands for no limit and becomes
                    // a fixed text instead of a date.
                    long startByte = BinaryUtil.bytesToInt(false, byteS);
                    long endByte = BinaryUtil.bytesToInt(false, byteE);
                    L.e(TAG, "解析锁具返回指令 startStr:" + startByte);
                    L.e(TAG, "解析锁具返回指令 endStr:" + endByte);
                    startStr = 0L == startByte ? "无开始时间" : TimeUtils.getTimeByFormat(startByte * 1000L, TimeUtils.DEFAULT_TIME_FORMAT);
                    endStr = 0L == endByte ? "无结束时间" : TimeUtils.getTimeByFormat(endByte * 1000L, TimeUtils.DEFAULT_TIME_FORMAT);
                    userInfo.setStime(startStr);
                    userInfo.setEtime(endStr);
                } else {
                    userInfo.setWeekControl(true);
                    //周期控制
                    int sTime1 = BinaryUtil.byteToShort(bytes[16]) * 10;
                    int eTime1 = BinaryUtil.byteToShort(bytes[17]) * 10;
                    int sTime2 = BinaryUtil.byteToShort(bytes[18]) * 10;
                    int eTime2 = BinaryUtil.byteToShort(bytes[19]) * 10;
                    int sTime3 = BinaryUtil.byteToShort(bytes[20]) * 10;
                    int eTime3 = BinaryUtil.byteToShort(bytes[21]) * 10;
                    // Weekday masks come from bytes 22, 23 and 25; byte 24 is skipped, and byte 25
                    // is also the byte whose low bit chose this branch.
                    byte weekByte1 = bytes[22];
                    byte weekByte2 = bytes[23];
                    byte weekByte3 = bytes[25];

                    WeekTimeModel weekTimeModel1 = new WeekTimeModel(sTime1, eTime1, weekByte1);
                    WeekTimeModel weekTimeModel2 = new WeekTimeModel(sTime2, eTime2, weekByte2);
                    WeekTimeModel weekTimeModel3 = new WeekTimeModel(sTime3, eTime3, weekByte3);
                    List<WeekTimeModel> weekTimeModels = new ArrayList<>();
                    L.e(TAG, "解析锁具返回指令 " + weekTimeModel1.getAvailableWeekDays());
                    L.e(TAG, "解析锁具返回指令 " + weekTimeModel3.getAvailableWeekDays());
                    weekTimeModels.add(weekTimeModel1);
                    weekTimeModels.add(weekTimeModel2);
                    weekTimeModels.add(weekTimeModel3);
                    userInfo.setWeekTimeModels(weekTimeModels);
                }

                //数据长度
                int lengthData = BinaryUtil.bytesToShortInt(new byte[]{0x00, bytes[28]});
                //用户ID
                String userIdStr = BinaryUtil.bytesToStr(true, new byte[]{bytes[15], bytes[16]});
                L.e(TAG, "解析锁具返回指令 数据长度:" + lengthData);
                //数据
                byte[] dataBytes = new byte[lengthData];
                System.arraycopy(bytes, 29, dataBytes, 0, lengthData);
                String dataByteStr;
                //是否是16进制形式的密码
                if (lengthData == 16) {
                    dataByteStr = BinaryUtil.bytesToStr(true, dataBytes);
                } else {
                    dataByteStr = BinaryUtil.bytesToASCIIStr(true, dataBytes);
                }
                L.e(TAG, "解析锁具返回指令" + BinaryUtil.bytesToStr(true, dataBytes));
                L.e(TAG, "解析锁具返回指令 userIdStr:" + userIdStr);
                L.e(TAG, "解析锁具返回指令 passwordx:" + dataByteStr);
                userInfo.setUserId(userIdStr);
                userInfo.setData(dataByteStr);
                userInfo.setDatalength(lengthData + "");
                List<GetUserInfo> getUserInfoList = new ArrayList<>();
                getUserInfoList.add(userInfo);
                common.setData(getUserInfoList);
            } catch (Exception e) {
                common.setSuccess(false);
            }
        }
        return common;
    }

    public static String bytesArrayToPassStr(byte[] bytes) {
        StringBuffer stringBuffer = new StringBuffer();
        for (byte b : bytes) {
            if (b != 0) {
                stringBuffer.append(((char) b));
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Always reports success. The data bean stays empty unless the frame is longer than 50 bytes.
     */
    private CommonDeviceResponse handleLockInfo() {
        GetLockInfoResponse response = new GetLockInfoResponse();
        GetLockInfoResponse.DataBean dataBean = new GetLockInfoResponse.DataBean();
        response.setCode("1");
        response.setStatus("success");
        response.setMsg("0");
        response.setData(dataBean);
        // The reads below reach offset 98, so a frame of 51 to 98 bytes throws, and handle
        // replaces the whole response with its error response.
        if (bytes.length > 50) {
            //应用版本
            byte[] appByte = new byte[12];
            System.arraycopy(bytes, 14, appByte, 0, 12);

            byte[] frontHardWareByte = new byte[]{appByte[0], appByte[1]};
            byte[] front0SoftWareByte = new byte[]{appByte[2], appByte[3]};
            byte[] backHardWareByte = new byte[]{appByte[4], appByte[5]};
            byte[] back0SoftWareByte = new byte[]{appByte[6], appByte[7]};
            byte[] bleHardWareByte = new byte[]{appByte[8], appByte[9]};
            byte[] bleSoftWareByte = new byte[]{appByte[10], appByte[11]};
            /**
             * 前面板硬件版本号
             */
            String frontHardWareVersion = BinaryUtil.byteToShort(frontHardWareByte[0]) + "." + BinaryUtil.byteToShort(frontHardWareByte[1]);
            /**
             * 前面板软件版本号
             */
            String frontSoftWareVersion = BinaryUtil.byteToShort(front0SoftWareByte[0]) + "." + BinaryUtil.byteToShort(front0SoftWareByte[1]);

            dataBean.setFrontHardWareVersion(frontHardWareVersion);
            dataBean.setFrontSoftWareVersion(frontSoftWareVersion);
            L.e(TAG, "解析锁具返回指令 前面板硬件版本号:" + frontHardWareVersion);
            L.e(TAG, "解析锁具返回指令 前面板软件版本号:" + frontSoftWareVersion);

            String backHardWareVersion = BinaryUtil.byteToShort(backHardWareByte[0]) + "." + BinaryUtil.byteToShort(backHardWareByte[1]);

            String backSoftWareVersion = BinaryUtil.byteToShort(back0SoftWareByte[0]) + "." + BinaryUtil.byteToShort(back0SoftWareByte[1]);

            dataBean.setBackHardWareVersion(backHardWareVersion);
            dataBean.setBackSoftWareVersion(backSoftWareVersion);
            L.e(TAG, "解析锁具返回指令 后面板硬件版本号:" + backHardWareVersion);
            L.e(TAG, "解析锁具返回指令 后面板软件版本号:" + backSoftWareVersion);

            String bleHardWareVersion = BinaryUtil.byteToShort(bleHardWareByte[0]) + "." + BinaryUtil.byteToShort(bleHardWareByte[1]);

            String bleSoftWareVersion = BinaryUtil.byteToShort(bleSoftWareByte[0]) + "." + BinaryUtil.byteToShort(bleSoftWareByte[1]);

            dataBean.setBleHardWareVersion(bleHardWareVersion);
            dataBean.setBleSoftWareVersion(bleSoftWareVersion);
            L.e(TAG, "解析锁具返回指令 蓝牙硬件版本号:" + bleHardWareVersion);
            L.e(TAG, "解析锁具返回指令 蓝牙软件版本号:" + bleSoftWareVersion);

            // Byte 26 is turned to text as a signed byte, so values above 127 show as negative.
            String battery1 = bytes[26] + "";
            dataBean.setBattery(battery1);
            L.e(TAG, "解析锁具返回指令 电量1：" + battery1);

            // Two-byte counts put the higher offset first: 28 then 27, and 30 then 29.
            short userUseableCount = BinaryUtil.bytesToShort(new byte[]{bytes[28], bytes[27]});
            dataBean.setUserCount(userUseableCount);
            L.e(TAG, "解析锁具返回指令 可用用户总量：" + userUseableCount);
            short userUsedCount = BinaryUtil.bytesToShort(new byte[]{bytes[30], bytes[29]});
            dataBean.setUsedCount(userUsedCount);
            L.e(TAG, "解析锁具返回指令 已使用用户量：" + userUsedCount);
            byte[] lockModuleByte = new byte[16];
            System.arraycopy(bytes, 31, lockModuleByte, 0, 16);
            String lockModule = BinaryUtil.bytesToASCIIStr(true, lockModuleByte);
            dataBean.setLockModule(lockModule);
            L.e(TAG, "解析锁具返回指令 锁型号：" + lockModule);
            short remoteCount = BinaryUtil.bytesToShort(new byte[]{bytes[48], bytes[47]});
            dataBean.setRemoteCount(remoteCount);
            L.e(TAG, "解析锁具返回指令 已注册遥控数：" + remoteCount);
            short phoneCount = BinaryUtil.bytesToShort(new byte[]{bytes[50], bytes[49]});
            dataBean.setPhoneCount(phoneCount);
            // The open count, initial time, serial bytes and Bluetooth address are only logged and
            // are never stored in the bean.
            byte[] byteArrayOpenNum = new byte[]{bytes[54], bytes[53], bytes[52], bytes[51]};
            int openNum = BinaryUtil.bytesToInt(true, byteArrayOpenNum);
            L.e(TAG, "解析锁具返回指令 开锁次数：" + BinaryUtil.bytesToStr(true, byteArrayOpenNum));
            L.e(TAG, "解析锁具返回指令 开锁次数：" + openNum);
            int initTime = BinaryUtil.bytesToInt(false, new byte[]{bytes[58], bytes[57], bytes[56], bytes[55]});
            L.e(TAG, initTime + "初始化时间：" + TimeUtils.getTime(initTime));
            byte[] snByte = new byte[14];
            System.arraycopy(bytes, 59, snByte, 0, 14);
            L.e(TAG, "解析锁具返回指令 SN号：" + BinaryUtil.bytesToStr(true, snByte));
            String dataType = bytes[73] + "";
            dataBean.setDataType(dataType);
            L.e(TAG, "解析锁具返回指令 数据类型：" + dataType);
            byte dataLength = bytes[74];
            dataBean.setDataLength(String.valueOf(dataLength));
            L.e(TAG, "解析锁具返回指令 数据长度：" + dataLength);
            byte[] dataContentByte = new byte[18];
            System.arraycopy(bytes, 75, dataContentByte, 0, 18);
            // The hex text of bytes 75 to 92 is cut to two characters per declared byte; a
            // negative or oversized length makes substring throw.
            int byteLength = dataLength * 2;
            String dataContent = BinaryUtil.bytesToStr(true, dataContentByte).substring(0, byteLength);
            dataBean.setDataContent(dataContent);
            L.e(TAG, "解析锁具返回指令 数据内容：" + dataContent);
            byte[] bleAddrByte = new byte[6];
            System.arraycopy(bytes, 93, bleAddrByte, 0, 6);
            L.e(TAG, "解析锁具返回指令 蓝牙地址：" + BinaryUtil.bytesToStr(true, bleAddrByte));
        }
        return response;
    }

    /**
     * Returns an empty response without reading the frame.
     */
    private CommonDeviceResponse handleGetLog() {
        GetLogResponseCommon common = new GetLogResponseCommon();
        return common;
    }

    private CommonDeviceResponse handleGetLockStatus() {
        LockStatusResponse response = new LockStatusResponse();
        // Success is set without checking a result code, and the status is byte 14, the same
        // offset setCommonResult reads as its result.
        response.setSuccess(true);
        response.setLockStatus(bytes[14]);
        L.e(TAG, "解析锁具返回指令 门锁状态：" + response.getLockStatus());
        return response;
    }

    private CommonDeviceResponse handleGetLockConfig() {
        GetLockConfigResponseCommon common = new GetLockConfigResponseCommon();
        setCommonResult(common);
        if (common.isSuccess()) {
            byte[] dataByte = new byte[4];
            // Bytes 15 to 18 are read in frame order, unlike the reversed multi-byte reads
            // elsewhere. Bytes 19 to 27 then each hold one setting.
            System.arraycopy(bytes, 15, dataByte, 0, 4);
            long dataInt = BinaryUtil.bytesToInt(true, dataByte);
            common.setTime(dataInt);
            L.e(TAG, dataInt + "-获取锁具配置 锁具时间:" + TimeUtils.getTime(dataInt));
            //默认开锁方向
            common.setOpenDir(bytes[19]);
            //音量
            byte sound = bytes[20];
            common.setSound(sound);
            //锁模式
            common.setLockMode(bytes[21]);
            //OC
            common.setOC(bytes[22]);
            //遥控
            common.setIsRemote(bytes[23]);
            //二次锁安舌
            common.setSecLock(bytes[24]);
            //磁力锁
            common.setMagnet(bytes[25]);
            //通讯
            common.setCommunicate(bytes[26]);
            //马达
            common.setMotor(bytes[27]);
            L.e(TAG, "解析锁具返回指令 音量:" + common.getSound());
        }
        return common;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 抽取公共结果码部分
    ///////////////////////////////////////////////////////////////////////////
    private void setCommonResult(CommonDeviceResponse retParam) {
        // The position is reset to 14 on every call, so earlier holder reads do not shift the
        // result byte.
        mHolder.setPosition(mCommandContentFirstPos);
        String result = BinaryUtil.byteToStr(mHolder.getByte());
        L.e(TAG, "解析锁具返回指令 setCommonResult result:" + result);
        // The byte's string form is parsed as base 16. A NumberFormatException would reach the
        // catch in handle.
        int code = Integer.parseInt(result, 16);
        if (code == 1) {
            L.e(TAG, "解析锁具返回指令 结果码：成功");
            retParam.setStatus("success");
            retParam.setCode("1");
            retParam.setSuccess(true);
            retParam.setMsg("0");
        } else {
            L.e(TAG, "解析锁具返回指令 结果码：失败");
            retParam.setSuccess(false);
            retParam.setErrorCode(code);
            retParam.setStatus("error");
            retParam.setCode(String.valueOf(code));
            // Codes 2 to 9 copy the code into the message, and 0 gives "1". Any other code leaves
            // the message unset and marks the status "undefined".
            if (code == 0) {
                retParam.setMsg("1");
            } else if (code == 2) {
                retParam.setMsg("2");
            } else if (code == 3) {
                retParam.setMsg("3");
            } else if (code == 4) {
                retParam.setMsg("4");
            } else if (code == 5) {
                retParam.setMsg("5");
            } else if (code == 6) {
                retParam.setMsg("6");
            } else if (code == 7) {
                retParam.setMsg("7");
            } else if (code == 8) {
                retParam.setMsg("8");
            } else if (code == 9) {
                retParam.setMsg("9");
            } else {
                retParam.setStatus("undefined");
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // 校验位有效性
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public boolean isValid() {
        // A frame is rejected outright unless the inherited head equals -258.
        if (this.head != -258) {
            return false;
        } else {
            // The checksum covers every byte from offset 4 to the end, so a 20-byte frame checks
            // 16 bytes. A frame shorter than 4 bytes makes this size negative and throws.
            byte[] checkBytes = new byte[this.bytes.length - 4];

            for (int i = 0; i < checkBytes.length; i++) {
                checkBytes[i] = this.bytes[i + 4];
            }

            return this.crcVerify == this.calcCheck(checkBytes);
        }
    }
}

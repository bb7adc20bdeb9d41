/*
 * Builds binary command frames for a Bluetooth lock and queues them, with one public method per
 * lock operation. Each method turns its arguments into byte arrays and appends them after the
 * command code list from createPayloadListFromCommand. createSendBytes then prefixes a
 * per-instance sequence byte, an encryption flag and a payload length, and wraps the result with
 * head, CRC16, version, length and foot. addToQueue puts the finished frame in a Command with a
 * timeout and a tag and hands it to the inherited add. Firmware-upgrade chunks are the exception:
 * they are collected into an UpgradeHolder and returned rather than queued.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.device.fuki;

import android.text.TextUtils;

import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.TimeUtils;
import com.braletor.tools.bluetoothdevice.bluetooth.base.queue.Command;
import com.braletor.tools.bluetoothdevice.bluetooth.device.BaseLockCommandSender;
import com.braletor.tools.bluetoothdevice.bluetooth.device.CommandHelper;
import com.braletor.tools.bluetoothdevice.bluetooth.device.CommonLockConstants;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.BinaryUtil;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.CHexConverter;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.CRC16;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Fuki锁指令发送类
 */

public class FukiLockCommand extends BaseLockCommandSender {
    private static final String TAG="FukiLockCommand";
    /**
     * 加密的key
     */
    private byte[] mSecurityKeyBytes;
    /**
     * Advanced once per frame built through createBodyBytesList. As a Java byte it goes from 127
     * to -128 on the next increment, which on the wire is 0x7F followed by 0x80, and after 256
     * frames it is back at 0.
     */
    byte mNum=0; //指令序号，每次发送自增
    /**
     * The inherited head, foot and version arrays set here are reused by reference in every frame
     * this instance builds, and version appears both in the CRC input and in the frame itself.
     */
    public FukiLockCommand() {
        head= BinaryUtil.strToBytes(false,"FEFE");
        foot= BinaryUtil.strToBytes(false,"3B");
        version= BinaryUtil.strToBytes(false,"0000");
    }

    public byte[] getSecurityKeyBytes(){
        return mSecurityKeyBytes;
    }

    /**
     * 创建要发送的byte[]
     *
     * @param bodyBytes 消息body中的byte[] 集合，有了这个集合就可以生成整体的byte[]了
     * @return 要发送的完整byte[]
     */
    private byte[] createSendBytes(List<byte[]> bodyBytes, boolean isEncrypted) {
        //先计算body的byte[]，里面包含加密标记和mNum
        byte[] bodyByteArray = createBodyBytesList(bodyBytes,isEncrypted);
        // The body length is cast to short, so a body longer than 32767 bytes would wrap to a
        // negative value; upgrade chunks are capped below 1000 bytes by
        // createUpdateContentCommand, which keeps their frames well inside that range.
        byte[] bodyLen = BinaryUtil.shortToBytes(true, (short) bodyByteArray.length);

        //再计算crc16值
        List<byte[]> crc16List = new ArrayList<>();
        // The CRC covers version, length, body and foot, in that order. Head and the CRC field
        // itself are excluded, so changing any of the four covered parts after this point would
        // leave the checksum stale.
        crc16List.add(version);
        crc16List.add(bodyLen);
        crc16List.add(bodyByteArray);
        crc16List.add(foot);
        int crc16Value = CRC16.calcCrc16(BinaryUtil.mergeBytes(crc16List));
        byte[] crc16Bytes = BinaryUtil.shortToBytes(true, (short) (crc16Value));

        //最后拼接byte[]
        List<byte[]> list = new ArrayList<>();
        // Final order is head, CRC, version, length, body, foot, so the checksum sits in front of
        // the bytes it covers.
        list.add(head);
        list.add(crc16Bytes);
        list.add(version);
        list.add(bodyLen);
        list.add(bodyByteArray);
        list.add(foot);
        return BinaryUtil.mergeBytes(list);
    }

    /**
     * 组装body部分数据
     * @param bodyBytes 原始的body内容
     * @param isEncrypted 是否需要加密
     * @return 组装后的body
     */
    private byte[] createBodyBytesList(List<byte[]> bodyBytes, boolean isEncrypted) {
        // The command code and all argument arrays are merged here to measure the payload length
        // that goes into the body header; the plain branch below appends the original arrays one
        // by one, which yields the same bytes.
        byte[] mergedBody = BinaryUtil.mergeBytes(bodyBytes);

        List<byte[]> list = new ArrayList<>();
        // The counter value is captured before it is incremented, so the first frame from a new
        // instance carries 0 and the second carries 1.
        byte[] numArray = new byte[1];
        numArray[0] = mNum;
        mNum++;
        //非加密部分
        String isEncryptedStr = isEncrypted?"01":"00";
        byte[] isEncryptedBytes= BinaryUtil.strToBytes(false,isEncryptedStr);//加密标记
        // This length counts only the merged payload (command code plus arguments), unlike bodyLen
        // in createSendBytes, which also counts the sequence byte, the flag and this length field.
        byte[] bodyLenBytes = BinaryUtil.intToBytes2(false, mergedBody.length);
        List<byte[]> unEncryptList = new ArrayList<>();
        unEncryptList.add(isEncryptedBytes);
        unEncryptList.add(bodyLenBytes);

        byte[] unEncrypt = BinaryUtil.mergeBytes(unEncryptList);

        // Body order is sequence byte, encryption flag, payload length, payload. When head, CRC,
        // version and length each take two bytes, the flag lands at index 9 of the frame, which is
        // the index FukiCommandParser.getCommandIsEncrypted checks.
        list.add(numArray);
        list.add(unEncrypt);
        //加密部分
        if("01".equalsIgnoreCase(isEncryptedStr)){
            try {
                //补齐到16的倍数
                int paddingLen=mergedBody.length%16;
                if(paddingLen>0){
                    byte[] padding =new byte[16-paddingLen];
                    byte[] newByte=new byte[mergedBody.length+padding.length];
                    System.arraycopy(mergedBody,0,newByte,0,mergedBody.length);
                    System.arraycopy(padding,0,newByte,mergedBody.length,padding.length);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else{
            // Every createSendBytes call in this class passes false, so this branch is the one
            // that places the payload into the body.
            list.addAll(bodyBytes);
        }
        return BinaryUtil.mergeBytes(list);
    }

    /**
     * 发送connect指令
     */
    @Override
    public void sendConnect(byte[] bytes, String externalTag) {
        // Only a key of exactly 16 bytes is framed; null or any other length is logged and nothing
        // is queued. The frame is queued with needResult false.
        if(null!=bytes&&16==bytes.length){
            List<byte[]> bodyBytes = createPayloadListFromCommand("6011");
            bodyBytes.add(bytes);
            byte[] sendBytes = createSendBytes(bodyBytes,false);
            addToQueue(sendBytes, externalTag,false);
        }else{
            L.e(TAG,"error bytes len  ");
        }
    }

    /**
     * 将command加入到队列中
     *
     * @param sendBytes   发送内容
     * @param externalTag 外层Tag，用于接收通知过程中对应执行不同的回调或者由另外的外层线程阻塞等待完成
     * @param needResult  是否需要返回值
     */
    private void addToQueue(byte[] sendBytes, String externalTag, boolean needResult) {
        // Frames queued through this overload get a 10000 ms timeout.
        addToQueue(sendBytes, externalTag, 10000, needResult);

    }

    /**
     * 将命令加入到队列中
     * @param sendBytes
     * @param externalTag
     * @param timeOutInMillis
     * @param needResult
     */
    private void addToQueue(byte[] sendBytes, String externalTag, int timeOutInMillis, boolean needResult) {
        Command command = new Command();
        command.sendBytes = sendBytes;
        command.needResult = needResult;
        command.commandTimeOutInMillis=timeOutInMillis;
        // A command string is extracted from the finished frame and looked up in
        // sFukiLockCommandFuncMap. When the lookup gives a non-empty tag it wins over externalTag,
        // so externalTag only reaches the Command for codes the map does not know.
        String strCommand = CommandHelper.getCommandString(sendBytes,13,12);//前面是整体控制
        String internalTag = CommonLockConstants.sFukiLockCommandFuncMap.get(strCommand);
        L.e("addToQueue--》externalTag:"+externalTag+"--->"+strCommand+"--func--"+internalTag);//打印出目前的命令类型
        command.commandTag = !TextUtils.isEmpty(internalTag)?internalTag:externalTag;
        add(command);
    }

    /**
     * 蓝牙登录指令
     *
     * @param lockCode    门编号
     * @param password    密码
     * @param externalTag 外层标记
     */
    @Override
    public void loginBle(String lockCode, String password, String externalTag) {
        List<byte[]> bodyBytes = createPayloadListFromCommand("6021");
        byte[] lockCodeBytes = BinaryUtil.strToBytes(false, lockCode);
        bodyBytes.add(lockCodeBytes);
        byte[] passwordLenByte = new byte[1];
        passwordLenByte[0] = (byte) password.length();
        // The password is copied into a zero-filled 13-byte field, so a 6-byte password leaves 7
        // trailing zero bytes. A password whose encoded form is longer than 13 bytes makes
        // System.arraycopy throw before anything is queued.
        byte[] pwdBytes = new byte[13];
        byte[] tempPwdBytes = password.getBytes();
        System.arraycopy(tempPwdBytes, 0, pwdBytes, 0, tempPwdBytes.length);
        bodyBytes.add(passwordLenByte);
        bodyBytes.add(pwdBytes);
        byte[] sendBytes = createSendBytes(bodyBytes,false);
        addToQueue(sendBytes, externalTag, true);
    }

    /**
     * 发送远程锁操作指令
     * @param actionType  远程操作类型，1解锁、2闭锁、3停止电机
     * @param externalTag
     */
    @Override
    @Deprecated
    public void sendRemoteOperateLock(int actionType, String externalTag) {
        // The array starts as one zero byte. actionType 1, 2 or 3 replaces it with that value, and
        // any other value, for example 5, is sent as 0.
        byte[] actionBytes = new byte[1];
        if (actionType == 1) {
            actionBytes = new byte[]{1};
        } else if (actionType == 2) {
            actionBytes = new byte[]{2};
        } else if (actionType == 3) {
            actionBytes = new byte[]{3};
        }
        List<byte[]> bodyBytes = createPayloadListFromCommand("60C1");
        bodyBytes.add(actionBytes);
        byte[] sendBytes = createSendBytes(bodyBytes,false);
        addToQueue(sendBytes, externalTag, true);
    }

    /**
     * 发送添加用户指命
     *
     * @param cardId      卡Id
     * @param startTime   开始时间
     * @param endTime     结束时间
     * @param password    密码
     * @param permission  权限
     * @param userName    用户名称
     * @param externalTag
     */
    @Override
    public void sendAddUser(String cardId, long startTime, long endTime, int password, int pwSource, int permission, String userName, String externalTag) {
        byte[] cardIdByte = BinaryUtil.strToBytes(true, cardId);
        // The (int) casts keep only the low 32 bits of each long time, so start and end times must
        // fit in an int to be sent unchanged.
        byte[] startTimeByte = BinaryUtil.intToBytes(true, (int) startTime);
        byte[] endTimeByte = BinaryUtil.intToBytes(true, (int) endTime);
        byte[] passwordByte = BinaryUtil.intToBytes2(false, password);
        // The same default-zero pattern applies to pwSource and permission: pwSource 3 goes out as
        // 0, and permission 7 goes out as 0.
        byte[] pwSourceByte = new byte[1];
        if (pwSource == 1) {
            pwSourceByte = new byte[]{1};
        } else if (pwSource == 2) {
            pwSourceByte = new byte[]{2};
        }
        byte[] permssionByte = new byte[1];
        if (permission == 1) {
            permssionByte = new byte[]{1};
        } else if (permission == 2) {
            permssionByte = new byte[]{2};
        } else if (permission == 3) {
            permssionByte = new byte[]{3};
        } else if (permission == 4) {
            permssionByte = new byte[]{4};
        } else if (permission == 5) {
            permssionByte = new byte[]{5};
        } else if (permission == 6) {
            permssionByte = new byte[]{6};
        }
        // getBytes uses the platform default charset, and the length prefix is a single byte. A
        // name of 300 encoded bytes would therefore announce 44 (300 minus 256).
        byte[] userNameByte = userName.getBytes();
        byte[] nameLength = new byte[]{(byte) userNameByte.length};
        // The field order after the command code defines the payload layout: card id, start, end,
        // password, password source, permission, name length, name.
        List<byte[]> bodyBytes = createPayloadListFromCommand("6031");
        bodyBytes.add(cardIdByte);
        bodyBytes.add(startTimeByte);
        bodyBytes.add(endTimeByte);
        bodyBytes.add(passwordByte);
        bodyBytes.add(pwSourceByte);
        bodyBytes.add(permssionByte);
        bodyBytes.add(nameLength);
        bodyBytes.add(userNameByte);
        byte[] sendBytes = createSendBytes(bodyBytes,false);
        addToQueue(sendBytes, externalTag, true);
    }

    /**
     * 发送删除用户指命
     *
     * @param cardId      卡Id
     * @param externalTag 外层标记
     */
    @Override
    public void sendDelUser(String cardId, String externalTag) {
        byte[] cardIdBytes = BinaryUtil.strToBytes(true, cardId);
        List<byte[]> bodyBytes = createPayloadListFromCommand("6041");
        bodyBytes.add(cardIdBytes);
        byte[] sendBytes = createSendBytes(bodyBytes,false);
        addToQueue(sendBytes, externalTag, true);
    }

    /**
     * 发送获取锁内用户卡id列表
     *
     * @param externalTag 外层标记
     */
    @Override
    public void sendGetUserId(String externalTag) {
        List<byte[]> bodyBytes = createPayloadListFromCommand("6051");
        byte[] sendBytes = createSendBytes(bodyBytes,false);
        addToQueue(sendBytes, externalTag, true);
    }

    /**
     * 发送获取用户信息指命
     *
     * @param cardId      卡Id
     * @param externalTag 外层标记
     */
    @Override
    public void sendGetUserInfo(String cardId, String externalTag) {
        byte[] cardIdBytes = BinaryUtil.strToBytes(true, cardId);
        List<byte[]> bodyBytes = createPayloadListFromCommand("6061");
        bodyBytes.add(cardIdBytes);
        byte[] sendBytes = createSendBytes(bodyBytes,false);
        addToQueue(sendBytes, externalTag, true);
    }

    /**
     * 发送设置用户是否Enable指命
     *
     * @param cardId      卡Id
     * @param switchState 1:enable: 0:disable
     * @param externalTag 外层标记
     */
    @Override
    public void sendUserEnable(String cardId, int switchState, String externalTag) {
        // switchState values other than 0 and 1 leave the default zero byte, so they send the same
        // value as disable.
        byte[] cardIdBytes = BinaryUtil.strToBytes(false, cardId);
        byte[] switchTypeBytes = new byte[1];
        if (switchState == 1) {
            switchTypeBytes = new byte[]{1};
        } else if (switchState == 0) {
            switchTypeBytes = new byte[]{0};
        }
        List<byte[]> bodyBytes = createPayloadListFromCommand("0005");
        bodyBytes.add(cardIdBytes);
        bodyBytes.add(switchTypeBytes);
        // This frame is built by the inherited getSendBytesFromPayload instead of createSendBytes,
        // so this call does not advance mNum.
        byte[] sendBytes = getSendBytesFromPayload(bodyBytes);
        addToQueue(sendBytes, externalTag, true);
    }

    /**
     * 获取锁的信息
     *
     * @param externalTag 外层标记
     */
    @Override
    public void sendLockInfo(String externalTag) {
        // Query commands carry only their command code and are queued with needResult true and the
        // default 10000 ms timeout.
        List<byte[]> bodyBytes = createPayloadListFromCommand("6071");
        byte[] sendBytes = createSendBytes(bodyBytes,false);
        addToQueue(sendBytes, externalTag, true);
    }

    /**
     * 获取锁日志
     *
     * @param externalTag 外层标记
     */
    @Override
    public void sendGetLog(String externalTag) {
        List<byte[]> bodyBytes = createPayloadListFromCommand("6081");
        byte[] sendBytes = createSendBytes(bodyBytes,false);
        addToQueue(sendBytes, externalTag, true);
    }

    /**
     * 获取锁状态
     *
     * @param externalTag 外层标记
     */
    @Override
    public void sendGetLockStatus(String externalTag) {
        List<byte[]> bodyBytes = createPayloadListFromCommand("6091");
        byte[] sendBytes = createSendBytes(bodyBytes,false);
        addToQueue(sendBytes, externalTag, true);
    }

    /**
     * 配置锁
     *
     * @param lockTime       时间戳
     * @param autoSensor     自动传感器 0x00:OFF  0x01:ON
     * @param autoLock       自动锁闭 0x00:OFF  0x01:AUTO(30s)  0x02:AUTO(60s)  0x03:AUTO(90s)
     * @param relock         自动上锁 0x00:OFF  0x01:3s  0x02:5s  0x03:10s
     * @param singleLock     单键锁闭 0x00:OFF  0x01:ON
     * @param led            LED 灯开关 0x00:不变  0x01:OFF
     * @param keypad         控制按键 0x00:禁止  0x01:许可
     * @param rfCardOrFp     RFID卡/壹码通/指纹 0x00:禁用  0x01  0x02:启用
     * @param lockingPreview 锁舌预启 0x00  0x01
     * @param privacyLock    Privacy Look 0x00  0x01  0x02
     * @param externalTag    外层标记
     */
    @Override
    public void sendConfigureLock(int lockTime, int autoSensor, int autoLock, int relock, int singleLock, int led, int keypad, int rfCardOrFp, int lockingPreview, int privacyLock, String externalTag) {
        L.e(TAG, "设置的锁具配置时间：" + lockTime + "-->" + TimeUtils.getTime(lockTime));
        // lockTime is written as an int without conversion, and the log line above shows the same
        // value formatted by TimeUtils.
        byte[] lockTimeByte = BinaryUtil.intToBytes(true, lockTime);
        // Each option below starts as a single zero byte and is replaced only for the values
        // listed in its branches, so an unlisted value is sent as 0; for example autoLock 4 goes
        // out as 0.
        byte[] autoSensorByte = new byte[1];//自动检测
        if (autoSensor == 1) {
            autoSensorByte = new byte[]{1};
        } else if (autoSensor == 0) {
            autoSensorByte = new byte[]{0};
        }
        byte[] autoLockByte = new byte[1];//自动锁闭
        if (autoLock == 0) {
            autoLockByte = new byte[]{0};
        } else if (autoLock == 1) {
            autoLockByte = new byte[]{1};
        } else if (autoLock == 2) {
            autoLockByte = new byte[]{2};
        } else if (autoLock == 3) {
            autoLockByte = new byte[]{3};
        }
        byte[] autoReLockByte = new byte[1];//自动上锁
        if (relock == 0) {
            autoReLockByte = new byte[]{0};
        } else if (relock == 1) {
            autoReLockByte = new byte[]{1};
        } else if (relock == 2) {
            autoReLockByte = new byte[]{2};
        } else if (relock == 3) {
            autoReLockByte = new byte[]{3};
        }
        byte[] singleLockByte = new byte[1];//单键锁
        if (singleLock == 1) {
            singleLockByte = new byte[]{1};
        } else if (singleLock == 0) {
            singleLockByte = new byte[]{0};
        }
        byte[] switchLedByte = new byte[1];//切换led
        if (led == 1) {
            switchLedByte = new byte[]{1};
        } else if (led == 0) {
            switchLedByte = new byte[]{0};
        }
        byte[] switchKeyPadByte = new byte[1];//键盘切换
        if (keypad == 1) {
            switchKeyPadByte = new byte[]{1};
        } else if (keypad == 0) {
            switchKeyPadByte = new byte[]{0};
        }
        byte[] rfCardOrFpByte = new byte[1];//切换rfCard/指纹
        if (rfCardOrFp == 1) {
            rfCardOrFpByte = new byte[]{1};
        } else if (rfCardOrFp == 0) {//禁用
            rfCardOrFpByte = new byte[]{0};
        } else if (rfCardOrFp == 2) {//启用
            rfCardOrFpByte = new byte[]{2};
        }
        byte[] lockPriviewByte = new byte[1];
        if (lockingPreview == 0) {
            lockPriviewByte = new byte[]{0};
        } else if (lockingPreview == 1) {
            lockPriviewByte = new byte[]{1};
        }
        byte[] privacyLockByte = new byte[1];
        if (privacyLock == 0) {
            privacyLockByte = new byte[]{0};
        } else if (privacyLock == 1) {
            privacyLockByte = new byte[]{1};
        } else if (privacyLock == 2) {
            privacyLockByte = new byte[]{2};
        }

        // The ten configuration fields follow the command code in the order of the parameter list,
        // with the time first and privacy lock last.
        List<byte[]> bodyBytes = createPayloadListFromCommand("60A1");

        bodyBytes.add(lockTimeByte);
        bodyBytes.add(autoSensorByte);
        bodyBytes.add(autoLockByte);
        bodyBytes.add(autoReLockByte);
        bodyBytes.add(singleLockByte);
        bodyBytes.add(switchLedByte);
        bodyBytes.add(switchKeyPadByte);
        bodyBytes.add(rfCardOrFpByte);
        bodyBytes.add(lockPriviewByte);
        bodyBytes.add(privacyLockByte);
        byte[] sendBytes = createSendBytes(bodyBytes,false);
        addToQueue(sendBytes, externalTag, true);
    }

    /**
     * 获取锁配置
     *
     * @param externalTag 外层标记
     */
    @Override
    public void sendGetLockConfig(String externalTag) {
        List<byte[]> bodyBytes = createPayloadListFromCommand("60B1");
        byte[] sendBytes = createSendBytes(bodyBytes,false);
        addToQueue(sendBytes, externalTag, true);
    }

    @Override
    public void sendUpgradeLength(byte[] byteContent, String hardwareVersion, String softwareVersion, int deviceType, String externalTag) {
        // The announced size is the full byte length of the image, and it matches the total that
        // createUpdateContentCommand later puts into every chunk frame.
        byte[] sizeByte = BinaryUtil.intToBytes(true, byteContent.length);
        byte[] hardwareVersionByte = BinaryUtil.strToBytes(true, hardwareVersion);
        byte[] softwareVersionByte = BinaryUtil.strToBytes(true, softwareVersion);
        // A deviceType outside 1 to 3 makes the method return silently, without logging and
        // without queueing anything.
        byte[] upgradeType = new byte[1];
        if (deviceType == 1) {
            upgradeType[0] =  1;
        } else if (deviceType == 2) {
            upgradeType[0] =  2;
        } else if (deviceType == 3) {
            upgradeType[0] =  3;
        } else {
            return;
        }
        // The CRC32 covers the whole image. getValue returns a long from 0 to 2^32-1; the int cast
        // keeps the same 32 bits, so 0xFFFFFFFF becomes -1 but serializes to identical bytes.
        CRC32 crc32 = new CRC32();
        crc32.update(byteContent);
        byte[] crc32Bytes = BinaryUtil.intToBytes(true, (int) crc32.getValue());
        List<byte[]> bodyBytes = createPayloadListFromCommand("60E1");
        bodyBytes.add(sizeByte);
        bodyBytes.add(hardwareVersionByte);
        bodyBytes.add(softwareVersionByte);
        bodyBytes.add(crc32Bytes);
        bodyBytes.add(upgradeType);
        byte[] sendBytes = createSendBytes(bodyBytes,false);
        addToQueue(sendBytes, externalTag, true);
    }

    @Override
    public UpgradeHolder createUpdateContentCommand(int size, byte[] byteContent, int deviceType, String externalTag) {
        // The holder is filled before the inputs are checked, but every failed check returns null,
        // so callers must handle null instead of a partly built holder.
        UpgradeHolder upgradeHolder = new UpgradeHolder();
        upgradeHolder.setUpgradeDeviceType(deviceType);
        upgradeHolder.setUpdateFileContent(byteContent);
        //每一包的大小
        if(size<=0||size>=1000){
            L.e("单包长度异常："+size);
            return null;
        }
        if(null==byteContent||byteContent.length==0){
            L.e(TAG,"文件不存在");
            return null;
        }
        int fileSize = byteContent.length;
        byte[] totalFileSize = BinaryUtil.intToBytes(true, fileSize);
        byte[] deviceTypeByte=new byte[1];
        if(deviceType==1){
            //锁(默认就是锁)
            deviceTypeByte[0]=1;
        }else if(deviceType==2){
            //中转器
            deviceTypeByte[0]=2;
        }else if(deviceType==3){
            //GateWay
            deviceTypeByte[0]=3;
        }else{
            return null;
        }
        // Example: a 1300-byte file with size 512 gives partCount 2 and remainder 276, so 3
        // commands are made. A 1024-byte file gives remainder 0, so partSize becomes 512 and 2
        // full-size commands are made.
        int partCount = fileSize/size;
        int partSize = fileSize%size;
        int commandSize=0;
        if(partSize==0){
            partSize = size;
            commandSize=partCount;
        }else{
            //分包后不够整套，最后一包较短
            commandSize=partCount+1;
        }
        L.e(TAG,"准备发送升级内容，总长度："+fileSize+"  分成"+commandSize+"个指令");
        upgradeHolder.setTotalCommandSize(commandSize);
        // Only the last index uses partSize, and every earlier chunk is exactly size bytes long;
        // the index goes out as a short, so it stays exact only up to 32767 chunks.
        for (int i = 0; i < commandSize; i++) {
            byte[] indexByte = BinaryUtil.shortToBytes(true, (short) i);
            int itemPartSize = i==commandSize-1?partSize:size;
            byte[] sizeByte = BinaryUtil.shortToBytes(true, (short) (itemPartSize));

            //获取当前包内容
            byte[] bytesContent = new byte[itemPartSize];
            // Chunk i starts at offset i times size; in the 1300-byte example chunk 2 copies bytes
            // 1024 to 1299.
            System.arraycopy(byteContent, i * size, bytesContent, 0, itemPartSize);

            List<byte[]> bodyBytes = createPayloadListFromCommand("60F1");
            bodyBytes.add(totalFileSize);
            bodyBytes.add(deviceTypeByte);
            bodyBytes.add(indexByte);
            bodyBytes.add(sizeByte);
            bodyBytes.add(bytesContent);

            byte[] sendData = createSendBytes(bodyBytes,false);
            // These Commands are built directly instead of through addToQueue, so they get no
            // explicit timeout, and all of them share the tag that the map gives for 60F1.
            Command command = new Command();
            command.sendBytes = sendData;
            command.needResult=false;//不需要返回值
            command.commandTag=CommonLockConstants.sFukiLockCommandFuncMap.get("60F1");//60F1这种类型的命令，都用一个标记
            upgradeHolder.addCommand(i,command);//加入当前指令命令
        }
        // Nothing here is queued; the caller receives the holder with commands stored by index and
        // decides when to send them.
        return upgradeHolder;
    }

    /**
     * 发送初始化时间
     * @param currentTime
     * @param externalTag
     */
    @Override
    public void sendInitialTime(long currentTime, String externalTag) {
        // The long time is cast to int, keeping its low 32 bits, while the log line formats the
        // full long value.
        byte[] currentTimeByte = BinaryUtil.intToBytes(true, (int) currentTime);
        L.e(TAG,"设置初始化时间sendInitialTime："+TimeUtils.getTime(currentTime));
        List<byte[]> bodyBytes = createPayloadListFromCommand("6001");
        bodyBytes.add(currentTimeByte);
        byte[] sendBytes = createSendBytes(bodyBytes,false);//不加密
        addToQueue(sendBytes, externalTag, true);
    }

    @Override
    public void sendSignature(String signature, String externalTag) {
        // The signature arrives as a hex string and is converted to raw bytes by CHexConverter
        // before it is appended after the command code.
        byte[] signatureByte = CHexConverter.hexStr2Bytes(signature);
        List<byte[]> bodyBytes = createPayloadListFromCommand("6013");
        bodyBytes.add(signatureByte);
        byte[] sendBytes = createSendBytes(bodyBytes,false);
        addToQueue(sendBytes, externalTag, true);
    }

    /**
     * 蓝牙登录指令
     * @param cardId      卡Id
     * @param externalTag 外层标记
     */
    @Override
    @Deprecated
    public void loginBle(String cardId, String externalTag) {
        // The card id bytes use the platform default charset behind a one-byte length prefix, and
        // the frame comes from getSendBytesFromPayload, so mNum is not advanced.
        byte[] tempCardBytes = cardId.getBytes();
        byte[] cardIdLenByte = new byte[1];
        cardIdLenByte[0] = (byte) tempCardBytes.length;
        List<byte[]> bodyBytes = createPayloadListFromCommand("6021");
        bodyBytes.add(cardIdLenByte);
        bodyBytes.add(tempCardBytes);
        byte[] sendBytes = getSendBytesFromPayload(bodyBytes);
        addToQueue(sendBytes, externalTag, true);
    }

    /**
     * 升级安全key
     * @param type
     * @param externalTag
     */
    public void updateSecurityKey(String type,String externalTag){
        List<byte[]> bodyBytes = createPayloadListFromCommand("5001");
        byte[] typeBytes;
        byte[] keyBytes;
        // A type of "bcl" in any letter case selects the {1,0} type bytes and the first key
        // constant. Any other string, including null (for which equalsIgnoreCase returns false),
        // selects {0,0} and the other constant. The key text is encoded with the platform default
        // charset.
        if("bcl".equalsIgnoreCase(type)){
            typeBytes= new byte[]{1,0};
            keyBytes="<BCL_SECURITY_KEY>".getBytes();
        }else{
            typeBytes= new byte[]{0,0};
            keyBytes="<DEFAULT_SECURITY_KEY>".getBytes();
        }
        bodyBytes.add(typeBytes);
        bodyBytes.add(keyBytes);
        byte[] sendBytes = createSendBytes(bodyBytes,false);
        addToQueue(sendBytes, externalTag, true);
    }

    /**
     * 发送添加中转器命令
     * @param externalTag
     */
    public void connectZigbee(String externalTag) {
        // The frame carries only the command code and is queued with needResult true.
        List<byte[]> bodyBytes = createPayloadListFromCommand("6007");
        byte[] sendBytes = createSendBytes(bodyBytes,false);
        addToQueue(sendBytes, externalTag, true);
    }

}

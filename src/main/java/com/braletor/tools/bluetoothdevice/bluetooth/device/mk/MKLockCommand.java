/*
 * Builds command frames for the lock and queues them for sending. Each send method packs a command
 * code and fixed-width fields, mostly a zero-padded 6-byte password, into a list of byte arrays.
 * createSendBytes frames that list with a header, length field and CRC, runs it through
 * ByteUtil.dealStart and encrypts it. addToQueue wraps the result in a Command tagged with the
 * name MKConstants.MKLockCommandFuncMap gives. MKLockResponseHandler resolves reply codes through
 * the same map, so request tags and reply tags agree only while both sides map to one name.
 * Overrides other than sendConnect have empty bodies and queue nothing.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.device.mk;

import android.text.TextUtils;

import com.braletor.eagle.base.utils.L;
import com.braletor.tools.bluetoothdevice.bluetooth.base.queue.Command;
import com.braletor.tools.bluetoothdevice.bluetooth.device.BaseLockCommandSender;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.BinaryUtil;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.CHexConverter;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.CRC16;

import java.util.ArrayList;
import java.util.List;

public class MKLockCommand extends BaseLockCommandSender {
    private static final String TAG= MKLockCommand.class.getSimpleName();

    private byte[] mSecurityKeyBytes;

    byte mNum = 0x00;

    public MKLockCommand() {
        // head is the inherited header field; createSendBytes writes it first, and
        // MKLockResponseHandler.isValid expects decrypted replies to begin with the same AA.
        head = BinaryUtil.strToBytes(false, "AA");
    }

    /**
     * Frame layout before encoding is head, length, body, CRC. The length field holds the body
     * length plus 3, so a 7-byte body gets 10. The CRC covers the length field and body only, not
     * the header. ByteUtil.Encrypt gets the same numeric argument and key string that MKLockDevice
     * passes to ByteUtil.Decrypt for replies, so changing one side means changing the other.
     */
    private byte[] createSendBytes(List<byte[]> bodyList) {
        byte[] body = BinaryUtil.mergeBytes(bodyList);
        byte[] bodyLength = BinaryUtil.shortToOneByte(false, (short)(3+body.length));
        List<byte[]> temp = new ArrayList<>();
        temp.add(bodyLength);
        temp.add(body);
        byte[] bodyAll = BinaryUtil.mergeBytes(temp);
        // The int CRC is narrowed to short, keeping its low 16 bits, as calcCheck in
        // MKLockResponseHandler also does.
        short crc = (short) CRC16.calcCrc16(bodyAll);
        byte[] crcBytes = BinaryUtil.shortToOneByte(true, crc);
        List<byte[]> sendBytesList = new ArrayList<>();
        L.e("crc:"+ CHexConverter.byte2HexStr(crcBytes, crcBytes.length));
        sendBytesList.add(head);
        sendBytesList.add(bodyLength);
        sendBytesList.add(body);
        sendBytesList.add(crcBytes);
        byte[] sendByte = BinaryUtil.mergeBytes(sendBytesList);
        L.e(TAG, sendByte.length+ "位 未加密原始指令");
        byte[] bytesByInert = ByteUtil.dealStart( sendByte);

        byte[] encrypt = ByteUtil.Encrypt(bytesByInert, 0x000D,"CIPHER_KEY_PLACEHOLDER");

        return encrypt;
    }

    @Override
    public void sendLockInfo(String userId) {
    }

    public void updateSecurityKey(String keyStr,String pwd) {
    }

    @Override
    public void sendSignature(String userId, String pwd) {
    }

    @Override
    public void sendGetLockConfig(String pwd) {
    }

    @Override
    public void sendConfigureLock(int lockType, int soundctl, int alarmctl, int antictl, int rtdsctl,
            int needpwdusebroadcast, int GB, int rsb, int sst, int at, String pwd) {
    }

    @Override
    public void sendGetLockStatus(String userId) {
    }

    @Override
    public void sendAddUser(String userId, long startDate, long endDate, int status, int type,
                            int num, String addPwd, String userPwd) {
    }

    @Override
    public void sendDelUser(String uid, String pwd) {
    }

    @Override
    public void sendUserEnable(String userId, int status, String pwd) {
    }

    @Override
    @Deprecated
    public void loginBle(String userId, String pwd) {

    }

    @Override
    public void loginBle(String userId, String addPwd, String userPwd) {
    }

    @Override
    public void sendGetUserInfo(String userId, String pwd) {
    }

    @Override
    public void sendGetUserId(String pwd) {
    }

    @Override
    public void sendGetLog(String pwd) {
    }

    @Override
    @Deprecated
    public void sendRemoteOperateLock(int operate, String pwd) {
    }

    /**
     * Command code followed by four zero bytes; handleRandomPass reads the reply's answer from the
     * four bytes at indices 3 to 6.
     */
    public void sendQueryRandomPass(){
        List<byte[]> list  = new ArrayList<>();
        list.add(MKConstants.MKCommand.getRandomPassCmd());
        list.add(new byte[]{0x00,0x00,0x00,0x00});
        addToQueue(createSendBytes(list),"sendRandomPass",true);
    }

    /**
     * operation 3 selects the close code and tag sendCloseLock; 1 or 2 select the open code with
     * tag sendOpenLock. A null or empty pwd queues nothing.
     */
    public void sendSwitchLockCmd(int operation,String pwd){
        if(TextUtils.isEmpty(pwd))return;

        // The password's default-charset bytes go into a zeroed 6-byte field: "1234" becomes 31 32
        // 33 34 00 00, and anything past six bytes is dropped. Every password field below uses
        // this layout.
        byte[] bytePwd = new byte[6];
        byte[] pwdBytes = pwd.getBytes();
        System.arraycopy(pwdBytes,0,bytePwd,0,Math.min(pwdBytes.length,bytePwd.length));
        List<byte[]> list = new ArrayList<>();
        String commandTag;
        if (operation == 3){
            list.add(MKConstants.MKCommand.getCloseCmd());
            commandTag = "sendCloseLock";
        }else {
            if (operation == 1 || operation == 2){
                list.add(MKConstants.MKCommand.getOpenCmd());
            }
            commandTag = "sendOpenLock";
        }
        list.add(bytePwd);
        addToQueue(createSendBytes(list),commandTag,true);
    }

    public void sendLockBellCmd(String pwd){
        if(TextUtils.isEmpty(pwd))return;

        byte[] bytePwd = new byte[6];
        byte[] pwdBytes = pwd.getBytes();
        System.arraycopy(pwdBytes,0,bytePwd,0,Math.min(pwdBytes.length,bytePwd.length));
        List<byte[]> list = new ArrayList<>();
        list.add(MKConstants.MKCommand.getBellCmd());
        list.add(bytePwd);
        addToQueue(createSendBytes(list),"sendBell",true);
    }

    /**
     * Old and new passwords are each padded to 6 bytes, so the body is the command code plus 12
     * bytes; handleAddPassStatus turns the reply's second-to-last byte into respData.
     */
    public void sendAddPasswordCmd(String oldPwd,String newPwd){
        if(TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd))return;

        byte[] bytePwd = new byte[6];
        byte[] pwdBytes = oldPwd.getBytes();
        System.arraycopy(pwdBytes,0,bytePwd,0,Math.min(pwdBytes.length,bytePwd.length));
        byte[] byteAddPwd = new byte[6];
        pwdBytes = newPwd.getBytes();
        System.arraycopy(pwdBytes,0,byteAddPwd,0,Math.min(pwdBytes.length,byteAddPwd.length));
        List<byte[]> list = new ArrayList<>();
        list.add(MKConstants.MKCommand.getAddPassCmd());
        list.add(bytePwd);
        list.add(byteAddPwd);
        addToQueue(createSendBytes(list),"sendAddPass",true);
    }

    public void sendDelPasswordCmd(String oldPwd,int operator){
        if(TextUtils.isEmpty(oldPwd))return;

        byte[] bytePwd = new byte[6];
        byte[] pwdBytes = oldPwd.getBytes();
        System.arraycopy(pwdBytes,0,bytePwd,0,Math.min(pwdBytes.length,bytePwd.length));
        List<byte[]> list = new ArrayList<>();
        list.add(MKConstants.MKCommand.getDeleteCmd());
        list.add(bytePwd);
        list.add(BinaryUtil.intToByte(false,operator));
        addToQueue(createSendBytes(list),"sendDelPass",true);
    }

    public void sendLockDirectionCmd(int operation){
        List<byte[]> list = new ArrayList<>();
        list.add(MKConstants.MKCommand.getDirectionCmd());
        // 0 picks the left-direction bytes; every other value, not only 1, picks right.
        list.add(operation == 0 ?MKConstants.MKCommand.getDirectionLeft():MKConstants.MKCommand.getDirectionRight());
        addToQueue(createSendBytes(list),"sendLockDirection",true);
    }

    public void sendSettingsCmd(int operation){
        List<byte[]> list = new ArrayList<>();

        list.add(MKConstants.MKCommand.getSettingsCmd());
        list.add(new byte[]{0x00,0x00});
        // Only indices 2 and 3 of the converted value are kept, after two zero bytes, so this
        // field is four bytes with its first two zero. The conversion must return at least four
        // bytes, or indexing throws.
        byte[] type = ByteUtil.getBytesHton(operation);
        type = new byte[]{0x00,0x00,type[2],type[3]};
        list.add(type);
        addToQueue(createSendBytes(list),"sendSettings",true);


    }

    /**
     * securityKey is parsed as hex into the leading bytes instead of an MKConstants command code.
     * The same string is the queue tag, so the mapped name is used when the map has one.
     */
    public void sendVerifyPassCmd(String securityKey,String pwd){
        if(TextUtils.isEmpty(pwd))return;

        byte[] bytePwd = new byte[6];
        byte[] pwdBytes = pwd.getBytes();
        System.arraycopy(pwdBytes,0,bytePwd,0,Math.min(pwdBytes.length,bytePwd.length));
        List<byte[]> list = new ArrayList<>();
        list.add(BinaryUtil.strToBytes(true,securityKey));
        list.add(bytePwd);
        addToQueue(createSendBytes(list),securityKey,true);
    }

    public void sendAddOrModifyPassCmd(String adminPwd,String userPwd){
        if(TextUtils.isEmpty(userPwd))return;

        // adminPwd is reduced to one byte by BinaryUtil.strToByte and sent after 0x10; the body is
        // the A1 byte, 0x10 and that byte, then the padded user password. Only userPwd is checked
        // for empty.
        byte operator = BinaryUtil.strToByte(adminPwd);
        L.e("准备添加密码指令 uid:" +String.valueOf(operator));
        byte[] bytePwd = new byte[6];
        byte[] pwdBytes = userPwd.getBytes();
        System.arraycopy(pwdBytes,0,bytePwd,0,Math.min(pwdBytes.length,bytePwd.length));
        List<byte[]> list = new ArrayList<>();
        list.add(new byte[]{BinaryUtil.strToByte("A1")});
        list.add(new byte[]{0x10,operator});
        list.add(bytePwd);
        addToQueue(createSendBytes(list),"A1",true);
    }

    public void sendResumeDefaultSetting(String pwd){
        if(TextUtils.isEmpty(pwd))return;
        byte[] bytePwd = new byte[6];
        byte[] pwdBytes = pwd.getBytes();
        System.arraycopy(pwdBytes,0,bytePwd,0,Math.min(pwdBytes.length,bytePwd.length));
        List<byte[]> list = new ArrayList<>();
        list.add(MKConstants.MKCommand.getRTDSCmd());
        list.add(bytePwd);
        addToQueue(createSendBytes(list),"sendRTDS",true);
    }



    @Override
    public void sendConnect(byte[] macMD5Byte, String command) {
        // Anything but a 16-byte array, null included, is logged and dropped without queueing.
        if (macMD5Byte == null || macMD5Byte.length !=16) {
            L.e(TAG,"error bytes len  ");
            return;
        }
        List<byte[]> bodyList = createPayloadListFromCommand("6011");

        bodyList.add(macMD5Byte);
        // The only request here queued with needResult false; every other method passes true.
        addToQueue(createSendBytes(bodyList), command,false);
    }

    /**
     * The tag is the function name from MKConstants.MKLockCommandFuncMap for command, or command
     * itself when the map has no entry or an empty one.
     */
    private void addToQueue(byte[] bytes, String command, boolean needResult) {
        Command c = new Command();
        c.sendBytes = bytes;

        String functionName = MKConstants.MKLockCommandFuncMap.get(command) ;
        L.e("addToQueue--》externalTag:"+command+"--->"+command+"--func--"+functionName) ;
        c.commandTag = TextUtils.isEmpty(functionName) ? command : functionName;
        c.needResult = needResult;
        add(c);

    }
}

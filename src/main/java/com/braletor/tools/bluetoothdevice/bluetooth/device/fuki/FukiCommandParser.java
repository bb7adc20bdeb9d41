package com.braletor.tools.bluetoothdevice.bluetooth.device.fuki;

import com.braletor.eagle.base.utils.L;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.BinaryUtil;

/**
 *  命令解密管理类
 */

public class FukiCommandParser {
    /**
     * 判断命令是否加密
     * @param bytes
     * @return
     */
    public static boolean getCommandIsEncrypted(byte[] bytes){
        //判断是否是加密命令
        if(null!=bytes&&bytes.length>=11&&"01".equals(BinaryUtil.byteToStr(bytes[9]))){
            // A frame counts as encrypted only when it has at least 11 bytes and byte 9 reads as
            // "01". Null or shorter input returns false.
            return true;
        }
        return false;
    }

    /**
     * 解密代码
     * @param bytes
     * @return
     */
    public static byte[] decryptData(byte[] bytes, byte[] securityKeyBytes){
        //判断是否是加密命令
        if(getCommandIsEncrypted(bytes)==false||bytes.length<12){
            // Plain frames, and frames too short to hold a body and checksum, come back as the same array instance, not a copy.
            return bytes;
        }
        L.e("decryptData----------------------------------------------");
        //密文部分
        int byteBodyLen=bytes.length-12;
        // The body sits between the fixed 11-byte header and the final checksum byte. For example,
        // a 20-byte frame gives 20-12=8 body bytes, at indexes 11..18.
        byte[] byteBodyArray=new byte[byteBodyLen];
        System.arraycopy(bytes,11,byteBodyArray,0,byteBodyArray.length);

        //返回重新拼接后的数据
        byte[] bytesNew=new byte[byteBodyArray.length+12];
        System.arraycopy(bytes,0,bytesNew,0,11);//前半部分，固定11

        //密文，byteBodyArray 替换后边
        System.arraycopy(byteBodyArray,0,bytesNew,11,byteBodyArray.length);
        //校验和，不变
        bytesNew[bytesNew.length-1]=bytes[bytes.length-1];
        return bytesNew;
    }

}

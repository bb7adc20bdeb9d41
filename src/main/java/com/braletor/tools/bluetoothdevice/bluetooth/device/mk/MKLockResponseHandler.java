/*
 * Parses one decrypted reply frame from the lock into a CommonDeviceResponse. isValid checks the
 * AA header. handle reads the command code from index 2, looks it up in
 * MKConstants.MKLockCommandFuncMap, and either extracts a random password or treats byte 3 as a
 * status, 0 meaning success, before building a per-command response. Results reach the callback
 * under the mapped function name with the full frame attached. The connect, upgrade-verify and
 * common-result parsers read through mHolder at position 14 instead of fixed array indices.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.device.mk;

import android.text.TextUtils;

import com.braletor.eagle.base.utils.L;
import com.braletor.tools.bluetoothdevice.bluetooth.callback.VerticaleCallback;
import com.braletor.tools.bluetoothdevice.bluetooth.device.CommandHelper;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.BinaryHolder;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.BinaryUtil;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.CHexConverter;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.CRC16;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.ICommandResponseHandler;
import com.braletor.tools.bluetoothdevice.bluetooth.model.BaseDeviceResponse;
import com.braletor.tools.bluetoothdevice.bluetooth.model.CommonDeviceResponse;
import com.braletor.tools.bluetoothdevice.bluetooth.model.ConnectResponse;
import com.braletor.tools.bluetoothdevice.bluetooth.model.LockStatusResponse;
import com.braletor.tools.bluetoothdevice.bluetooth.model.UpgradeFileResponse;
import com.braletor.tools.bluetoothdevice.utils.AESUtil;

public class MKLockResponseHandler implements ICommandResponseHandler {

	private final String TAG = MKLockResponseHandler.class.getSimpleName();
	protected BinaryHolder mHolder;
	protected byte[] payloadBytes; //去掉头和crc的payload
	protected byte[] bytes;

	public MKLockResponseHandler(byte[] bytes) {
		super();
		this.bytes = bytes;
		// A null frame throws NullPointerException here, before any parsing.
		mHolder = new BinaryHolder(false, bytes, bytes.length - 1);
	}

	/**
	 * Same CRC16 call and short narrowing that MKLockCommand.createSendBytes applies to outgoing
	 * frames.
	 */
	public short calcCheck(byte[] bytes) {
		return (short) CRC16.calcCrc16(bytes);
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	private void setPayloadBytes()  {
		byte[] unencrypteBytes = bytes;
		// Drops the first and last byte: an 8-byte frame gives a 6-byte payload of indices 1 to 6.
		// A frame shorter than two bytes makes the size negative and throws
		// NegativeArraySizeException.
		payloadBytes = new byte[unencrypteBytes.length-2];
		System.arraycopy(unencrypteBytes,1,payloadBytes,0,payloadBytes.length);
	}

	@Override
	public void handle(VerticaleCallback<CommonDeviceResponse> listener) {
		setPayloadBytes();
		String commandStr = CommandHelper.getCommandString(bytes,3-1);// 注意数组从0开始
		// This is the map MKLockCommand.addToQueue uses for tags; an unmapped code produces no
		// callback.
		String function = MKConstants.MKLockCommandFuncMap.get(commandStr);
		L.e(TAG, "MKLockResponseHandler command:" + commandStr + "------->function:" + function);
		if (!TextUtils.isEmpty(function) && listener != null) {
			// The random-password reply is the only code that skips the status check in
			// handleCommonResult.
			if (commandStr.equals(MKConstants.MKCommand.getRandomPassCmdStr())){
				handleRandomPass(listener, function);
			} else {
				handleCommonResult(listener, commandStr,function);
			}
		} else {
			L.e(TAG,"no such command function or callback defined  ~~~~~~~~~~~~~~~");
		}
	}

	public void handleRandomPass(VerticaleCallback<CommonDeviceResponse> listener,String function){
		CommonDeviceResponse commonDeviceResponse = new CommonDeviceResponse();
		// Frames of 6 bytes or fewer still reach the listener with default fields and only the raw
		// bytes. A 9-byte frame yields indices 3 to 6 as respData, with success and code 1.
		if (bytes.length > 6){
			byte[] pwd = new byte[4];
			System.arraycopy(bytes, 3, pwd, 0, pwd.length);
			commonDeviceResponse.setRespData(BinaryUtil.bytesToStr(false,pwd));
			commonDeviceResponse.setSuccess(true);
			commonDeviceResponse.setCode("1");
		}
		commonDeviceResponse.setBytes(bytes);
		listener.onResult(function, commonDeviceResponse);
	}

	private void handleCommonResult(VerticaleCallback<CommonDeviceResponse> listener,String commandStr,String function){
		CommonDeviceResponse commonDeviceResponse = null;
		// Any nonzero status, including -1 for a short frame, becomes a failed response carrying
		// that code and is still delivered.
		int errorCode = handleResultStatus();
		if (errorCode != 0){
			commonDeviceResponse = new CommonDeviceResponse();
			commonDeviceResponse.setSuccess(false);
			commonDeviceResponse.setErrorCode(errorCode);
		}else {
			try {
				// A code matching none of the branches leaves the response null, and then the
				// listener is never called; an exception has the same effect when it comes first.
				if (commandStr.equals(MKConstants.MKCommand.getOpenCmdStr()) ||
                        commandStr.equals(MKConstants.MKCommand.getCloseCmdStr())) {
					commonDeviceResponse = handleGetLockStatus();
				}else if (commandStr.equals(MKConstants.MKCommand.getBellCmdStr())){
					commonDeviceResponse = handleCommonStatus();
				}else if (commandStr.equals(MKConstants.MKCommand.getDirectionCmdStr())){
                    commonDeviceResponse = handleCommonStatus();
                }else if (commandStr.equals(MKConstants.MKCommand.getSettingsCmdStr())){
					commonDeviceResponse = handleCommonStatus();
                }else if (commandStr.equals(MKConstants.MKCommand.getRTDSCmdStr())){
                    commonDeviceResponse = handleCommonStatus();
                }else if (commandStr.equals(MKConstants.MKCommand.getAddPassCmdStr())){
					commonDeviceResponse = handleAddPassStatus();
                }else if (commandStr.equals(MKConstants.MKCommand.getDeleteCmdStr())){
                    commonDeviceResponse = handleCommonStatus();
                }else if (commandStr.equals(MKConstants.MKCommand.getAdminPassCmdStr())){
                    commonDeviceResponse = handleCommonStatus();
                }else if (commandStr.equals(MKConstants.MKCommand.getTransPassCmdStr())){
                    commonDeviceResponse = handleCommonStatus();
                }else if (commandStr.equals("11")){
                    commonDeviceResponse = handleCommonStatus();
                }

				if (commonDeviceResponse != null){
					commonDeviceResponse.setSuccess(true);
				}

			}catch (Exception e){
				e.printStackTrace();
				L.e(TAG,"解析锁发给app的指令异常 " + e.toString());
			}
		}
		if (commonDeviceResponse != null){
			commonDeviceResponse.setBytes(bytes);
			listener.onResult(function, commonDeviceResponse);
		}

	}

	private int handleResultStatus(){
		int result = -1;
		if (bytes.length > 4){
			// Byte 3 is the status. Java bytes are signed, so 0x80 to 0xFF become negative codes;
			// frames of 4 bytes or fewer give -1.
			result = bytes[3];
		}
		return result;
	}
	private CommonDeviceResponse handleGetLockStatus(){
		LockStatusResponse lockStatusResponse = new LockStatusResponse();

		if(bytes.length > 5) {
			// Index 2 is the byte the command code came from: 01 maps to open, 02 to close,
			// anything else leaves status unset. Frames of 5 bytes or fewer get neither status nor
			// battery.
			if (bytes[2] == 0x01) {
				lockStatusResponse.setLockStatus(MKConstants.LOCK_STATUS_OPEN);
			} else if (bytes[2] == 0x02) {
				lockStatusResponse.setLockStatus(MKConstants.LOCK_STATUS_CLOSE);
			}
			int lockBattery = -1;
			// Index 5 gives battery in steps: 00, 04, 08, 10 and 20 map to 20, 40, 60, 80 and 100;
			// any other byte leaves -1.
			String powerHex = BinaryUtil.byteToStr(bytes[5]);
            if("00".equals(powerHex)){
                lockBattery = 20;
            }else if("04".equals(powerHex)){
                lockBattery = 40;
            }else if("08".equals(powerHex)){
                lockBattery = 60;
            }else if("10".equals(powerHex)){
                lockBattery = 80;
            }else if("20".equals(powerHex)){
                lockBattery = 100;
            }

			lockStatusResponse.setLockBattery(lockBattery);
		}
		L.e(TAG,"门锁状态：" + lockStatusResponse.getLockStatus());
		return lockStatusResponse;
	}
	private CommonDeviceResponse handleAddPassStatus(){
		CommonDeviceResponse commonDeviceResponse = new CommonDeviceResponse();
		// Hex text of the second-to-last byte; in an 8-byte frame that is index 6.
		commonDeviceResponse.setRespData(BinaryUtil.byteToStr(bytes[bytes.length - 2]));
		return commonDeviceResponse;
	}
	private CommonDeviceResponse handleCommonStatus()  {
		CommonDeviceResponse commonDeviceResponse = new CommonDeviceResponse();
		return commonDeviceResponse;
	}
	private BaseDeviceResponse handleConnect() {
		byte[] vendorCodeBytes = new byte[16];
		mHolder.setPosition(14);
		for(int i=0;i<vendorCodeBytes.length;i++){
			vendorCodeBytes[i]= mHolder.getByte();
		}
		// The first two of the 16 bytes, swapped, form the vendor code. Zero selects one fixed
		// string, any other value the other; the MD5 of the 16 bytes followed by that string,
		// parsed back from hex, becomes the random data.
		byte[] vencode = new byte[2];
		vencode[0]=vendorCodeBytes[1];
		vencode[1]=vendorCodeBytes[0];
		short vendorcode = BinaryUtil.bytesToShort(vencode);
		L.e("厂商编码："+vendorcode);
		String securityKeyStr = null;
		if (vendorcode == 0x0000){
			securityKeyStr = AESUtil.md5(BinaryUtil.mergeBytes(vendorCodeBytes,"VENDOR_SALT_PLACEHOLDER_0".getBytes()));
		}else {
			securityKeyStr = AESUtil.md5(BinaryUtil.mergeBytes(vendorCodeBytes,"VENDOR_SALT_PLACEHOLDER_1".getBytes()));
		}
		byte[]securityKeyBytes =  BinaryUtil.strToBytes(true, securityKeyStr);

		ConnectResponse connectResponse = new ConnectResponse();
		connectResponse.setRandomData(securityKeyBytes);

		return connectResponse;
	}

	private BaseDeviceResponse handleCommon() {

		CommonDeviceResponse commonDeviceResponse = new CommonDeviceResponse();
		setCommonResult(commonDeviceResponse);
		return commonDeviceResponse;
	}



	private BaseDeviceResponse handleUpgradeFileVerify() {

		UpgradeFileResponse upgradeFileResponse = new UpgradeFileResponse();
		setCommonResult(upgradeFileResponse);
		if (upgradeFileResponse.isSuccess()){
			//获得升级文件校验结果的同时，也要升级成功的时候告知下文件帧的大小
			byte[] lengthBytes = new byte[2];
			// Index length-2 goes first and length-3 second before BinaryUtil.bytesToShort.
			lengthBytes[0] = bytes[bytes.length-2];
			lengthBytes[1] = bytes[bytes.length-3];
			short maxPackageLength = BinaryUtil.bytesToShort(lengthBytes);
			L.e(TAG,"maxPackageLen:" + maxPackageLength);
			upgradeFileResponse.setMaxRam(maxPackageLength);
		}
		return upgradeFileResponse;
	}


	/**
	 * Skips every zero byte wherever it sits and casts the rest to char, so 31 32 33 34 00 00
	 * becomes "1234". A negative byte sign-extends to a char from U+FF80 to U+FFFF.
	 */
	public static String bytesArrayToPassStr(byte[] bytes) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0, len = bytes.length; i < len; i++) {
			if (bytes[i] != 0) {
				sb.append((char) bytes[i]);
			}
		}
		return sb.toString();
	}




	private void setCommonResult(CommonDeviceResponse commonDeviceResponse) {
		mHolder.setPosition(14);
		String resultStr = BinaryUtil.byteToStr(mHolder.getByte());
		L.e(TAG,"setCommonResult result:" +resultStr);
		// The hex text is parsed back to an int, so byte 0x0A gives 10.
		int result = Integer.parseInt(resultStr,16);
		if (result == 1){
			L.e(TAG,"结果码：成功");
			commonDeviceResponse.setStatus("success");
			commonDeviceResponse.setCode("1");
			commonDeviceResponse.setMsg("0");
		}else {
			L.e(TAG,"结果码：失败");
            commonDeviceResponse.setStatus("error");
            commonDeviceResponse.setCode(String.valueOf(result));
            // Code 0 gets msg "1" and 2 to 9 their own digit; any other code, 10 for example, gets
            // status undefined with the numeric code and no msg.
            if (result == 0) {
                commonDeviceResponse.setMsg("1");
            } else if (result == 2) {
                commonDeviceResponse.setMsg("2");
            } else if (result == 3) {
                commonDeviceResponse.setMsg("3");
            } else if (result == 4) {
                commonDeviceResponse.setMsg("4");
            } else if (result == 5) {
                commonDeviceResponse.setMsg("5");
            } else if (result == 6) {
                commonDeviceResponse.setMsg("6");
            } else if (result == 7) {
                commonDeviceResponse.setMsg("7");
            } else if (result == 8) {
                commonDeviceResponse.setMsg("8");
            } else if (result == 9) {
                commonDeviceResponse.setMsg("9");
            }else {
            	commonDeviceResponse.setStatus("undefined");
			}
		}

	}


	

	public boolean isValid(){
		String bodyStr = CHexConverter.byte2HexStr(bytes, bytes.length);
		L.e(TAG, "收到设备回复，解密指令字符串：" + bodyStr);
		// Only the leading hex text of the whole frame is checked.
		if(!bodyStr.startsWith("AA")){
			L.e(TAG,"开头不是AA app收到无效数据："+bodyStr);
			return false;
		}
		return true;
	}
}

/*
 * Holds the shared constants for the lock protocols: lock-state codes, command handler names, two
 * tables that map a four-character hex command code to one of those names, result status and
 * message strings, and the raw fuki command codes. The static block fills both tables when the
 * class is initialised, so every entry is present before any caller can read them. A caller picks
 * the table for its lock family and looks up a command code to get a COMMAND_FUNCTION value; a
 * code that is not in that table gives null from get. Several codes share one handler name, so the
 * mapping is many-to-one and cannot be reversed.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.device;

import java.util.HashMap;
import java.util.Map;

public class CommonLockConstants {

	/**
	 * 锁状态--开
	 */
	public static final int LOCK_STATUS_OPEN  = 0x01;

	/**
	 * 锁状态--常开
	 */
	public static final int LOCK_STATUS_KEEP = 0x02;

	/**
	 * 锁状态--锁闭
	 */
	public static final int LOCK_STATUS_CLOSE = 0x03;

	/**
	 * These values are what the two tables return, so renaming one changes the result of every
	 * lookup that reaches it; one value can serve both tables, e.g. GET_LOCK_STATUS is returned
	 * for "0A01" in the smart-lock table and for "6090"/"6091" in the fuki table.
	 */
	public static final class COMMAND_FUNCTION {
		public static final String CONNECT = "sendConnect";
		public static final String LOGIN = "loginBle";
		public static final String PROTOCOL = "sendSupportedProtocol";
		public static final String ADD_PASSWORD = "sendAddPwd";
		public static final String DEL_USER = "sendDelUser";
		public static final String DEL_UNLOCKMODE = "sendDelUnlockMode";
		public static final String UNLOCK = "sendUnlock";
		/**
		 * FINGER_PRINT, NFC and KEY appear only in the smart-lock table, under "0201", "0202" and
		 * "0203".
		 */
		public static final String FINGER_PRINT = "sendFingerprint";
		public static final String NFC = "sendNFC";
		public static final String KEY = "sendKey";
		public static final String FUNC_CONFIG = "sendFunctionConfig";
		public static final String SIGNATURE = "sendSignature";
		public static final String GET_LOCK_STATUS = "sendGetLockStatus";
		
		/**
		 * The names from here to the end of this class are put only into the fuki table.
		 */
		public static final String GET_USER_ID = "getUserId";
		public static final String GET_USER_INFO = "getUserInfo";
		public static final String USER_ENABLE = "userEnable";
		public static final String LOCK_INFO = "lockInfo";
		public static final String LOG = "log";
		public static final String LOCK_CONFIG = "lockConfig";
		public static final String UPGRADE_LENGTH = "upgradeLength";
		public static final String UPGRADE_CONTENT = "upgradeContent";

		public static final String INIT_TIME = "init_time";
		public static final String UPDATE_SECURITY_KEY = "update_security_key";
		public static final String CONNECT_ZIGBEE = "connect_zigbee";

	}

	/**
	 * 命令和命令处理方法的映射表
	 */
	public static final Map<String,String> sSmartLockCommandFuncMap = new HashMap<>();
	/**
	 * Keys are upper-case hex strings and HashMap lookup is case-sensitive, so "60c1" misses the
	 * "60C1" entry; callers must pass codes in the same case as the keys.
	 */
	public static final Map<String,String> sFukiLockCommandFuncMap = new HashMap<>();

	static{
		// Entries are grouped by handler, not by table, so puts for the two tables are
		// interleaved; each put writes to only one table. In the fuki table both codes of a pair,
		// e.g. "6010" and "6011", lead to the same handler.
		sSmartLockCommandFuncMap.put("0000", COMMAND_FUNCTION.CONNECT);
		sFukiLockCommandFuncMap.put("6010", COMMAND_FUNCTION.CONNECT);
		sFukiLockCommandFuncMap.put("6011", COMMAND_FUNCTION.CONNECT);
		sSmartLockCommandFuncMap.put("0001", COMMAND_FUNCTION.LOGIN);
		sFukiLockCommandFuncMap.put("6021", COMMAND_FUNCTION.LOGIN);
		sFukiLockCommandFuncMap.put("6020", COMMAND_FUNCTION.LOGIN);
		// Some smart-lock handlers take a whole run of codes: "0100" to "0102" give PROTOCOL,
		// "0301" to "0304" give DEL_UNLOCKMODE and "0401" to "0405" give FUNC_CONFIG.
		sSmartLockCommandFuncMap.put("0100", COMMAND_FUNCTION.PROTOCOL);
		sSmartLockCommandFuncMap.put("0101", COMMAND_FUNCTION.PROTOCOL);
		sSmartLockCommandFuncMap.put("0102", COMMAND_FUNCTION.PROTOCOL);
		sSmartLockCommandFuncMap.put("0200", COMMAND_FUNCTION.ADD_PASSWORD);
		sFukiLockCommandFuncMap.put("6031", COMMAND_FUNCTION.ADD_PASSWORD);
		sFukiLockCommandFuncMap.put("6030", COMMAND_FUNCTION.ADD_PASSWORD);
		sSmartLockCommandFuncMap.put("0300", COMMAND_FUNCTION.DEL_USER);
		sFukiLockCommandFuncMap.put("6041", COMMAND_FUNCTION.DEL_USER);
		sFukiLockCommandFuncMap.put("6040", COMMAND_FUNCTION.DEL_USER);
		sSmartLockCommandFuncMap.put("0301", COMMAND_FUNCTION.DEL_UNLOCKMODE);
		sSmartLockCommandFuncMap.put("0302", COMMAND_FUNCTION.DEL_UNLOCKMODE);
		sSmartLockCommandFuncMap.put("0303", COMMAND_FUNCTION.DEL_UNLOCKMODE);
		sSmartLockCommandFuncMap.put("0304", COMMAND_FUNCTION.DEL_UNLOCKMODE);
		// This key uses an upper-case F, so a lookup with "0f00" gets null.
		sSmartLockCommandFuncMap.put("0F00", COMMAND_FUNCTION.UNLOCK);
		sFukiLockCommandFuncMap.put("60C1", COMMAND_FUNCTION.UNLOCK);
		sFukiLockCommandFuncMap.put("60C0", COMMAND_FUNCTION.UNLOCK);
		sSmartLockCommandFuncMap.put("0201", COMMAND_FUNCTION.FINGER_PRINT);
		sSmartLockCommandFuncMap.put("0202", COMMAND_FUNCTION.NFC);
		sSmartLockCommandFuncMap.put("0203", COMMAND_FUNCTION.KEY);
		sSmartLockCommandFuncMap.put("0401", COMMAND_FUNCTION.FUNC_CONFIG);
		sSmartLockCommandFuncMap.put("0402", COMMAND_FUNCTION.FUNC_CONFIG);
		sSmartLockCommandFuncMap.put("0403", COMMAND_FUNCTION.FUNC_CONFIG);
		sSmartLockCommandFuncMap.put("0404", COMMAND_FUNCTION.FUNC_CONFIG);
		sSmartLockCommandFuncMap.put("0405", COMMAND_FUNCTION.FUNC_CONFIG);
		sFukiLockCommandFuncMap.put("60A1", COMMAND_FUNCTION.FUNC_CONFIG);
		sFukiLockCommandFuncMap.put("60A0", COMMAND_FUNCTION.FUNC_CONFIG);
		sSmartLockCommandFuncMap.put("0A00", COMMAND_FUNCTION.SIGNATURE);
		sSmartLockCommandFuncMap.put("0A01", COMMAND_FUNCTION.GET_LOCK_STATUS);
		// From here to the end of the block, every entry goes into the fuki table only.
		sFukiLockCommandFuncMap.put("6051", COMMAND_FUNCTION.GET_USER_ID);
		sFukiLockCommandFuncMap.put("6050", COMMAND_FUNCTION.GET_USER_ID);
		sFukiLockCommandFuncMap.put("6061", COMMAND_FUNCTION.GET_USER_INFO);
		sFukiLockCommandFuncMap.put("6060", COMMAND_FUNCTION.GET_USER_INFO);
		// "0005" is the only fuki key without a paired partner and without a "60" or "50" prefix;
		// the smart-lock table has no entry for it.
		sFukiLockCommandFuncMap.put("0005", COMMAND_FUNCTION.USER_ENABLE);
		sFukiLockCommandFuncMap.put("6071", COMMAND_FUNCTION.LOCK_INFO);
		sFukiLockCommandFuncMap.put("6070", COMMAND_FUNCTION.LOCK_INFO);
		sFukiLockCommandFuncMap.put("6081", COMMAND_FUNCTION.LOG);
		sFukiLockCommandFuncMap.put("6080", COMMAND_FUNCTION.LOG);
		sFukiLockCommandFuncMap.put("6091", COMMAND_FUNCTION.GET_LOCK_STATUS);
		sFukiLockCommandFuncMap.put("6090", COMMAND_FUNCTION.GET_LOCK_STATUS);
		sFukiLockCommandFuncMap.put("60B1", COMMAND_FUNCTION.LOCK_CONFIG);
		sFukiLockCommandFuncMap.put("60B0", COMMAND_FUNCTION.LOCK_CONFIG);
		sFukiLockCommandFuncMap.put("60E1", COMMAND_FUNCTION.UPGRADE_LENGTH);
		sFukiLockCommandFuncMap.put("60E0", COMMAND_FUNCTION.UPGRADE_LENGTH);
		sFukiLockCommandFuncMap.put("60F1", COMMAND_FUNCTION.UPGRADE_CONTENT);
		sFukiLockCommandFuncMap.put("60F0", COMMAND_FUNCTION.UPGRADE_CONTENT);

		sFukiLockCommandFuncMap.put("6001", COMMAND_FUNCTION.INIT_TIME);
		sFukiLockCommandFuncMap.put("6000", COMMAND_FUNCTION.INIT_TIME);
		// The fuki signature codes "6012"/"6013" are never put into the table, so looking them up
		// returns null.
		sFukiLockCommandFuncMap.put("5001", COMMAND_FUNCTION.UPDATE_SECURITY_KEY);
		sFukiLockCommandFuncMap.put("5000", COMMAND_FUNCTION.UPDATE_SECURITY_KEY);
		sFukiLockCommandFuncMap.put("6007", COMMAND_FUNCTION.CONNECT_ZIGBEE);
		sFukiLockCommandFuncMap.put("6006", COMMAND_FUNCTION.CONNECT_ZIGBEE);
	}

	/**
	 * 处理结果状态
	 */
	public static final class VERTICLE_STATUS{
		public static final String STATUS_ERROR = "error";
		public static final String STATUS_SUCCESS = "success";
		public static final String STATUS_UNDEFINED = "undefined";
	}

	/**
	 * 处理结果消息码
	 */
	public static final class VERTICLE_MSG{
		public static final String MSG_SUCCESS   = "0";	//成功
		public static final String MSG_ERROR   = "1";	//错误
		public static final String MSG_REPEAT_ID  = "2";	//当前用户ID已存在
		public static final String MSG_REPEAT_PASSWORD  = "3";	//密码重复
		public static final String MSG_INVALID_ID  = "4";	//无效的用户ID
		public static final String MSG_DELETE_TO_FAIL  = "5";	//本次删除不成功
		public static final String MSG_WRONG_DATA_LENGTH  = "6";	//数据长度错误
		/**
		 * MSG_CLOSE reuses the "1" of MSG_ERROR and MSG_ERR reuses the "2" of MSG_REPEAT_ID, so a
		 * bare code does not say which meaning applies; the reader must know which reply it came
		 * from.
		 */
		public static final String MSG_CLOSE  = "1";	//锁处于闭锁状态
		public static final String MSG_ERR  = "2";	//错误
		public static final String MSG_DATA_CACHE_FULL  = "7";	//数据已满
		public static final String MSG_WRONG_DATA_FORMAT  = "8";	//数据格式错误
		public static final String MSG_DATA_COMPLETE  = "9";	//数据接收完成
		/**
		 * The codes are strings, so compare them with equals; string order puts "10" before "9".
		 */
		public static final String MSG_IN_PROCESS   = "10";	//传输中
		
	}

	/**
	 * fuki 锁命令
	 */
	public static class FukiCommand {
		/**
		 * Codes come in pairs that differ only in the last hex digit, and every code in this class
		 * except SIGNATURE and SIGNATURE2 is a key in sFukiLockCommandFuncMap. In most pairs the
		 * unsuffixed name holds the code ending in 1 and the "2" name the code ending in 0, but
		 * CONNECT1/CONNECT2 run the other way ("6010"/"6011").
		 */
		public static final String CONNECT1 = "6010";
		public static final String CONNECT2 = "6011";

		public static final String SIGNATURE2 = "6012";
		public static final String SIGNATURE = "6013";

		public static final String LOGIN2 = "6020";
		public static final String LOGIN = "6021";

		public static final String ADD_USER2 = "6030";
		public static final String ADD_USER = "6031";

		public static final String DEL_USER2 = "6040";
		public static final String DEL_USER = "6041";

		/**
		 * In the table these codes lead to the UNLOCK handler, not to a handler with their own
		 * name.
		 */
		public static final String REMOTE_OPERATE_LOCK2 = "60C0";
		public static final String REMOTE_OPERATE_LOCK = "60C1";

		public static final String GET_USER_ID2 = "6050";
		public static final String GET_USER_ID = "6051";

		public static final String GET_USER_INFO2 = "6060";
		public static final String GET_USER_INFO = "6061";

		public static final String LOCK_INFO2 = "6070";
		public static final String LOCK_INFO = "6071";

		public static final String LOG2 = "6080";
		public static final String LOG = "6081";

		/**
		 * In the table these codes lead to GET_LOCK_STATUS.
		 */
		public static final String LOCK_STATUS2 = "6090";
		public static final String LOCK_STATUS = "6091";

		/**
		 * CONFIGURE_LOCK codes lead to FUNC_CONFIG, while LOCK_CONFIG codes ("60B0"/"60B1") lead
		 * to the LOCK_CONFIG handler.
		 */
		public static final String CONFIGURE_LOCK2 = "60A0";
		public static final String CONFIGURE_LOCK = "60A1";

		public static final String LOCK_CONFIG2 = "60B0";
		public static final String LOCK_CONFIG = "60B1";

		public static final String UPGRADE_LENGTH2 = "60E0";
		public static final String UPGRADE_LENGTH = "60E1";

		public static final String UPGRADE_CONTENT2 = "60F0";
		public static final String UPGRADE_CONTENT = "60F1";

		public static final String INITIAL_TIME2 = "6000";
		public static final String INITIAL_TIME = "6001";
		public static final String UPDATE_SECURITY_KEY2 = "5000";
		public static final String UPDATE_SECURITY_KEY = "5001";
		/**
		 * Unlike the other pairs, this one has no "2" suffix: the code ending in 7 is the command
		 * and the one ending in 6 is its result.
		 */
		public static final String CONNECT_ZIGBEE = "6007";
		public static final String CONNECT_ZIGBEE_RESULT = "6006";
		public static final String USER_ENABLE = "0005";

	}

}

/*
 * Drives one Bluetooth lock from a screen of buttons and text fields: it scans for the device,
 * connects, logs in, and then sends single commands such as unlock, add, delete or list users,
 * read info and logs, set time, and upgrade firmware. A scan started from the MAC field makes the
 * first matching device the one shared device instance that every command method checks before
 * sending. Each command carries a string tag. The device's replies come back through the connect
 * listener's onCommandResult, which branches on that tag and writes results to the status line and
 * the log through a main-thread Handler. State shared between the sending methods and the reply
 * branches (lock state, collected user ids, upgrade chunk size, upgrade holder) links the steps.
 * So the order matters: scan, then connect, with login sent automatically during the handshake,
 * then commands, and the upgrade-length check before the firmware upload.
 */
package com.braletor.tools.bluetoothdevice;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.ViewDataBinding;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.module.NativeModule;
import com.braletor.eagle.base.permission.PermissionDenied;
import com.braletor.eagle.base.permission.PermissionDialog;
import com.braletor.eagle.base.permission.PermissionGranted;
import com.braletor.eagle.base.permission.PermissionManager;
import com.braletor.eagle.base.utils.IOUtils;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.MediaHelper;
import com.braletor.eagle.base.utils.SharePreUtil;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.tools.bluetoothdevice.bluetooth.base.BLEDevice;
import com.braletor.tools.bluetoothdevice.bluetooth.base.BLEScanner;
import com.braletor.tools.bluetoothdevice.bluetooth.base.BLETarget;
import com.braletor.tools.bluetoothdevice.bluetooth.device.fuki.FukiLockCommand;
import com.braletor.tools.bluetoothdevice.bluetooth.device.fuki.FukiLockDevice;
import com.braletor.tools.bluetoothdevice.bluetooth.device.fuki.UpgradeHolder;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.CHexConverter;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.IBLEDeviceInterface;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.IBLEScanObserver;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.IDeviceConnectListener;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.ITargetTransformer;
import com.braletor.tools.bluetoothdevice.bluetooth.model.BaseDeviceResponse;
import com.braletor.tools.bluetoothdevice.bluetooth.model.CommonDeviceResponse;
import com.braletor.tools.bluetoothdevice.bluetooth.model.ConnectResponse;
import com.braletor.tools.bluetoothdevice.bluetooth.model.GetLockInfoResponse;
import com.braletor.tools.bluetoothdevice.bluetooth.model.GetUserIdResponseCommon;
import com.braletor.tools.bluetoothdevice.bluetooth.model.GetUserInfo;
import com.braletor.tools.bluetoothdevice.bluetooth.model.GetUserInfoResponseCommon;
import com.braletor.tools.bluetoothdevice.bluetooth.model.UpgradeFileResponse;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered under this ARouter path so it can be opened by route rather than by class reference.
 */
@Route(path = "/bluetoothdevice/bluetoothdevicenativemodule")
public class BluetoothDeviceNativeModule extends NativeModule {

    /**
     * Append-only log. Every line reaches it through appendText, and only the clear button empties
     * it.
     */
    EditText mLogView;
    /**
     * One-line status, replaced on each showText call together with a toast.
     */
    TextView mStatusView;
    /**
     * Must hold exactly 12 characters for a targeted scan, with no separators. The watcher in
     * findViews cuts longer text containing "MAC:" down to that form.
     */
    EditText mDeviceMac;
    /**
     * Read both by loginBLE as the login password and by addUser as the new user's password.
     */
    EditText mPassword;
    // 蓝牙锁操作可以用用户id
    EditText mUserId;
    // 添加用户时的使用次数（十六进制）
    EditText mUseTime;
    // 蓝牙锁类型
    EditText mDeviceType;
    // 蓝牙锁硬件版本
    EditText mHardwareVersion;
    // 蓝牙硬件软件版本
    EditText mSoftwareVersion;
    // 蓝牙升级文件的本地路径显示
    TextView mHardwarePath;
    /**
     * Created in findViews with mBleScanObserver, so all scan events arrive in that observer.
     */
    private BLEScanner mBLEScanner;
    /**
     * The single device every command goes to. It is null until a targeted scan finds a device,
     * and it is cleared again when a new scan starts or closeBle runs.
     */
    private IBLEDeviceInterface mCurrentBleDeviceInstance;
    /**
     * Its label switches between add and modify when the modify checkbox changes.
     */
    Button mAddUserBtn;

    private Button mUpdateSecurityKey;
    private EditText mSecurityKeyEdit;

    /**
     * Chunk size for the firmware upload. It stays 0 until an "upgradeLength" reply succeeds, and
     * sendHardwareUpdate refuses to start while it is 0.
     */
    int maxRam = 0;
    /**
     * Set from the file picker result. It stays at its previous value, null at first, if the path
     * cannot be resolved.
     */
    String mUploadFilePath = null;
    /**
     * Written only by targeted scans. A scan of all nearby devices leaves the last targeted
     * address in place.
     */
    private String mCurrentMac = "";

    /**
     * Set when a scan or a connection starts, so that the found and connected log lines can report
     * elapsed milliseconds.
     */
    private long startTime;
    /**
     * When true, found devices are only logged and none becomes mCurrentBleDeviceInstance.
     */
    private boolean mIsScanAll;

    /**
     * Request codes that onActivityResult uses to tell the Bluetooth-enable prompt apart from the
     * file picker.
     */
    private final int REQUEST_ENABLE_BT = 1;
    private final int REQUEST_FILE = 2;
    /**
     * A new dialog is made for each upgrade. Its cancel and dismiss listeners destroy the current
     * upgradeHolder.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Holds the firmware split into packages and sends them one at a time. Each successful
     * "upgradeContent" reply sends the next package.
     */
    UpgradeHolder upgradeHolder;

    @Override
    public int bindLayoutID() {
        return R.layout.module_bluetoothdevice;
    }

    /**
     * Keeps the screen on, binds the views, pre-fills the MAC field, and wires every button. The
     * scanner is created here, so no scan can run before this method.
     */
    @Override
    protected void findViews() {
        ((BaseActivity) getActivity()).hideActionBar();
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        L.e("brand:" + Build.BRAND);
        L.e("MODEL:" + Build.MODEL);
        L.e("MANUFACTURER:" + Build.MANUFACTURER);

        mSecurityKeyEdit = findView(R.id.security_key_edit);
        mUpdateSecurityKey = findView(R.id.update_security_key);
        mHardwarePath = findView(R.id.hardware_path);
        mLogView = findView(R.id.log);
        mStatusView = findView(R.id.status);
        mDeviceMac = findView(R.id.device_mac);
        mPassword = findView(R.id.password);
        mUserId = findView(R.id.user_id);
        mUseTime = findView(R.id.use_time);
        mDeviceType = findView(R.id.device_type);
        mHardwareVersion = findView(R.id.hardware_version);
        mSoftwareVersion = findView(R.id.software_version);

        mBLEScanner = new BLEScanner(getActivity(), mBleScanObserver);
        // An "address" passed in the intent takes precedence. Only when it is absent or empty is
        // the address saved by the last targeted scan used.
        Bundle intentData = getIntentData();
        String str = null;
        if (intentData != null) {
            str = intentData.getString("address");
        }
        if (TextUtils.isEmpty(str)) {
            str = SharePreUtil.getString("pref_name", getActivity(), "key_address");
        }
        if (!TextUtils.isEmpty(str)) {
            mDeviceMac.setText(str);
        }

        mDeviceMac.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Worked example for pasted text "ID:1 MAC:A1B2C3D4E5F6" (21 characters): "MAC:"
                // is at index 5, so i = 9, and 9 + 12 = 21 fits, giving "A1B2C3D4E5F6". Setting
                // that text calls this method again, but the new text has no "MAC:", so it stops
                // there.
                String text = s.toString();
                if (!TextUtils.isEmpty(text) && text.contains("MAC:")) {
                    int i = text.indexOf("MAC:") + 4;
                    if (text.length() > 17 && text.length() >= i + 12) {
                        String mac = text.substring(i, i + 12);
                        mDeviceMac.setText(mac);
                    }
                }
            }
        });

        // The scan does not start here. Once the permission is granted, bluetoothPermissionGranted
        // starts a targeted scan.
        findView(R.id.scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionManager.requestBluetoothPermission(BluetoothDeviceNativeModule.this, getString(R.string.bluetooth_rationale));
            }
        });
        // Each action button below logs its label first and then calls a command method. The
        // device's answer arrives later in onCommandResult, matched by the tag string that the
        // method passed.
        findView(R.id.connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendText("连接设备");
                connectDevice();
            }
        });
        findView(R.id.open_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendText("开锁/修改用户");
                openLock();
            }
        });

        mAddUserBtn = findView(R.id.add_user);
        mAddUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendText("添加/修改用户");
                addUser();
            }
        });

        findView(R.id.get_lock_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendText("获取锁具信息");
                getLockInfo();
            }
        });
        findView(R.id.get_all_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendText("查询所有用户id");
                getAllUserId();
            }
        });

        findView(R.id.delete_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendText("删除用户");
                deleteUser();
            }
        });
        findView(R.id.get_lock_config).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendText("获取锁具配置");
                getLockConfig();
            }
        });
        findView(R.id.config_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendText("配置锁具（仅设置声音时间）");
                configLock();
            }
        });
        findView(R.id.get_user_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendText("查询用户信息");
                getUserInfo();
            }
        });
        findView(R.id.get_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendText("获取锁具日志");
                getLog();
            }
        });
        findView(R.id.get_lock_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendText("获取门锁状态");
                getLockStatus();
            }
        });

        findView(R.id.init_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendText("设置初始化时间");
                initTime();
            }
        });
        findView(R.id.update_file_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendText("升级文件验证");
                sendUpdateFileInfo();
            }
        });
        findView(R.id.send_hardware).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendText("发送固件内容");
                sendHardwareUpdate();
            }
        });
        findView(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendText("关闭设备");
                closeBle();
            }
        });
        findView(R.id.clear_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLogView.setText("");
            }
        });

        // Only asks for storage permission. The file picker is opened by
        // externalPermissionGranted.
        findView(R.id.select_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionManager.requestExternalPermission(BluetoothDeviceNativeModule.this, "for test");
            }
        });
        findView(R.id.test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appendText("测试组网");
                connectZigbee();
            }
        });
        ((CheckBox) findView(R.id.cb_is_modify)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // isModifyUser chooses addType in addUser, and it is the only way the owner id 0000 is
            // accepted there.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isModifyUser = isChecked;
                if (isModifyUser) {
                    mAddUserBtn.setText("修改用户");
                } else {
                    mAddUserBtn.setText("添加用户");
                }
            }
        });

        // Scans without a target, so devices are only listed and none can be connected afterwards.
        findView(R.id.scan_Ble_nearby).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScanDevice(true);
            }
        });
        mUpdateSecurityKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed before sending, so surrounding spaces in the field are ignored.
                String key = mSecurityKeyEdit.getText().toString().trim();
                appendText("更新厂商密钥");
                updateSecurityKey(key);
            }
        });
    }

    /**
     * Receives every scan event from mBLEScanner. It decides which found device becomes the
     * working instance and hides the loading indicator when a device is found or the scan stops.
     */
    IBLEScanObserver mBleScanObserver = new IBLEScanObserver() {
        @Override
        public void onError(String errorMessage) {
            L.e("mBleScanObserver onError:" + errorMessage);
        }

        // In a targeted scan, the first reported device is wrapped as a FukiLockDevice. Later
        // reports return early because the instance is already set, so they are not logged either.
        @Override
        public void onDeviceFound(BLEDevice device) {
            String log = "找到设备:name: " + device.getName() + ", addr: " + device.getAddress() + ", 耗时：" + (System.currentTimeMillis() - startTime) + "ms";
            if (!mIsScanAll) {
                if (mCurrentBleDeviceInstance != null) {
                    return;
                }
                mCurrentBleDeviceInstance = new FukiLockDevice(getActivity(), device.getDevice());
                showText(log);
            }

            L.e("onDeviceFound:" + device.getAddress());
            appendText(log);
            closeLoading();
        }

        @Override
        public void onScanTimeout() {

        }

        // Closes and drops any previous device, so each scan starts from no selection. After a
        // scan of all nearby devices, no instance is left to connect.
        @Override
        public void onScanStarted() {
            L.e(TAG, "onScanStarted  mCurrentMac:" + mCurrentMac);
            if (mCurrentBleDeviceInstance != null) {
                mCurrentBleDeviceInstance.close(false);
                mCurrentBleDeviceInstance = null;
            }
        }

        // If no device was adopted by the time the scan stops, the status shows the not-found
        // message.
        @Override
        public void onScanStopped() {
            L.e(TAG, "onScanStopped ----:");
            if (mCurrentBleDeviceInstance == null) {
                showText(getString(R.string.device_not_found));
            }
            closeLoading();
        }

        // Asks the system to turn Bluetooth on. A positive answer reaches onActivityResult under
        // REQUEST_ENABLE_BT and restarts a targeted scan.
        @Override
        public void onBLEDisabled() {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        @Override
        public void onBLEUnsupported() {

        }
    };

    /**
     * For a targeted scan, the field is uppercased and must be exactly 12 characters; it is then
     * saved and added as the scanner's only target. Stopping and cleaning the scanner first stops
     * targets from an earlier scan from carrying over.
     */
    public void startScanDevice(boolean isScanAll) {
        mIsScanAll = isScanAll;
        if (!isScanAll) {
            mCurrentMac = mDeviceMac.getText().toString().toUpperCase();
            if (TextUtils.isEmpty(mCurrentMac) || mCurrentMac.length() != 12) {
                ToastUtil.normal("蓝牙地址错误");
                return;
            }
            SharePreUtil.putString("pref_name", getActivity(), "key_address", mCurrentMac);
        }
        startTime = System.currentTimeMillis();
        // In scan-all mode this saves the address of the last targeted scan again, since
        // mCurrentMac was not changed.
        if (!TextUtils.isEmpty(mCurrentMac)) {
            SharePreUtil.putString("pref_name", getActivity(), "key_address", mCurrentMac);
        }
        mBLEScanner.stopScan(false);
        mBLEScanner.clean();
        if (!isScanAll) {
            mBLEScanner.addTarget(new BLETarget(null, mCurrentMac, ITargetTransformer.DEFAULT));
        }
        mBLEScanner.startScan(-1);
        showLoading();
        L.e(TAG, "startScanDevice mCurrentMac:" + mCurrentMac + "  --isScanAll" + isScanAll);
    }

    /**
     * After a grant, a targeted scan using the MAC field is always started, never a scan-all.
     */
    @PermissionGranted(requestCode = 6)
    public void bluetoothPermissionGranted() {
        Logger.i("bluetoothPermissionGranted");
        startScanDevice(false);
    }

    @PermissionDenied(requestCode = 6)
    public void bluetoothPermissionDenied() {
        Logger.e("bluetoothPermissionDenied");
        PermissionDialog dialog = new PermissionDialog(getActivity(), getString(R.string.location_permission_hint));
        dialog.show();
    }


    /**
     * Opens a picker for any file type. The chosen file is handled in onActivityResult under
     * REQUEST_FILE.
     */
    @PermissionGranted(requestCode = 3)
    public void externalPermissionGranted() {
        Logger.i("externalPermissionGranted");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        startActivityForResult(intent, REQUEST_FILE);
    }

    @PermissionDenied(requestCode = 3)
    public void externalPermissionDenied() {
        Logger.e("externalPermissionDenied");
        PermissionDialog dialog = new PermissionDialog(getActivity(), "需要读取文件权限");
        dialog.show();
    }

    /**
     * Handles the two requests this module starts. Other request codes are only passed to the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Check which request we're responding to

        if (requestCode == REQUEST_ENABLE_BT) {
            // Make sure the request was successful
            if (resultCode == BaseActivity.RESULT_OK) {
                startScanDevice(false);
            } else {
                Toast.makeText(getActivity(), "please open your bluetooth!", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_FILE) {
            if (resultCode == BaseActivity.RESULT_OK) {
                try {
                    if (data != null && data.getData() != null) {

                        Uri uri = data.getData();

                        L.e("uri:" + uri);
                        L.e("uri getPath:" + uri.getPath());

                        // A failure to resolve the path is caught and only printed. The label
                        // below then shows the previous path, or "null" if none was ever set.
                        mUploadFilePath = MediaHelper.getRealPathFromURI(getActivity(), data.getData());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                L.e("filePath:" + mUploadFilePath);
                mHardwarePath.setText("固件路径:" + mUploadFilePath);

            } else {
                Toast.makeText(getActivity(), "获取本地文件失败!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Requires a device found by a scan. The listener registered here is the only place where
     * replies to all later commands on this instance are handled, so a command has no visible
     * result until a connection has been started.
     */
    public void connectDevice() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        startTime = System.currentTimeMillis();
        // Per the inline note this is the wait for a command reply, taken here to be 3000 ms.
        mCurrentBleDeviceInstance.setReceiveTimeOut(3000);//指定命令返回时长
        mCurrentBleDeviceInstance.startConnect(new IDeviceConnectListener() {
            /**
             * 连接状态回调
             * @param state 连接状态
             *               0：连接失败（之后同样按其他状态处理）
             *               2：认证成功（表示已经能够开始跟单片机进行指令交互了）
             * */

            @Override
            public void onConnectStatus(int state) {
                // Case 0 has no break, so it also runs the default branch. The status text is
                // overwritten right away, and any upgrade in progress is destroyed, as for every
                // state other than 2.
                switch (state) {
                    case 2:
                        String log = "连接成功 耗时" + (System.currentTimeMillis() - startTime) + "ms";
                        showText(log);
                        appendText(log);
                        // Stops scanning once the device has authenticated.
                        mBLEScanner.stopScan(false);
                        break;
                    case 0:
                        showText(getString(R.string.connect_fail));
                    default:
                        showText("onConnectStatus  other status:" + state);
                        appendText("onConnectStatus  other status:" + state);
                        if (upgradeHolder != null) {
                            upgradeHolder.destroy();
                            upgradeHolder = null;
                        }
                }
            }

            @Override
            public void onError(int errorCode) {
                String msg = "连接失败：" + errorCode;
                showText(msg);
                appendText(msg);
                L.e("连接失败！" + errorCode);

            }

            // Branches on the tag that the sending method passed. Replies to tags that no branch
            // matches, such as "lockConfig", "log" or "init_time", reach the hex dump at the end.
            // The "upgradeContent" branch returns before that dump.
            @Override
            public void onCommandResult(String command, BaseDeviceResponse baseDeviceResponse) {
                L.e(TAG, "IDeviceConnectListener onCommandResult:" + command);
                if (TextUtils.isEmpty(command)) {
                    return;
                }
                // 配对成功 开始登录
                if ("sendConnect".equals(command)) {
                    L.e(TAG, "ConnectVerticle 使能成功， ");
                    ConnectResponse connectResponse = (ConnectResponse) baseDeviceResponse;
                    // Echoes the device's random data back under the same tag, then sends the
                    // login at once without waiting. The user id and password fields must
                    // therefore be filled before connecting.
                    mCurrentBleDeviceInstance.getCommandCreator().sendConnect(connectResponse.getRandomData(), "sendConnect");
                    loginBLE();
                }
                // 登录结果
                else if ("loginBle".equals(command)) {
                    // Assumes the login reply is a CommonDeviceResponse. A different type would
                    // throw ClassCastException here.
                    CommonDeviceResponse response = (CommonDeviceResponse) baseDeviceResponse;
                    if (response.isSuccess()) {
                        showText("锁具登录成功");
                        appendText("锁具登录成功");

                    } else {
                        showText("登录失败");
                        appendText("登录失败");
                    }
                }
                // 开关锁结果
                else if ("sendUnlock".equals(command) && !baseDeviceResponse.isSuccess()) {
                    showText("操作失败");
                    appendText("操作失败");
                }
                else if ("sendUnlock".equals(command)) {
                    // The lock state is kept only in this class. It starts as locked and flips on
                    // every successful reply with this tag.
                    showText(isLocked ? "开锁成功" : "关锁成功");
                    appendText(isLocked ? "开锁成功" : "关锁成功");
                    isLocked = !isLocked;
                } else if ("sendAddPwd".equals(command)) {
                    CommonDeviceResponse response = (CommonDeviceResponse) baseDeviceResponse;
                    if (response.isSuccess()) {
                        showText("添加用户成功");
                        appendText("添加用户成功");
                    } else {
                        showText("添加用户失败");
                        appendText("添加用户失败");
                    }
                }
                else if ("lockInfo".equals(command)) {
                    if (!baseDeviceResponse.isSuccess()) {
                        showText("查询锁具基本信息失败");
                        appendText("查询锁具基本信息失败");
                    } else {
                        showText("查询锁具基本信息成功");
                        appendText("查询锁具基本信息成功");
                        if (baseDeviceResponse instanceof GetLockInfoResponse) {
                            GetLockInfoResponse response = (GetLockInfoResponse) baseDeviceResponse;
                            GetLockInfoResponse.DataBean data = response.getData();
                            if (data != null) {
                                appendText("前面板（Front）版本 ："+data.getFrontHardWareVersion()+"--"+data.getFrontSoftWareVersion());
                                appendText("后面板(Backend)版本 ："+data.getBackHardWareVersion()+"--"+data.getBackSoftWareVersion());
                                appendText("蓝牙(BLE)版本 ："+data.getBleHardWareVersion()+"--"+data.getBleSoftWareVersion());
                            }
                        }
                    }
                } else if ("getUserId".equals(command)) {
                    if (!baseDeviceResponse.isSuccess()) {
                        showText("查询所有用户id失败（超时）");
                        appendText("查询所有用户id失败（超时）");
                    } else {
                        if (mUserIdList.isEmpty()) {
                            showText("查询所有用户id成功");
                        }
                        GetUserIdResponseCommon response = (GetUserIdResponseCommon) baseDeviceResponse;
                        List<String> userId = response.getData();
                        appendText("查询所有用户id成功" + ",用户总数：" + response.getTotalUserCount() + " ，当前指令返回userId数：" + userId.size());
                        mUserIdList.addAll(userId);
                        if (response.getTotalUserCount() == mUserIdList.size()) {
                            appendText("查询所有用户id成功" + ",已获取到所有用户的id");
                        }
                        mHandler.removeCallbacks(getUserInfoRunnable);
                        mHandler.postDelayed(getUserInfoRunnable, 3000);
                    }
                } else if ("getUserInfo".equals(command)) {
                    // Only the first entry of the reply is shown. If the user has a weekly
                    // schedule, that schedule is printed instead of the start and end times.
                    if (baseDeviceResponse instanceof GetUserInfoResponseCommon) {
                        GetUserInfoResponseCommon response = (GetUserInfoResponseCommon) baseDeviceResponse;
                        List<GetUserInfo> userInfo = response.getData();
                        if (userInfo == null) {
                            showText("查询用户密码失败");
                            appendText("查询用户密码失败");
                        } else if (userInfo.size() == 0) {
                            showText("查询用户密码失败");
                            appendText("未查询到该用户密码！");
                        } else {
                            GetUserInfo info = userInfo.get(0);
                            showText("查询用户密码成功，id:" + info.getUserId());
                            appendText("---------------------------");
                            appendText("查询到用户[" + info.getUserId() + "] 长度" + info.getDatalength() + "位密码 :" + info.getData());
                            if (info.isWeekControl()) {
                                appendText(info.getWeekInfoStr());
                            } else {
                                appendText("开始时间：" + info.getStime());
                                appendText("结束时间：" + info.getEtime());
                            }
                            appendText("---------------------------");
                        }
                    }
                }
                else if ("sendDelUser".equals(command)) {
                    // A failed delete shows no status and only appears in the hex dump.
                    CommonDeviceResponse response = (CommonDeviceResponse) baseDeviceResponse;
                    if (response.isSuccess()) {
                        showText("删除用户成功");
                        appendText("删除用户成功");
                    }
                }
                else if ("upgradeLength".equals(command)) {
                    // The reply is cast to both types, so a successful reply must be an
                    // UpgradeFileResponse. Its maxRam becomes the package size that
                    // sendHardwareUpdate passes on.
                    CommonDeviceResponse baseDevResponse = (CommonDeviceResponse) baseDeviceResponse;
                    if (baseDevResponse.isSuccess()) {
                        UpgradeFileResponse response = (UpgradeFileResponse) baseDeviceResponse;
                        maxRam = response.getMaxRam();
                        appendText("升级认证成功 max Ram:" + maxRam);
                    }
                } else if ("upgradeContent".equals(command)) {
                    // Each acknowledged package advances the progress bar, on a 0–100 scale, and
                    // sends the next one. When sendNext reports nothing left, the dialog is
                    // dismissed, and its dismiss listener destroys the holder.
                    UpgradeFileResponse response = (UpgradeFileResponse) baseDeviceResponse;
                    if (response.isSuccess()) {
                        L.e("UpgradeHolder", "包：" + response.getUpgradePackageNo() + " 发送成功");
                        mProgressDialog.setProgress(upgradeHolder.getUpdatePercent());
                        boolean sendNext = upgradeHolder.sendNext(mCurrentBleDeviceInstance);
                        if (!sendNext) {
                            appendText("全部升级内容发送完毕！ ");
                            showText("升级成功");
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                        }
                        return;
                    } else {
                        // A failed package ends the upload. Dismissing the dialog destroys the
                        // holder through the dismiss listener, so no further packages are sent.
                        int packageNo = response.getUpgradePackageNo();
                        L.e("UpgradeHolder", "包：" + packageNo + " 发送失败！！");
                        ToastUtil.normal("包：" + packageNo + " 发送失败！！");
                        if (mProgressDialog != null && mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                        return;
                    }
                }

                // Dumps the raw reply bytes as hex for every branch that did not return earlier.
                if (baseDeviceResponse.getBytes() != null) {
                    appendText("返回指令：" + CHexConverter.byte2HexStr(baseDeviceResponse.getBytes(), baseDeviceResponse.getBytes().length));
                }
            }
        });
    }

    /**
     * Posts to mHandler so that callbacks arriving on other threads can update views. Posts run in
     * order, so later calls overwrite earlier status text.
     */
    public void showText(final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mStatusView.setText(text);
                ToastUtil.normal(text);
            }
        });
    }

    /**
     * Like showText, this goes through the Handler queue, so log lines keep the order in which
     * they were posted.
     */
    public void appendText(final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLogView.getText().append(text + "\n");
            }
        });
    }

    /**
     * Sends the first two characters of the user id field as the master id. A field shorter than 2
     * characters makes substring throw, which ends up as the error message. The reply comes back
     * tagged "loginBle".
     */
    public void loginBLE() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        String masterId;
        String password;
        try {
            masterId = mUserId.getText().toString().substring(0, 2);
            password = mPassword.getText().toString();
        } catch (Exception e) {
            showText("id，密码错误，请重新输入");
            appendText("id，密码错误，请重新输入");
            return;
        }
        showText("登录masterId:" + masterId + " 密码：" + password);
        appendText("登录masterId:" + masterId + " 密码：" + password);
        mCurrentBleDeviceInstance.getCommandCreator().loginBle(masterId, password, "loginBle");
    }

    /**
     * The local belief about the lock, not read from the device. It starts as locked and is
     * flipped only by successful "sendUnlock" replies.
     */
    boolean isLocked = true;

    // 根据当前状态开锁或关锁
    public void openLock() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        if (isLocked) {
            // Code 1 (unlock) is sent while the lock is believed locked and 2 (lock) otherwise. Both
            // use the "sendUnlock" tag so that the reply toggles isLocked.
            mCurrentBleDeviceInstance.getCommandCreator().sendRemoteOperateLock(1, "sendUnlock");
        } else {
            mCurrentBleDeviceInstance.getCommandCreator().sendRemoteOperateLock(2, "sendUnlock");
        }
    }

    /**
     * The versions are printed in the "lockInfo" branch of onCommandResult.
     */
    public void getLockInfo() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        mCurrentBleDeviceInstance.getCommandCreator().sendLockInfo("lockInfo");
    }

    public void getLockConfig() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        // The config reply comes back as "lockConfig" and is logged as hex.
        mCurrentBleDeviceInstance.getCommandCreator().sendGetLockConfig("lockConfig");
    }

    /**
     * Sends the current time in epoch seconds as an int, followed by fixed values. No branch
     * matches the "sendFunctionConfig" tag, so the reply only shows up as hex.
     */
    public void configLock() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        mCurrentBleDeviceInstance.getCommandCreator().sendConfigureLock((int) (System.currentTimeMillis() / 1000), 0,
                2, 2, 1, 0, 0, 0, 0, 0, "sendFunctionConfig");
    }

    /**
     * Collects ids across all parts of one "getUserId" answer. Only getAllUserId clears it, right
     * before a new request.
     */
    List<String> mUserIdList = new ArrayList<>();

    /**
     * Clearing first keeps ids from an earlier listing from being counted toward the new total.
     */
    public void getAllUserId() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        mUserIdList.clear();
        mCurrentBleDeviceInstance.getCommandCreator().sendGetUserId("getUserId");
    }

    boolean isModifyUser = false;

    /**
     * Checks the form fields and sends an add or modify request. Use times is parsed first, as hex
     * ("0A" gives 10; an empty field fails), so that error is shown even if the password is empty.
     * The 4-character id is split into hex master and user parts, which decide password type 1, 2
     * or 5 and the allowed password length.
     */
    public void addUser() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        String password = mPassword.getText().toString();
        String userId = mUserId.getText().toString();
        String useTimeStr = mUseTime.getText().toString();
        int useTimes;
        try {
            useTimes = Integer.parseInt(useTimeStr, 16);
        } catch (NumberFormatException e) {
            ToastUtil.normal("使用次数必须是十六进制");
            return;
        }
        L.e("useTimes:" + useTimes);
        if (TextUtils.isEmpty(password)) {
            ToastUtil.normal("密码不能为空");
            return;
        } else if (TextUtils.isEmpty(userId) || userId.length() != 4) {
            ToastUtil.normal("userId必须是4位");
            return;
        }

        int masterId;
        int user;
        try {
            masterId = Integer.parseInt(userId.substring(0, 2), 16);
            user = Integer.parseInt(userId.substring(2), 16);
        } catch (NumberFormatException e) {
            ToastUtil.normal("userId必须是十六进制");
            return;
        }

        L.e("master:" + masterId);
        L.e("user:" + user);

        int passwordType = 5;

        // Examples: "0000" is the owner and needs modify mode and 12 characters (type 1). "0005"
        // needs exactly 10 characters (type 2). "000A" is user 10, so type 5 with 4–8 characters.
        // "0105" has master 1, so type 5.
        if (masterId == 0) {
            if (user == 0) {
                passwordType = 1;
                if (isModifyUser) {
                    if (password.length() != 12) {
                        ToastUtil.normal("修改Owner密码必须是12位");
                        return;
                    }
                } else {
                    ToastUtil.normal("修改密码请选中修改密码");
                    return;
                }

            } else if (user < 10) {
                passwordType = 2;
                if (password.length() != 10) {
                    ToastUtil.normal("添加master用户密码必须是10位");
                    return;
                }
            } else {
                passwordType = 5;
                if (password.length() < 4 || password.length() > 8) {
                    ToastUtil.normal("普通用户密码必须是4-8位");
                    return;
                }
            }
        } else if (masterId > 0 && masterId < 10) {
            passwordType = 5;
            if (password.length() < 4 || password.length() > 8) {
                ToastUtil.normal("普通用户密码必须是4-8位");
                return;
            }
        } else if (masterId == 255 && user == 255) {
            if (password.length() == 10) {
                passwordType = 2;
            } else if (password.length() >= 4 && password.length() <= 8) {
                passwordType = 5;
            } else {
                ToastUtil.normal("密码必须是10位或者4-8位");
                return;
            }
        } else {
            ToastUtil.normal("普通用户密码masterId必须小于10，或者都是FF");
            return;
        }

        // Epoch seconds cast to int. The original id string, not the parsed numbers, is what gets
        // sent.
        int timeStamp = (int) (System.currentTimeMillis() / 1000);
        // 2：修改用户，1：添加用户
        int addType = isModifyUser ? 2 : 1;
        mCurrentBleDeviceInstance.getCommandCreator().sendAddUser(userId, timeStamp, 0, useTimes, addType, passwordType, password, "sendAddPwd");
    }

    /**
     * Checks only that the id has 4 characters, not that it is hex. A success reply sets the
     * status; a failure only appears as hex.
     */
    public void deleteUser() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        String userId = mUserId.getText().toString();
        if (TextUtils.isEmpty(userId) || userId.length() != 4) {
            ToastUtil.normal("userId必须是4位");
            return;
        }
        mCurrentBleDeviceInstance.getCommandCreator().sendDelUser(userId, "sendDelUser");
    }

    /**
     * Reads the id from the form. The overload below takes it as an argument for the batch lookup.
     */
    public void getUserInfo() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        String userId = mUserId.getText().toString();
        if (TextUtils.isEmpty(userId) || userId.length() != 4) {
            ToastUtil.normal("userId必须是4位");
            return;
        }
        mCurrentBleDeviceInstance.getCommandCreator().sendGetUserInfo(userId, "getUserInfo");
    }

    /**
     * Called by getUserInfoRunnable for each collected id, with the same length check as the form
     * version.
     */
    public void getUserInfo(String id) {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        if (TextUtils.isEmpty(id) || id.length() != 4) {
            ToastUtil.normal("userId必须是4位");
            return;
        }
        mCurrentBleDeviceInstance.getCommandCreator().sendGetUserInfo(id, "getUserInfo");
    }

    /**
     * No branch matches the "log" tag, so the log reply is shown only as a hex dump.
     */
    public void getLog() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        mCurrentBleDeviceInstance.getCommandCreator().sendGetLog("log");
    }

    public void getLockStatus() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        mCurrentBleDeviceInstance.getCommandCreator().sendGetLockStatus("sendGetLockStatus");
    }

    /**
     * Sends the current time as epoch seconds in a long. The reply only appears as hex.
     */
    public void initTime() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        long time = System.currentTimeMillis() / 1000;
        mCurrentBleDeviceInstance.getCommandCreator().sendInitialTime(time, "init_time");
    }

    /**
     * Sends the firmware size and version header under "upgradeLength". Its successful reply sets
     * maxRam. Both versions must be exactly 4 characters. A device type that is not a number, or a
     * read error, is only printed, and nothing is sent. An empty file is also skipped without a
     * message.
     */
    public void sendUpdateFileInfo() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        String deviceTypeStr = mDeviceType.getText().toString();
        String hardwareVersion = mHardwareVersion.getText().toString();
        String softwareVersion = mSoftwareVersion.getText().toString();
        if (TextUtils.isEmpty(mUploadFilePath)) {
            ToastUtil.normal("请先选择固件文件路径");
            return;
        } else {
            File file = new File(mUploadFilePath);
            if (!file.exists()) {
                ToastUtil.normal("文件不存在");
                return;
            }
            if (TextUtils.isEmpty(deviceTypeStr)) {
                ToastUtil.normal("请输入设备类型");
                return;
            }
            if (TextUtils.isEmpty(hardwareVersion) || hardwareVersion.length() != 4) {
                ToastUtil.normal("硬件版本号长度必须为2B");
                return;
            }
            if (TextUtils.isEmpty(softwareVersion) || softwareVersion.length() != 4) {
                ToastUtil.normal("软件版本号长度必须为2B");
                return;
            }
            try (FileInputStream in = new FileInputStream(file)) {
                byte[] updateFile = IOUtils.toByteArray(in);
                if (updateFile != null && updateFile.length > 0) {
                    L.e("updateFile len:" + updateFile.length);
                    mCurrentBleDeviceInstance.getCommandCreator().sendUpgradeLength(updateFile, hardwareVersion, softwareVersion, Integer.parseInt(deviceTypeStr), "upgradeLength");
                }
            } catch (IOException | NumberFormatException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Starts the chunked upload. It requires a chosen file and a maxRam from a prior
     * "upgradeLength" reply, builds a 0–100 progress dialog, and splits the file by maxRam. Only
     * the first package is sent here; each acknowledged package then triggers the next one in
     * onCommandResult.
     */
    public void sendHardwareUpdate() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        if (TextUtils.isEmpty(mUploadFilePath)) {
            ToastUtil.normal("请先选择固件文件路径");
            return;
        } else {
            File file = new File(mUploadFilePath);
            if (!file.exists()) {
                ToastUtil.normal("文件不存在");
                return;
            }
            if (maxRam == 0) {
                ToastUtil.normal("请先获取锁端升级ram最大值");
                return;
            }
            L.e(TAG, "开始升级！！！ 单包最大长度:" + maxRam);
            String deviceTypeStr = mDeviceType.getText().toString();

            try (FileInputStream in = new FileInputStream(file)) {
                byte[] updateFile = IOUtils.toByteArray(in);
                if (updateFile != null && updateFile.length > 0) {
                    L.e(TAG, "updateFile len:" + updateFile.length);
                    mProgressDialog = new ProgressDialog(getContext());
                    // Both cancel and dismiss destroy the holder. Dismiss also fires after a
                    // finished or failed upload, so the holder is torn down in either case.
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            L.e(TAG, "UpgradeHolder 取消升级 ");
                            if (upgradeHolder != null) {
                                upgradeHolder.destroy();
                            }
                        }
                    });
                    mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            L.e(TAG, "UpgradeHolder onDismiss ");
                            if (upgradeHolder != null) {
                                upgradeHolder.destroy();
                            }
                        }
                    });
                    mProgressDialog.setTitle("升级固件");
                    mProgressDialog.setMessage("升级中，请耐心等待");
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setMax(100);
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.show();

                    // A device type field that is not a number throws here. The catch below clears
                    // the holder, closes the dialog and shows the upgrade failure.
                    upgradeHolder = mCurrentBleDeviceInstance.getCommandCreator().createUpdateContentCommand(maxRam, updateFile, Integer.parseInt(deviceTypeStr), "upgradeContent");
                } else {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                upgradeHolder = null;
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                ToastUtil.normal("升级失败");
            }

            // The holder is null if setup failed, so nothing is sent in that case.
            if (upgradeHolder != null) {
                upgradeHolder.sendNext(mCurrentBleDeviceInstance);
            }

        }
    }

    /**
     * Closes and drops the device, so commands refuse to run until a new scan finds one.
     */
    public void closeBle() {
        if (mCurrentBleDeviceInstance != null) {
            mCurrentBleDeviceInstance.close(false);
            mCurrentBleDeviceInstance = null;
        }
        mBLEScanner.stopScan(false);
        showText("连接断开");
    }


    /**
     * Works only when the command creator is a FukiLockCommand. The reply reuses the
     * "sendGetLockStatus" tag, which no branch matches, so it appears as a hex dump.
     */
    public void updateSecurityKey(String key) {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        if (mCurrentBleDeviceInstance.getCommandCreator() instanceof FukiLockCommand) {
            ((FukiLockCommand) mCurrentBleDeviceInstance.getCommandCreator()).updateSecurityKey(key, "sendGetLockStatus");
        } else {
            ToastUtil.normal("只有fuki可以更新厂商密钥");
        }
    }


    /**
     * Does nothing, with no message, unless the command creator is a FukiLockCommand.
     */
    private void connectZigbee() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        if (mCurrentBleDeviceInstance.getCommandCreator() instanceof FukiLockCommand) {
            ((FukiLockCommand) mCurrentBleDeviceInstance.getCommandCreator()).connectZigbee("connect_zigbee");
        }
    }


    /**
     * Created with the no-argument constructor, so it runs posts on the looper of the thread that
     * built this module.
     */
    Handler mHandler = new Handler();

    /**
     * Runs 3 s after the last id reply. It sends one user-info request per collected id back to
     * back without waiting, and each answer is printed by the "getUserInfo" branch.
     */
    Runnable getUserInfoRunnable = new Runnable() {
        @Override
        public void run() {
            int size = mUserIdList.size();
            appendText("准备开始获取用户信息，用户数目：" + size);
            for (int i = 0; i < size; i++) {
                String id = mUserIdList.get(i);
                appendText("查询所有用户id:" + id);
                getUserInfo(id);
            }
        }
    };

    /**
     * No data binding is created here. Views are looked up with findView in findViews.
     */
    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int layoutId, ViewGroup container) {
        return null;
    }

    /**
     * Left empty, since all setup is done in findViews.
     */
    @Override
    protected void initData(Bundle bundle) {

    }

    @Override
    protected void initListener() {

    }

    @Override
    public void createRegister() {

    }

    @Override
    public void refreshModule() {

    }
}

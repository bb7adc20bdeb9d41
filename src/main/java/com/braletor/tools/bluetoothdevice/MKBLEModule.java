/*
 * Drives a Bluetooth lock from a test screen: buttons read the MAC, passwords and user ID from
 * text fields, send commands through the device's command creator, and report results in a status
 * view and an appended log. A BLEScanner started by startScanDevice reports to mBleScanObserver,
 * whose onDeviceFound builds the MKLockDevice kept in mCurrentBleDeviceInstance. Every command
 * method refuses to run while that field is null, so a targeted scan must find the lock before
 * connecting or sending anything. connectDevice registers one listener whose onCommandResult
 * routes each reply by its command name to a handle method. The flags isLocked, isDirection and
 * isModifyUser pick the arguments of the next command and are changed only by the result handlers
 * or the check box.
 */
package com.braletor.tools.bluetoothdevice;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.MediaHelper;
import com.braletor.eagle.base.utils.SharePreUtil;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.tools.bluetoothdevice.bluetooth.base.BLEDevice;
import com.braletor.tools.bluetoothdevice.bluetooth.base.BLEScanner;
import com.braletor.tools.bluetoothdevice.bluetooth.base.BLETarget;
import com.braletor.tools.bluetoothdevice.bluetooth.device.fuki.FukiLockCommand;
import com.braletor.tools.bluetoothdevice.bluetooth.device.mk.MKConstants;
import com.braletor.tools.bluetoothdevice.bluetooth.device.mk.MKLockCommand;
import com.braletor.tools.bluetoothdevice.bluetooth.device.mk.MKLockDevice;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.CHexConverter;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.IBLEDeviceInterface;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.IBLEScanObserver;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.IDeviceConnectListener;
import com.braletor.tools.bluetoothdevice.bluetooth.model.BaseDeviceResponse;
import com.braletor.tools.bluetoothdevice.bluetooth.model.CommonDeviceResponse;
import com.braletor.tools.bluetoothdevice.bluetooth.model.LockStatusResponse;
import com.orhanobut.logger.Logger;

@Route(path = "/bluetoothdevice/mkblemodule")
public class MKBLEModule extends NativeModule {

    /**
     * Assigned in findViews; mStatusView holds the latest message from showText, while mLogView
     * accumulates the lines from appendText.
     */
    TextView mStatusView;
    EditText mDeviceMac;
    EditText mLogView;
    EditText mPassword;
    EditText mNewPassword;
    EditText mUserId;
    EditText mUseTime;
    EditText mDeviceType;
    EditText mHardwareVersion;
    EditText mSoftwareVersion;

    /**
     * Created in findViews with mBleScanObserver as its callback; it is stopped again when a
     * connection succeeds or closeBle runs.
     */
    private BLEScanner mBLEScanner;
    /**
     * Set only by onDeviceFound in targeted mode and cleared by closeBle and onScanStarted; null
     * means no device, and every command method checks it before casting its command creator.
     */
    private IBLEDeviceInterface mCurrentBleDeviceInstance;
    /**
     * Chosen per scan by startScanDevice; when true, onDeviceFound only lists devices and never
     * creates an instance.
     */
    private boolean mIsScanAll;
    /**
     * Shared start mark for elapsed times: reset by startScanDevice and connectDevice, and read by
     * onDeviceFound and the connected message, so each shows the time since the latest of those
     * calls.
     */
    private long startTime;

    int maxRam = 0;

    String mUploadFilePath = null;

    TextView mHardwarePath;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the module; showText and appendText go through it so callbacks can update views.
     */
    Handler mHandler = new Handler();
    /**
     * Uppercase target address taken from the MAC field for the targeted scan and its log lines;
     * scan-all mode leaves it at whatever an earlier targeted scan set.
     */
    private String mCurrentMac = "";
    /**
     * Request codes matched in onActivityResult: one for the enable-Bluetooth prompt opened by
     * onBLEDisabled, the other for the file picker.
     */
    private final int REQUEST_ENABLE_BT = 1;
    private final int REQUEST_FILE = 2;
    private Button mUpdateSecurityKey;
    private EditText mSecurityKeyEdit;
    Button mAddUserBtn;

    @Override
    public int bindLayoutID() {
        return R.layout.module_mk_bluetoothdevice;
    }

    @Override
    protected void findViews() {
        ((BaseActivity) getActivity()).hideActionBar();

        // Keeps the screen on while this window is shown, so the display does not sleep during
        // scans and lock commands.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        L.e("brand:" + android.os.Build.BRAND);
        L.e("MODEL:" + android.os.Build.MODEL);
        L.e("MANUFACTURER:" + android.os.Build.MANUFACTURER);

        mSecurityKeyEdit = findView(R.id.security_key_edit);
        mUpdateSecurityKey = findView(R.id.update_security_key);

        mHardwarePath = findView(R.id.hardware_path);
        mLogView = findView(R.id.log);
        mStatusView = findView(R.id.status);
        mDeviceMac = findView(R.id.device_mac);
        mPassword = findView(R.id.password);
        mNewPassword = findView(R.id.new_password);
        mUserId = findView(R.id.user_id);
        mUseTime = findView(R.id.use_time);
        mDeviceType = findView(R.id.device_type);
        mHardwareVersion = findView(R.id.hardware_version);
        mSoftwareVersion = findView(R.id.software_version);
        mBLEScanner = new BLEScanner(getActivity(), mBleScanObserver);


        // The address in the launching bundle wins; only if it is absent or empty is the value
        // saved by startScanDevice read back, and the field stays untouched if both are empty.
        String address = null;
        Bundle bundle = getIntentData();
        if (bundle != null)
            address = bundle.getString("address");

        if (TextUtils.isEmpty(address))
            address = SharePreUtil.getString("pref_name", getActivity(), "tl_key_address");

        if (!TextUtils.isEmpty(address))
            mDeviceMac.setText(address);

        findView(R.id.scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only asks for permission; no scan starts here, and the targeted scan is begun by
                // bluetoothPermissionGranted or, after Bluetooth is turned on, by
                // onActivityResult.
                PermissionManager.requestBluetoothPermission(MKBLEModule.this, getString(R.string.bluetooth_rationale));
            }
        });

        findView(R.id.connect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendText("连接设备");
                connectDevice();
            }
        });

        findView(R.id.open_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendText("开锁/关锁");
                openLock();
            }
        });

        findView(R.id.set_lock_direct).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setLockDirection();
            }
        });

        findView(R.id.get_lock_random_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getRandomPass();
            }
        });

        findView(R.id.do_bell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doBell();
            }
        });

        findView(R.id.config_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                configLock();
            }
        });

        findView(R.id.update_admin_pass).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                verifyAdminPass();
            }
        });

        // Kept as a field because the check box listener relabels it between the modify and verify
        // modes.
        mAddUserBtn = findView(R.id.add_user);
        mAddUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendText("添加/修改用户");
                // Starts a two-step flow: only the admin password is verified here, and the new
                // password is sent later from handlePwdVerifyResult.
                addSinglePwd();
            }
        });

        findView(R.id.delete_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendText("删除用户");
            }
        });

        findView(R.id.get_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendText("获取锁具日志");
                getLog();
            }
        });

        findView(R.id.get_lock_status).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendText("获取门锁状态");
            }
        });

        findView(R.id.update_file_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendText("升级文件验证");
            }
        });

        findView(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appendText("关闭设备");
                closeBle();
            }
        });


        findView(R.id.clear_log).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLogView.setText("");
            }
        });

        findView(R.id.select_file).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The file picker opens from externalPermissionGranted, not here.
                PermissionManager.requestExternalPermission(MKBLEModule.this, "for test");
            }
        });

        ((CheckBox) findView(R.id.cb_is_modify)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Inverted on purpose: a checked box sets isModifyUser false, so a verified
                // password ends the flow without sending a new one, and unchecking restores the
                // add or modify step.
                isModifyUser = !b;
                if (isModifyUser) {
                    mAddUserBtn.setText("修改/添加用户");
                } else {
                    mAddUserBtn.setText("验证用户");
                }
            }
        });

        findView(R.id.scan_Ble_nearby).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scan-all mode skips the MAC check, saves nothing and adds no target.
                startScanDevice(true);
            }
        });

        mUpdateSecurityKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The trimmed key goes to updateSecurityKey, which acts only when the device's
                // command creator is a FukiLockCommand.
                String key = mSecurityKeyEdit.getText().toString().trim();
                appendText("更新厂商密钥");
                updateSecurityKey(key);
            }
        });
    }

    /**
     * Starts a scan in one of two modes: targeted mode validates the MAC field, saves it for the
     * next launch and registers it as the target, while scan-all mode lists whatever is found. The
     * loading indicator stays up until onDeviceFound or onScanStopped closes it.
     */
    public void startScanDevice(boolean isScanAll) {
        this.mIsScanAll = isScanAll;

        if (!isScanAll) {
            // Uppercased before checking and saving, so a lowercase entry is stored and targeted
            // in upper case.
            mCurrentMac = mDeviceMac.getText().toString().toUpperCase();

            // Exactly 16 characters are required; with any other length the scan is not started
            // and nothing is saved.
            if (TextUtils.isEmpty(mCurrentMac) || mCurrentMac.length() != 16) {
                ToastUtil.normal("设备ID地址错误");
                return;
            }

            SharePreUtil.putString("pref_name", getActivity(), "tl_key_address", mCurrentMac);
        }

        startTime = System.currentTimeMillis();
        // Order is stop, clean, then add this call's target and start, so the new target is added
        // only after the scanner has been cleaned.
        mBLEScanner.stopScan(false);
        mBLEScanner.clean();
        if (!isScanAll) {
            mBLEScanner.addTarget(new BLETarget(89, mCurrentMac));
        }
        mBLEScanner.startScan(-1);
        showLoading();
        L.e(TAG, "startScanDevice mCurrentMac:" + mCurrentMac + "  --isScanAll" + isScanAll);
    }

    /**
     * Runs when the permission for request code 6 is granted and starts a targeted scan using the
     * MAC field.
     */
    @PermissionGranted(requestCode = 6)
    public void bluetoothPermissionGranted() {
        Logger.i("bluetoothPermissionGranted");
        startScanDevice(false);
    }

    /**
     * When that permission is refused, shows a dialog instead of scanning.
     */
    @PermissionDenied(requestCode = 6)
    public void bluetoothPermissionDenied() {
        Logger.e("bluetoothPermissionDenied");
        new PermissionDialog(getActivity(), getString(R.string.location_permission_hint)).show();
    }

    /**
     * Opens the system content picker for any MIME type; the chosen file comes back to
     * onActivityResult under REQUEST_FILE.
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
        new PermissionDialog(getActivity(), "需要读取文件权限").show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Enable-Bluetooth result: acceptance restarts the targeted scan, refusal only shows a
        // toast.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                startScanDevice(false);
            } else {
                Toast.makeText(getActivity(), "please open your bluetooth!", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == REQUEST_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing Uri or a failing path lookup leaves mUploadFilePath at its earlier
                // value (null on the first pick), and the label then shows that value.
                if (data != null && data.getData() != null) {
                    try {
                        Uri uri = data.getData();
                        L.e("uri:" + uri);
                        L.e("uri getPath:" + uri.getPath());
                        mUploadFilePath = MediaHelper.getRealPathFromURI(getActivity(), data.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                L.e("filePath:" + mUploadFilePath);
                mHardwarePath.setText("固件路径:" + mUploadFilePath);
            } else {
                Toast.makeText(getActivity(), "获取本地文件失败!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Connects to the device from the last targeted scan and installs the listener that gets both
     * connection changes and the replies to the command methods, which arrive in its
     * onCommandResult.
     */
    public void connectDevice() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }

        startTime = System.currentTimeMillis();
        mCurrentBleDeviceInstance.setReceiveTimeOut(3000);
        mCurrentBleDeviceInstance.startConnect(new IDeviceConnectListener() {
            @Override
            public void onConnectStatus(int connectStatus) {
                switch (connectStatus) {
                    // On connect the scanner is stopped and the time since connectDevice was
                    // pressed is shown; for example, a start at 1000 and a connection at 1850
                    // shows 850ms.
                    case BluetoothAdapter.STATE_CONNECTED:
                        String showStr = "连接成功 耗时" + (System.currentTimeMillis() - startTime) + "ms";
                        showText(showStr);
                        appendText(showStr);
                        mBLEScanner.stopScan(false);
                        break;
                    case BluetoothAdapter.STATE_DISCONNECTED:
                        String showStr2 = getString(R.string.connect_fail) + "-->STATE_DISCONNECTED:" + connectStatus;
                        showText(showStr2);
                        appendText(showStr2);
                        break;
                    default:
                        showText("onConnectStatus  other status:" + connectStatus);
                        appendText("onConnectStatus  other status:" + connectStatus);
                }
            }

            @Override
            public void onError(int code) {
                showText("连接失败：" + code);
                appendText("连接失败：" + code);
                L.e("连接失败！" + code);
            }

            @Override
            public void onCommandResult(String command, BaseDeviceResponse response) {
                L.e(TAG, "IDeviceConnectListener onCommandResult:" + command);
                // An empty command name returns before both the dispatch and the hex dump, so such
                // a reply leaves no trace in the log.
                if (TextUtils.isEmpty(command)) return;

                // Each name selects a handler; names without a branch, such as the
                // sendGetLockStatus label used by updateSecurityKey, reach only the hex dump
                // below.
                if ("enableSender".equals(command)) {
                    showText("可以发送指令");
                    appendText("可以发送指令");
                } else if ("sendOpenLock".equals(command) || "sendCloseLock".equals(command)) {
                    handleOpenResult(response);
                } else if ("sendLockDirection".equals(command)) {
                    handleDirectionResult(response);
                } else if ("sendRandomPass".equals(command)) {
                    handleRandomResult(response);
                } else if ("sendBell".equals(command)) {
                    handleCommonResult("执行门铃", response);
                } else if ("sendSettings".equals(command)) {
                    handleCommonResult("设置20秒", response);
                } else if ("sendAdminPass".equals(command)) {
                    // Both password-verify replies share one handler; the admin flag passed here
                    // decides whether modifyPass forces user ID 01 or reads the user ID field.
                    handlePwdVerifyResult(response, true);
                } else if ("sendPersistPass".equals(command)) {
                    L.e("永久密码 验证管理员密码返回");
                    handlePwdVerifyResult(response, false);
                } else if ("sendTransPass".equals(command)) {
                    handleTransAdminPassResult(response);
                }

                // Runs after whichever branch was taken, so every reply that carries bytes is also
                // logged as hex.
                if (response != null && response.getBytes() != null) {
                    appendText("返回指令：" + CHexConverter.byte2HexStr(response.getBytes(), response.getBytes().length));
                }
            }
        });
    }

    /**
     * Posts to mHandler so device and scanner callbacks can call it; it replaces the status text
     * and also shows a toast.
     */
    public void showText(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mStatusView.setText(msg);
                ToastUtil.normal(msg);
            }
        });
    }

    /**
     * Adds one line to the log view, also through mHandler, so lines appear in the order they were
     * posted.
     */
    public void appendText(final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mLogView.getText().append(msg + "\n");
            }
        });
    }

    /**
     * Sends switch code 1 while isLocked is true and 3 otherwise, after requiring a 6-character
     * admin password; handleOpenResult flips isLocked, so with successful replies the presses
     * alternate 1, 3, 1.
     */
    public void openLock() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        String password = mPassword.getText().toString();
        // Length is counted in characters; an empty entry or one of another length sends nothing.
        if (TextUtils.isEmpty(password) || password.length() != 6) {
            showText("管理员密码必须是6位");
            appendText("管理员必须是6位");
        } else {
            if (isLocked) {
                ((MKLockCommand) mCurrentBleDeviceInstance.getCommandCreator()).sendSwitchLockCmd(1, password);
            } else {
                ((MKLockCommand) mCurrentBleDeviceInstance.getCommandCreator()).sendSwitchLockCmd(3, password);
            }
        }
    }

    /**
     * Sends direction 0 when isDirection is 1 and 1 otherwise; handleDirectionResult flips
     * isDirection on success. Example: from the initial 0 the first press sends 1, a successful
     * reply sets isDirection to 1, and the next press sends 0.
     */
    public void setLockDirection() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        appendText("开始设置左右开门");

        if (isDirection == 1) {
            // 左开锁
            ((MKLockCommand) mCurrentBleDeviceInstance.getCommandCreator()).sendLockDirectionCmd(0);
        } else {
            ((MKLockCommand) mCurrentBleDeviceInstance.getCommandCreator()).sendLockDirectionCmd(1);
        }
    }

    /**
     * Needs no password; handleRandomResult shows the data of the reply named sendRandomPass.
     */
    public void getRandomPass() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        appendText("获取随机秘钥");
        ((MKLockCommand) mCurrentBleDeviceInstance.getCommandCreator()).sendQueryRandomPass();
    }

    /**
     * Requires the same 6-character admin password as openLock before the bell command is sent.
     */
    public void doBell() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        String pass = mPassword.getText().toString();
        if (TextUtils.isEmpty(pass) || pass.length() != 6) {
            showText("管理员密码必须是6位");
            appendText("管理员必须是6位");
        } else {
            appendText("门铃");
            ((MKLockCommand) mCurrentBleDeviceInstance.getCommandCreator()).sendLockBellCmd(pass);
        }
    }

    /**
     * Sends the verify command with code 13 and the admin password; when the reply reaches
     * handlePwdVerifyResult with isModifyUser true, modifyPass follows.
     */
    public void verifyAdminPass() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        String pass = mPassword.getText().toString();
        if (TextUtils.isEmpty(pass) || pass.length() != 6) {
            showText("管理员密码必须是6位");
            appendText("管理员必须是6位");
        } else {
            appendText("验证管理员密码");
            ((MKLockCommand) mCurrentBleDeviceInstance.getCommandCreator()).sendVerifyPassCmd("13", pass);
        }
    }

    /**
     * Both the admin and the new password must be 6 characters, yet only the admin password is
     * sent here, with code 11; the new password is sent later by modifyPass after a successful
     * verify reply.
     */
    public void addSinglePwd() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        String adminPass = mPassword.getText().toString();
        String singlePass = mNewPassword.getText().toString();
        if (TextUtils.isEmpty(adminPass) || adminPass.length() != 6) {
            showText("管理员密码必须是6位");
            appendText("管理员必须是6位");
        } else {
            if (TextUtils.isEmpty(singlePass) || singlePass.length() != 6) {
                showText("新密码必须是6位");
                appendText("新密码必须是6位");
            } else {
                appendText("准备 添加/验证单个密码");
                ((MKLockCommand) mCurrentBleDeviceInstance.getCommandCreator()).sendVerifyPassCmd("11", adminPass);
            }
        }
    }

    /**
     * True while the check box is unchecked; in handlePwdVerifyResult it decides whether a
     * successful verify goes on to modifyPass.
     */
    boolean isModifyUser = true;

    /**
     * Second step of the password flow, called from handlePwdVerifyResult. With admin true the
     * user ID is forced to 01; otherwise the user ID field must hold exactly 2 characters, such as
     * 05, or nothing is sent.
     */
    public void modifyPass(boolean admin) {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        // The new password is read again at this point, so an edit made between the verify press
        // and its reply is what gets sent.
        String singlePass = mNewPassword.getText().toString();
        if (TextUtils.isEmpty(singlePass) || singlePass.length() != 6) {
            showText("新密码必须是6位");
            appendText("新密码必须是6位");
        } else {
            String userId = mUserId.getText().toString();
            if (!admin) {
                if (TextUtils.isEmpty(userId) || userId.length() != 2) {
                    showText("请输入userid,长度必须是2");
                    appendText("请输入userid,长度必须是2");
                    return;
                }
                appendText("添加密码：" + singlePass);
            } else {
                appendText("修改管理员密码:" + singlePass);
                userId = "01";
            }

            ((MKLockCommand) mCurrentBleDeviceInstance.getCommandCreator()).sendAddOrModifyPassCmd(userId, singlePass);
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mCurrentBleDeviceInstance == null) {
                ToastUtil.normal("请先查找设备！");
                return;
            }
            mHandler.postDelayed(this, 10000);
        }
    };

    /**
     * Either 0 or 1; setLockDirection reads it to pick the direction argument, and
     * handleDirectionResult flips it on each success.
     */
    int isDirection = 0;


    /**
     * Starts true, so the first switch command uses code 1; handleOpenResult flips it on every
     * recognised status.
     */
    boolean isLocked = true;

    /**
     * Sends the settings command with argument 0x14; handleCommonResult reports the reply named
     * sendSettings.
     */
    public void configLock() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        appendText("门铃");

        ((MKLockCommand) mCurrentBleDeviceInstance.getCommandCreator()).sendSettingsCmd(0x14);
    }

    /**
     * Unlike the other commands, it calls the base command creator without a cast and passes log
     * as the argument.
     */
    public void getLog() {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        mCurrentBleDeviceInstance.getCommandCreator().sendGetLog("log");
    }

    /**
     * Closes and drops the device if there is one, then stops the scanner; with the field null
     * again, every command method stops at its guard until a new scan finds the device.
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
     * Only a FukiLockCommand creator receives the key; for any other creator a toast is shown and
     * nothing is sent.
     */
    public void updateSecurityKey(String key) {
        if (mCurrentBleDeviceInstance == null) {
            ToastUtil.normal("请先查找设备！");
            return;
        }
        // 更新密钥
        if (!(mCurrentBleDeviceInstance.getCommandCreator() instanceof FukiLockCommand)) {
            ToastUtil.normal("只有fuki可以更新厂商密钥");
            return;
        }

        ((FukiLockCommand) mCurrentBleDeviceInstance.getCommandCreator()).updateSecurityKey(key, "sendGetLockStatus");
    }

    /**
     * Callbacks from mBLEScanner; they read and write mCurrentBleDeviceInstance and mIsScanAll,
     * which tie each scan to the commands that follow.
     */
    IBLEScanObserver mBleScanObserver = new IBLEScanObserver() {
        @Override
        public void onScanStarted() {
            L.e(TAG, "onScanStarted  mCurrentMac:" + mCurrentMac);
            // Starting a scan drops any existing device, closing it first, so a rescan never keeps
            // the previous device object.
            if (mCurrentBleDeviceInstance != null) {
                mCurrentBleDeviceInstance.close(false);
                mCurrentBleDeviceInstance = null;
            }
        }

        @Override
        public void onScanStopped() {
            L.e(TAG, "onScanStopped ----:");
            // A stop with no device means the target was not found; the loading indicator closes
            // either way.
            if (mCurrentBleDeviceInstance == null) {
                showText(getString(R.string.device_not_found));
            }
            closeLoading();
        }

        @Override
        public void onDeviceFound(BLEDevice mDevice) {
            String found = "找到设备:name: " + mDevice.getName() + ", addr: " + mDevice.getAddress() + ", 耗时：" + (System.currentTimeMillis() - startTime) + "ms";

            // Scan-all mode logs each device and returns before creating an instance, so
            // connectDevice still reports no device after such a scan.
            if (mIsScanAll) {
                L.e("onDeviceFound:" + mDevice.getAddress());
                String content = found + "\nmanu:" + mDevice.getManuStr() + ",manuId:" + mDevice.getManuId();
                appendText(content);

                closeLoading();
                return;
            }

            // Only the first match is kept; further reports during the same scan are ignored.
            if (mCurrentBleDeviceInstance != null) {
                return;
            }

            // Every instance created here is an MKLockDevice, and the command methods cast its
            // command creator to MKLockCommand.
            mCurrentBleDeviceInstance = new MKLockDevice(MKBLEModule.this.getActivity(), mDevice.getDevice());

            showText(found);

            L.e("onDeviceFound:" + mDevice.getAddress());
            String content = found + "\nmanu:" + mDevice.getManuStr() + ",manuId:" + mDevice.getManuId();
            appendText(content);
            closeLoading();
        }

        @Override
        public void onBLEDisabled() {
            // Asks the user to turn Bluetooth on; the answer arrives in onActivityResult under
            // REQUEST_ENABLE_BT.
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }

        @Override
        public void onBLEUnsupported() {

        }

        @Override
        public void onScanTimeout() {

        }

        @Override
        public void onError(String errorCode) {
            L.e("mBleScanObserver onError:" + errorCode);
        }
    };

    /**
     * Handles replies to both open and close, reading only a LockStatusResponse and staying silent
     * for other types. Open, keep and close statuses all count as success and flip isLocked, while
     * any other status reports failure and leaves it unchanged.
     */
    private void handleOpenResult(BaseDeviceResponse response) {
        if (response instanceof LockStatusResponse) {
            LockStatusResponse statusResponse = (LockStatusResponse) response;
            int status = statusResponse.getLockStatus();
            if (status == MKConstants.LOCK_STATUS_OPEN || status == MKConstants.LOCK_STATUS_KEEP) {
                String msg = "开锁成功，电量：" + statusResponse.getLockBattery();
                showText(msg);
                appendText(msg);
                isLocked = !isLocked;
            } else if (status == MKConstants.LOCK_STATUS_CLOSE) {
                String msg = "关锁成功，电量：" + statusResponse.getLockBattery();
                showText(msg);
                appendText(msg);
                isLocked = !isLocked;
            } else {
                String msg = "操作失败";
                showText(msg);
                appendText(msg);
            }
        }
    }

    /**
     * On success the message depends on isDirection before the flip: 0 reports right-opening and
     * sets 1, 1 reports left-opening and sets 0; a failure leaves isDirection unchanged.
     */
    private void handleDirectionResult(BaseDeviceResponse response) {
        if (response.isSuccess()) {
            String msg = "";
            if (isDirection == 0) {
                msg = "设置右开门成功";
                showText(msg);
                appendText(msg);
                isDirection = 1;
            } else {
                msg = "设置左开门成功";
                showText(msg);
                appendText(msg);
                isDirection = 0;
            }
        } else {
            String msg = "设置操作失败";
            showText(msg);
            appendText(msg);
        }
    }

    /**
     * Reads only CommonDeviceResponse replies; on success the status shows a fixed message while
     * the log gets the response data.
     */
    private void handleRandomResult(BaseDeviceResponse response) {
        if (response instanceof CommonDeviceResponse) {
            CommonDeviceResponse commonDeviceResponse = (CommonDeviceResponse) response;
            if (commonDeviceResponse.isSuccess()) {
                String msg = "获取随机秘钥成功";
                showText(msg);
                appendText("获取随机秘钥：" + commonDeviceResponse.getRespData());
            } else {
                String msg = "获取随机秘钥失败";
                showText(msg);
                appendText(msg);
            }
        }
    }

    /**
     * After a failed verify nothing more is sent; after a success the flow continues to modifyPass
     * only when isModifyUser is true, with admin passed through unchanged.
     */
    private void handlePwdVerifyResult(BaseDeviceResponse response, boolean admin) {
        if (response.isSuccess()) {
            String msg = "管理员密码验证成功";
            showText(msg);
            appendText(msg);

            if (isModifyUser) {
                appendText("准备修改/添加密码");
                modifyPass(admin);
            } else {
                appendText("验证密码完成");
            }
        } else {
            String msg = "管理员密码验证失败";
            showText(msg);
            appendText(msg);
        }
    }

    /**
     * Reports success or failure of replies named sendTransPass and changes no state.
     */
    private void handleTransAdminPassResult(BaseDeviceResponse response) {
        if (response.isSuccess()) {
            String msg = "密码添加/修改成功";
            showText(msg);
            appendText(msg);
        } else {
            String msg = "密码添加/修改失败";
            showText(msg);
            appendText(msg);
        }
    }

    /**
     * Shared by the bell and settings replies: the caller's prefix is joined with a success or
     * failure word and sent to both the status and the log.
     */
    private void handleCommonResult(String prefix, BaseDeviceResponse response) {
        if (response.isSuccess()) {
            String msg = prefix + "成功";
            showText(msg);
            appendText(msg);
        } else {
            String msg = prefix + "失败";
            showText(msg);
            appendText(msg);
        }
    }

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int resId, ViewGroup root) {
        return null;
    }

    @Override
    public void createRegister() {

    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData(Bundle bundle) {

    }

    /**
     * 点击监听
     */
    @Override
    protected void initListener() {

    }

    @Override
    public void refreshModule() {

    }


}

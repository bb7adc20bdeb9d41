package com.braletor.tools.bluetoothdevice.bluetooth.base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.braletor.eagle.base.utils.L;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.BinaryUtil;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.IBLEScanObserver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Scans for BLE devices and reports each one that matches a target once per scan (every device when
 * there is no target). A target given with a manufacturer id only matches advertisements of that
 * company. The scan ends after its time-out or by stopScan.
 */
public class BLEScanner {
    private static final String TAG = "BLEScanner";
    private static final int DEFAULT_SCAN_MILLIS = 10000;

    private final Context mContext;
    private final IBLEScanObserver mObserver;
    private final List<BLETarget> mTargets = new ArrayList<>();
    private final Set<String> mFound = new HashSet<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothLeScanner mScanner;
    private boolean mScanning;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // handled as a new main-thread task, never inside the startScan call
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ScanRecord record = result.getScanRecord();
                    if (mScanning) {
                        foundDevice(result.getDevice(), record == null ? null : record.getBytes(), result.getRssi());
                    }
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            mScanning = false;
            mHandler.removeCallbacks(mTimeout);
            mObserver.onError("scan failed: " + errorCode);
        }
    };

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            mObserver.onScanTimeout();
            stopScan(true);
        }
    };

    private final Runnable mDelayedStart = new Runnable() {
        @Override
        public void run() {
            startScan(-1);
        }
    };

    public BLEScanner(Context context, IBLEScanObserver observer) {
        mContext = context.getApplicationContext();
        mObserver = observer;
    }

    public void addTarget(BLETarget target) {
        mTargets.add(target);
    }

    public void clean() {
        mTargets.clear();
    }

    /**
     * Scans for timeoutMillis; zero or less scans for the default 10 s.
     */
    public void startScan(int timeoutMillis) {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            mObserver.onBLEUnsupported();
            return;
        }
        if (!adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            mObserver.onBLEDisabled();
            return;
        }
        stopScan(false);
        mScanner = adapter.getBluetoothLeScanner();
        mFound.clear();
        mScanning = true;
        mObserver.onScanStarted();
        mHandler.postDelayed(mTimeout, timeoutMillis > 0 ? timeoutMillis : DEFAULT_SCAN_MILLIS);
        mScanner.startScan(mScanCallback);
    }

    public void startScanDelayed(long delayMillis) {
        mHandler.removeCallbacks(mDelayedStart);
        mHandler.postDelayed(mDelayedStart, delayMillis);
    }

    /**
     * Stops a running or pending scan; with notify the observer hears onScanStopped.
     */
    public void stopScan(boolean notify) {
        mHandler.removeCallbacks(mDelayedStart);
        mHandler.removeCallbacks(mTimeout);
        if (!mScanning) {
            return;
        }
        mScanning = false;
        try {
            mScanner.stopScan(mScanCallback);
        } catch (IllegalStateException e) {
            L.e(TAG, "stopScan: " + e); // Bluetooth was switched off meanwhile
        }
        if (notify) {
            mObserver.onScanStopped();
        }
    }

    /**
     * A device seen by a scan, with its advertisement record (null from classic discovery).
     */
    void foundDevice(BluetoothDevice device, byte[] scanRecord, int rssi) {
        if (device == null || !mFound.add(device.getAddress())) {
            return;
        }
        BLEDevice bleDevice = new BLEDevice(device);
        // advertisement structures: length, type, data; type 0xFF is manufacturer data with the
        // company id first (low byte first)
        for (int i = 0; scanRecord != null && i + 1 < scanRecord.length && scanRecord[i] != 0; i += (scanRecord[i] & 0xFF) + 1) {
            int length = scanRecord[i] & 0xFF;
            if ((scanRecord[i + 1] & 0xFF) == 0xFF && length >= 3 && i + length < scanRecord.length) {
                bleDevice.setManuId((scanRecord[i + 2] & 0xFF) | (scanRecord[i + 3] & 0xFF) << 8);
                bleDevice.setManuBytesAndStr(BinaryUtil.subBytes(scanRecord, i + 4, length - 3));
            }
        }
        L.d(TAG, "found " + device.getAddress() + " rssi " + rssi + " manu " + bleDevice.getManuStr());
        if (isTarget(bleDevice)) {
            mObserver.onDeviceFound(bleDevice);
        }
    }

    private boolean isTarget(BLEDevice device) {
        if (mTargets.isEmpty()) {
            return true;
        }
        for (BLETarget target : mTargets) {
            if ((target.manuId == null || target.manuId.equals(device.getManuId()))
                    && target.isTarget(device.getName(), device.getAddress(), device.getManuBytes())) {
                return true;
            }
        }
        return false;
    }
}

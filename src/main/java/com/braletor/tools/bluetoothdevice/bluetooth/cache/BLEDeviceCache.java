/*
 * Caches Bluetooth devices by address in a process-wide singleton, and stamps each entry with the
 * time it was saved or last read. findDevice gives each entry a sliding one-hour lifetime: a hit
 * within the hour refreshes the stamp, and an expired entry is removed and reported as absent.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.cache;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public class BLEDeviceCache {
    private ConcurrentHashMap<String, CacheModel> cacheModelMap = new ConcurrentHashMap<>();

    //有效时间 1h
    private static final long EFFECTIVE_TIME = 60 * 60 * 1000;

    /**
     * The holder class defers creating the instance until getInstance first loads it, and JVM
     * class initialization makes that creation happen once.
     */
    private static class BLEDeviceCacheHolder {
        private static final BLEDeviceCache bleDeviceCache = new BLEDeviceCache();
    }

    public static BLEDeviceCache getInstance() {
        return BLEDeviceCacheHolder.bleDeviceCache;
    }

    /**
     * 读取缓存，超出有效期删除
     * @param mAddress
     * @return
     */
    public BluetoothDevice findDevice(String mAddress) {
        // ConcurrentHashMap rejects null keys, so a null address throws here.
        CacheModel cacheModel = cacheModelMap.get(mAddress);
        if (cacheModel != null) {
            long timestamp = cacheModel.getTimestamp();
            long currentTimeMillis = System.currentTimeMillis();
            BluetoothDevice bluetoothDevice = cacheModel.getBluetoothDevice();

            if (currentTimeMillis - timestamp < EFFECTIVE_TIME) {
                // Example: saved at minute 0 and read at minute 30, the entry is returned and
                // restamped at 30, so it now expires at minute 90 unless it is read again.
                CacheModel model = new CacheModel(bluetoothDevice, currentTimeMillis);
                cacheModelMap.replace(mAddress, model);
                return bluetoothDevice;
            } else {
                // Inside the class, this single-String call resolves to the private overload
                // rather than the varargs one.
                delete(mAddress);
            }
        }
        return null;
    }

    /**
     * 新增
     * @param device
     */
    public void save(BluetoothDevice device) {
        String address = device.getAddress();
        CacheModel cacheModel = new CacheModel(device, System.currentTimeMillis());
        // Saving an address that is already cached overwrites its entry and restarts its hour.
        cacheModelMap.put(address, cacheModel);
    }

    /**
     * 删除缓存
     * @param address
     */
    private void delete(String address) {
        cacheModelMap.remove(address);
    }

    /**
     * 删除缓存
     * @param device
     */
    public void delete(BluetoothDevice device) {
        String address = device.getAddress();
        cacheModelMap.remove(address);
    }

    /**
     * 删除缓存
     * @param addressArr
     */
    public void delete(String ...addressArr) {
        for (String address : addressArr) {
            // Empty or null addresses are skipped, which also keeps null keys away from the map.
            if (!TextUtils.isEmpty(address)) {
                cacheModelMap.remove(address);
            }
        }
    }

    /**
     * 删除所有缓存
     */
    public void clearAll() {
        cacheModelMap.clear();
    }
}

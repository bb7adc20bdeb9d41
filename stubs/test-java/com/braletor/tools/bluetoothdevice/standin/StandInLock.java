package com.braletor.tools.bluetoothdevice.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stands in for a BLE door lock in range of the phone, on Robolectric's Bluetooth shadows (a real lock
 * can't be had here); switches the phone's Bluetooth on. It advertises its name and MAC (an MK lock also manufacturer data of company 89:
 * its 16-character id and a status byte), accepts GATT connections with its lock service, and carries
 * the packets the app writes to its LockFirmware and the answers back as notifications.
 * Fuki and SmartLock locks use service 0000484a-ff4d-... (write b002, notify b001), MK locks the
 * Nordic UART service 6e400001-... (write 6e400002, notify 6e400003).
 */
public class StandInLock {
    private static final UUID FUKI_SERVICE = UUID.fromString("0000484a-ff4d-414e-5349-4f4e5f534552");
    private static final UUID FUKI_WRITE = UUID.fromString("0000b002-ff4d-414e-5349-4f4e5f534552");
    private static final UUID FUKI_NOTIFY = UUID.fromString("0000b001-ff4d-414e-5349-4f4e5f534552");
    private static final UUID MK_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID MK_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID MK_NOTIFY = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int MK_COMPANY_ID = 89;

    public final LockFirmware firmware;
    public final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private StandInLock(LockFirmware.Kind kind, String name, String mac, String deviceId) {
        String address = mac.contains(":") ? mac.toUpperCase() : mac.toUpperCase().replaceAll("(..)(?!$)", "$1:");
        firmware = new LockFirmware(kind, address, deviceId);
        phoneReady();
        BluetoothAdapter adapter = adapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        advertise(adapter, name, deviceId);
    }

    public static StandInLock fuki(String name, String mac) {
        return new StandInLock(LockFirmware.Kind.FUKI, name, mac, null);
    }

    public static StandInLock mk(String name, String mac, String deviceId) {
        return new StandInLock(LockFirmware.Kind.MK, name, mac, deviceId);
    }

    public static StandInLock smart(String name, String mac) {
        return new StandInLock(LockFirmware.Kind.SMART, name, mac, null);
    }

    /**
     * The start step "lock NAME MAC [ID16]": a Fuki lock, or with a 16-character id an MK lock.
     */
    public static StandInLock inRange(String name, String mac, String deviceId) {
        return deviceId == null || deviceId.isEmpty() ? fuki(name, mac) : mk(name, mac, deviceId);
    }

    private static BluetoothAdapter adapter() {
        return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /**
     * A lock is only in range of a phone whose Bluetooth is on. Switching it on, the system tells
     * the apps' receivers, as Android does (Robolectric's shadow doesn't).
     */
    private static void phoneReady() {
        if (adapter().isEnabled()) {
            return;
        }
        shadowOf(adapter()).setEnabled(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF));
    }

    /** Flags, complete local name and, for an MK lock, manufacturer data. */
    private void advertise(BluetoothAdapter adapter, String name, String deviceId) {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        record.write(2);
        record.write(0x01);
        record.write(0x06);
        record.write(name.length() + 1);
        record.write(0x09);
        record.write(name.getBytes(), 0, name.length());
        if (deviceId != null) {
            record.write(deviceId.length() + 4);
            record.write(0xFF);
            record.write(MK_COMPANY_ID);
            record.write(0);
            record.write(deviceId.getBytes(), 0, deviceId.length());
            record.write(firmware.open ? 1 : 0);
        }
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record.toByteArray()), -55,
                SystemClock.elapsedRealtimeNanos());
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        scanner.addScanResult(result);
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** A new GATT connection from the app: offer the lock service, connect, relay. */
    private void accept(BluetoothGatt gatt) {
        boolean mk = firmware.kind == LockFirmware.Kind.MK;
        BluetoothGattService service = new BluetoothGattService(mk ? MK_SERVICE : FUKI_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(mk ? MK_WRITE : FUKI_WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(mk ? MK_NOTIFY : FUKI_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new Relay(app, notify));
        handler.post(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED));
    }

    /** Passes the lock's callbacks on to the app, and the app's writes to the firmware. */
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final BluetoothGattCharacteristic notify;

        Relay(BluetoothGattCallback app, BluetoothGattCharacteristic notify) {
            this.app = app;
            this.notify = notify;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
            if (Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                send(gatt, firmware.onNotificationsEnabled());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] packet = characteristic.getValue().clone();
            app.onCharacteristicWrite(gatt, characteristic, status);
            send(gatt, firmware.onWrite(packet));
        }

        private void send(BluetoothGatt gatt, List<byte[]> packets) {
            for (byte[] packet : packets) {
                handler.post(() -> {
                    notify.setValue(packet);
                    app.onCharacteristicChanged(gatt, notify, packet);
                });
            }
        }
    }
}

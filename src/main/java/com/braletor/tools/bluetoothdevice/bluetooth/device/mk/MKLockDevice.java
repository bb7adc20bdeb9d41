/*
 * Manages one GATT connection to the lock. After service discovery it keeps the write
 * characteristic and enables notifications on the read characteristic, retrying discovery while
 * the lock service is not found. Notifications are decrypted on mHandler's thread and parsed by
 * MKLockResponseHandler. Each parsed result goes both to notifyCommandResult and to
 * mDeviceListener under the same function-name tag.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.device.mk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.braletor.eagle.base.utils.L;
import com.braletor.tools.bluetoothdevice.bluetooth.base.DeviceBaseBT4;
import com.braletor.tools.bluetoothdevice.bluetooth.callback.VerticaleCallback;
import com.braletor.tools.bluetoothdevice.bluetooth.model.CommonDeviceResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MKLockDevice extends DeviceBaseBT4 {

    private UUID UUID_LOCK_SERVICE = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private UUID UUID_LOCK_WRITE = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private UUID UUID_LOCK_READ = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    private String mPwd;

    private List<byte[]> mByteList = new ArrayList<>();

    public MKLockDevice(Context con, BluetoothDevice device) {
        super(con, device);
        addCommandCreator(null);
    }

    public  void setPwd(String password){
        this.mPwd = password;
    }


    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // A failed status and a missing service both fall through to the retry below.
        if (status == BluetoothGatt.GATT_SUCCESS) { // 尝试获取服务，需要判断status
            BluetoothGattService service = mBluetoothGatt.getService(UUID_LOCK_SERVICE);
            if (service != null) {
                // An existing write characteristic is kept, not replaced.
                if (mWriteCharacteristic == null) {
                    mWriteCharacteristic = service.getCharacteristic(UUID_LOCK_WRITE);
                }
                setCharacteristicNotification(UUID_LOCK_SERVICE, UUID_LOCK_READ, null, true);
                return;

            }
        }
        // Discovery is re-run at most three times; after that, error 1010 is reported and the
        // connection closed.
        if (discoveryServiceTimes < 3) {
            L.d(TAG, "discoverServices");
            mBluetoothGatt.discoverServices();
            discoveryServiceTimes++;
        } else {
            onError(1010);
            close(false);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        L.d(TAG, "onDescriptorWrite");

            // enableSender is reported with null data on every descriptor write; status only
            // reaches super.
            mDeviceListener.onCommandResult("enableSender", null);
    }

    @Override
    public MKLockCommand getCommandCreator() {
        // The cast throws ClassCastException if the installed creator is not an MKLockCommand.
        return (MKLockCommand) mCommandCreator;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        if (stop) {
            return;
        }
        String readUUID = characteristic.getUuid().toString();
        if (readUUID.equals(UUID_LOCK_READ.toString().toLowerCase())) {
            // The value is taken in the callback, before posting, so the task uses this
            // notification's bytes, not whatever the characteristic holds when the task runs.
            final byte[] receiveBytes = characteristic.getValue();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Same numeric argument and key string as ByteUtil.Encrypt in
                    // MKLockCommand.createSendBytes.
                    byte[] bytes = ByteUtil.Decrypt(receiveBytes, 0x000D,"CIPHER_KEY_PLACEHOLDER");
                    MKLockResponseHandler handler = new MKLockResponseHandler(bytes);
                    try {
                        // Frames failing the AA check are dropped silently. Exceptions from handle
                        // are printed and swallowed, so such frames report no result.
                        if (handler.isValid()) {
                            handler.handle(new VerticaleCallback<CommonDeviceResponse>() {
                                @Override
                                public void onResult(String tag, CommonDeviceResponse data) {
                                    notifyCommandResult(tag, 1);
                                    mDeviceListener.onCommandResult(tag, data);
                                }
                            });

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }
    }


}

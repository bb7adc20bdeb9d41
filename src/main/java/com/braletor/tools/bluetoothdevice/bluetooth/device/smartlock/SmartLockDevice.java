/*
 * Connects to the smart lock over BLE GATT and turns its notifications into parsed replies.
 * Service discovery picks up the write characteristic and enables notifications on the read
 * characteristic, retrying discovery before giving up. Each notification packet is posted to
 * mHandler, where packets collect in mByteList until the header's length is reached, then are
 * merged and handed to SmartLockResponseHandler; valid replies mark the queued command done and
 * reach mDeviceListener under their function name.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.device.smartlock;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.braletor.eagle.base.utils.L;
import com.braletor.tools.bluetoothdevice.bluetooth.base.DeviceBaseBT4;
import com.braletor.tools.bluetoothdevice.bluetooth.callback.VerticaleCallback;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.BinaryUtil;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.CHexConverter;
import com.braletor.tools.bluetoothdevice.bluetooth.model.BaseDeviceResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 智能门锁蓝牙设备
 */

public class SmartLockDevice extends DeviceBaseBT4 {

    /**
     * The three UUIDs share one base and must match the lock's service, write and notify
     * characteristics for discovery to succeed.
     */
    private UUID UUID_LOCK_SERVICE = UUID.fromString("0000484a-ff4d-414e-5349-4f4e5f534552");
    private UUID UUID_LOCK_WRITE = UUID.fromString("0000b002-ff4d-414e-5349-4f4e5f534552");
    private UUID UUID_LOCK_READ = UUID.fromString("0000b001-ff4d-414e-5349-4f4e5f534552");

    private String mPwd;

    /**
     * Holds the packets of the reply being reassembled, with the first packet carrying the header;
     * it is read and changed only inside Runnables posted to mHandler, and cleared once a reply
     * completes or overshoots its length.
     */
    private List<byte[]> mByteList = new ArrayList<>();


    public SmartLockDevice(Context context, BluetoothDevice device) {
        super(context, device);
        addCommandCreator(null);
    }


    public void setPwd(String mPwd) {
        this.mPwd = mPwd;
    }


    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        L.e("onServicesDiscovered-->cost  :" + (System.currentTimeMillis() - connectStartTime) + " millis");

        boolean success = false;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothGattService service = mBluetoothGatt.getService(UUID_LOCK_SERVICE);
            if (service != null) {
                //获取写入特征
                if (mWriteCharacteristic == null) {
                    // An earlier attempt's characteristic is kept if already set, so a retried
                    // discovery does not replace it.
                    mWriteCharacteristic = service.getCharacteristic(UUID_LOCK_WRITE);
                }
                //设置读取特征通知
                setCharacteristicNotification(UUID_LOCK_SERVICE, UUID_LOCK_READ, null, true);
                success = true;
            }
        }
        if (!success) {
            // Failed discovery is retried while discoveryServiceTimes is below 3, then reported as
            // error 1010 and the connection is closed.
            if (discoveryServiceTimes < 3) {
                L.d(TAG, "discoverServices");
                mBluetoothGatt.discoverServices();
                discoveryServiceTimes++;
            } else {
                onError(1010);
                close(false);
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);

        // Once stop is set, incoming notifications are dropped before any buffering.
        if (stop) {
            L.e("333.onCharacteristicChanged but stopped");
            return;
        }
        if (characteristic.getUuid().toString().equals(UUID_LOCK_READ.toString().toLowerCase())) {

            final byte[] dealBytes = characteristic.getValue();
            // Reassembly runs on mHandler's thread, so mByteList is touched from that one thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String responseStr = CHexConverter.byte2HexStr(dealBytes, dealBytes.length);
                    L.e(TAG, "onCharacteristicChanged：" + responseStr);

                    int totalLength = 0;
                    int length;

                    //如果集合不为空，说明是分包的数据，首先从list集合中获取长度,
                    if (!mByteList.isEmpty()) {
                        // Continuation packets carry no header, so the expected length is read
                        // from bytes 5 and 6 of the buffered first packet, reordered as {0, 0,
                        // b[6], b[5]} before BinaryUtil.bytesToInt.
                        byte[] bytes = mByteList.get(0);
                        byte[] lengthBytes = new byte[]{0x00, 0x00, bytes[6], bytes[5]};
                        length = BinaryUtil.bytesToInt(lengthBytes);

                        //计算list集合中数据的长度
                        for (int i = 0; i < mByteList.size(); i++) {
                            byte[] bytes1 = mByteList.get(i);
                            totalLength += bytes1.length;
                        }
                    } else {
                        L.e(TAG, "没有分包，直接取数据，来判断长度:" + BinaryUtil.bytesToStr(true, dealBytes));
                        // A new reply must start with FEFE and be at least 7 bytes long; otherwise
                        // the packet is dropped and nothing is buffered.
                        if (BinaryUtil.bytesToStr(true, dealBytes).startsWith("FEFE") && dealBytes.length >= 7) {
                            byte[] lengthBytes = new byte[]{0x00, 0x00, dealBytes[6], dealBytes[5]};
                            length = BinaryUtil.bytesToInt(lengthBytes);
                        } else {
                            return;
                        }
                    }
                    // The length counts bytes after a 7-byte header: with length 30, a 20-byte
                    // first packet gives 13, which is less than 30, so it is buffered; a 17-byte
                    // second packet gives 17 + 20 - 7 = 30 and completes the reply.
                    if (length > dealBytes.length + totalLength - 7) {
                        //数据未接收完，继续缓存
                        mByteList.add(dealBytes);
                    } else if (length == dealBytes.length + totalLength - 7) {
                        //数据最后一包,
                        mByteList.add(dealBytes);//将最后一包加进来，再合并list集合中所有的字节数组

                        byte[] bytes = BinaryUtil.mergeBytes(mByteList);
                        // The buffer is cleared before parsing, so a parse failure cannot leave
                        // stale packets for the next reply.
                        mByteList.clear();
                        L.e("接收到锁具回复：" + BinaryUtil.bytesToStr(true, bytes));
                        // Exceptions from parsing or from the listener callbacks are printed and
                        // swallowed.
                        try {
                            SmartLockResponseHandler responseHandler = new SmartLockResponseHandler(bytes);

                            if (responseHandler.isValid()) {
                                responseHandler.handle(new VerticaleCallback() {
                                    @Override
                                    public void onResult(String functionName, BaseDeviceResponse response) {
                                        // The queued command is marked finished before the
                                        // listener is told, using the function name the handler
                                        // resolved.
                                        notifyCommandResult(functionName, 1);
                                        mDeviceListener.onCommandResult(functionName, response);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    } else {
                        L.e(TAG, "数据length为：" + length + ", 而数据实际长度为：" + (dealBytes.length - 7));
                        // When there are more bytes than the length field allows, the whole buffer
                        // is discarded, this packet included.
                        mByteList.clear();
                    }

                }
            });
        }
    }

    @Override
    public SmartLockCommand getCommandCreator() {
        // The cast assumes the command creator set up for this device is a SmartLockCommand;
        // anything else throws ClassCastException.
        return (SmartLockCommand) mCommandCreator;
    }
}

/*
 * Connects to the lock over BLE, enables notifications on its read characteristic, and rebuilds
 * notification packets into whole frames. Each frame starts with FEFE, ends with 3B and carries a
 * two-byte length at frame offsets 6 and 7. When discovery fails or the lock service is absent, it
 * is retried up to three times before error 1010 is reported and the connection closed. Each
 * notification is handled on mHandler, where mByteList collects a partial frame across packets. A
 * finished frame goes to onGetCommandBytes, which decrypts it with the command creator's key and
 * passes the parsed result to the device listener.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.device.fuki;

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
import com.braletor.tools.bluetoothdevice.bluetooth.model.CommonDeviceResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 富奇锁具设备
 **/
public class FukiLockDevice extends DeviceBaseBT4 {
    /**
     * 指令起始符
     */
    private static final String COMMAND_START = "FEFE";

    /**
     * 指令结束符
     */
    private static final String COMMAND_END = "3B";

    /**
     * Service and characteristic UUIDs for the lock; onCharacteristicChanged compares
     * UUID_LOCK_READ in lowercase string form.
     */
    private UUID UUID_LOCK_SERVICE = UUID.fromString("0000484a-ff4d-414e-5349-4f4e5f534552");
    private UUID UUID_LOCK_WRITE = UUID.fromString("0000b002-ff4d-414e-5349-4f4e5f534552");
    private UUID UUID_LOCK_READ = UUID.fromString("0000b001-ff4d-414e-5349-4f4e5f534552");

    /**
     * 分包缓存
     */
    private List<byte[]> mByteList = new ArrayList<>();


    // 构造器
    public FukiLockDevice(Context context, BluetoothDevice device) {
        super(context, device);

        //创建指令实例
        addCommandCreator(null);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothGattService bluetoothGattService = mBluetoothGatt.getService(UUID_LOCK_SERVICE);
            if (bluetoothGattService != null) {
                // An existing write characteristic is kept, so a repeated discovery callback does
                // not replace it.
                if (mWriteCharacteristic == null) {
                    mWriteCharacteristic = bluetoothGattService.getCharacteristic(UUID_LOCK_WRITE);
                }

                // Notifications on the read characteristic drive onCharacteristicChanged; the
                // return skips the retry path below.
                setCharacteristicNotification(UUID_LOCK_SERVICE, UUID_LOCK_READ, null, true);
                return;
            }
        }
        // Reached when discovery failed or the lock service is missing. Discovery is retried while
        // discoveryServiceTimes is below 3; after that, error 1010 is reported and the connection
        // closed.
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
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);

        // Notifications that arrive once stop is set are ignored.
        if (stop) return;

        // UUID.toString gives lowercase hex, so only the read characteristic passes; other
        // characteristics reach only the superclass.
        if (characteristic.getUuid().toString().equals(UUID_LOCK_READ.toString().toLowerCase())) {
            final byte[] source = characteristic.getValue();
            // Reassembly runs inside this posted task, so packets are processed one at a time, in
            // posting order, on mHandler's thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    L.e(TAG, "onCharacteristicChanged：" + CHexConverter.byte2HexStr(source));
                    String cmdTmp = BinaryUtil.bytesToStr(true, source);

                    int targetLength = 0;
                    int sourceLength = source.length;  //当前包长度
                    // cmdTmp has two characters per byte (cmdStart below halves the index), so a
                    // match at an odd index straddles two bytes and is skipped. When nothing is
                    // found, indexOf returns -1, and -1 % 2 is -1 in Java, which ends the loop.
                    int cmdStartIndex = cmdTmp.indexOf(COMMAND_START);
                    while (cmdStartIndex % 2 == 1) {
                        cmdStartIndex = cmdTmp.indexOf(COMMAND_START, cmdStartIndex + 1);
                    }

                    // Continuation path: a partial frame is cached and this packet does not begin
                    // with FEFE, which includes packets with no FEFE at all. A packet that begins
                    // with FEFE skips this block, and the cache is discarded below to start a new
                    // frame.
                    if (mByteList.size() > 0 && cmdStartIndex != 0) {
                        // 已经分包，并且后续包不是指令的起始包，
                        // 将本次数据拼接在缓存命令后，
                        byte[] cmdTotalBytes = BinaryUtil.mergeBytes(mByteList);

                        //当前指令长度
                        int cmdTotalLength = cmdTotalBytes.length;
                        L.e(TAG, "onCharacteristicChanged 333 已经分过包了，准备处理当前包，已有包字节长度：" + cmdTotalLength);

                        //缓存不足以读出长度字段时，先拼上当前包
                        if (cmdTotalLength <= 7) {
                            cmdTotalBytes = BinaryUtil.mergeBytes(cmdTotalBytes, source);
                        }

                        if (cmdTotalBytes.length <= 7) {
                            //拼接后仍不足以读出长度字段，添加分包，下一包继续
                            mByteList.add(source);
                            return;
                        }

                        //指令总长度  原始指令基础长度为7，+两位数据bytes转int，  +2  指令结束符
                        targetLength = BinaryUtil.bytesToInt(new byte[]{0x00, 0x00, cmdTotalBytes[7], cmdTotalBytes[6]}) + 9;

                        // cmdTotalLength is still the cache length before this packet, so
                        // resultLength is how many bytes this packet must supply. For example, a
                        // 10-byte cache with a target of 14 needs 4, taken from the front of the
                        // packet.
                        int resultLength = targetLength - cmdTotalLength;

                        // When the cache is already longer than the target, it is dropped and the
                        // packet is handled like a fresh one below.
                        if (resultLength < 0) {
                            //已缓存数据超出指令目标长度，丢弃缓存
                            mByteList.clear();
                        } else if (sourceLength < resultLength) {
                            //本次包长度不足以表示一个完整指令，添加分包，下一包继续
                            mByteList.add(source);
                            L.e(TAG, "onCharacteristicChanged 333-2 结束一次包处理，添加分包，已分包次数：" + mByteList.size() + " 指令目标长度：" + targetLength + "  已缓存指令长度：" + (cmdTotalLength + sourceLength));
                            return;
                        } else {
                            byte[] curResultBytes = BinaryUtil.subBytes(source, 0, resultLength);
                            mByteList.add(curResultBytes);
                            //组合当前指令并处理
                            onGetCommandBytes(BinaryUtil.mergeBytes(mByteList));
                        }
                    }
                    // Also reached after a continuation, so a FEFE later in the same packet starts
                    // a new frame; without one, the rest of the packet is ignored.
                    if (cmdStartIndex < 0) {
                        //本包中没有指令起始符，直接退出，等下一包，
                        //本次的数据包，就当没收到吧
                        return;
                    }
                    // Converts the character index into a byte offset within source.
                    int cmdStart = cmdStartIndex / 2;

                    //截取根据指令起始符后，进行组包
                    //当前保留的数据
                    byte[] resultBytes;
                    //首次开始收包，开始收取指令
                    mByteList.clear();
                    L.e(TAG, "onCharacteristicChanged 111 检测到回复指令开始 ，指令头 位置：" + cmdStart);

                    //开始剔除周期内的老数据，并生成新数据，
                    // 判断本包的数据长度，
                    if (sourceLength > cmdStart + 7) {
                        //指令头后第6、7字节为数据长度（低位在前），加9得到当前指令的总长度
                        targetLength = BinaryUtil.bytesToInt(new byte[]{0x00, 0x00, source[cmdStart + 7], source[cmdStart + 6]}) + 9;
                        //包长度大于指令起始位前+指令内容长度，说明这个包里的指令是可用的，有可能第一包就直接构成了完整的指令
                        if (sourceLength >= (cmdStart + targetLength)) {
                            //本包已包含完整指令，直接处理
                            resultBytes = BinaryUtil.subBytes(source, cmdStart, targetLength);
                            onGetCommandBytes(resultBytes);
                            return;
                        }
                    }

                    //长度不够，依然处于分包状态，要开启新一轮分包
                    //截取除去无用数据后的数据包，（有可能是完整指令包，但不是结尾）
                    resultBytes = BinaryUtil.subBytes(source, cmdStart, sourceLength - cmdStart);
                    mByteList.add(resultBytes);
                    L.e(TAG, "onCharacteristicChanged 222 首次处理包，添加分包，已分包次数：" + mByteList.size() + " 指令目标长度：" + targetLength + "  已缓存指令长度：" + resultBytes.length);
                }
            });

        }
    }

    @Override
    protected void doOnCommandEnd() {
        // Clearing at the end of each command cycle keeps a half-received frame from being joined
        // to the reply of the next command.
        super.doOnCommandEnd();
        L.e(TAG,"指令周期结束，清空mByteList");
        mByteList.clear();
    }

    /**
     * Receives a complete frame from either path. The cache is cleared first, so even a malformed
     * frame ends the current reassembly.
     */
    private void onGetCommandBytes(byte[] commandBytes) {
        //拿到完整指令了，结束收包
        mByteList.clear();

        // 判断是否符合指令规则，不符合直接丢弃
        String cmdTmp = BinaryUtil.bytesToStr(true, commandBytes);
        // Only the hex boundaries are checked here; the frame length was already taken from its
        // header.
        if (cmdTmp.startsWith(COMMAND_START) && cmdTmp.endsWith(COMMAND_END)) {
            L.e(TAG, "onCharacteristicChanged 444 " + "onGetCommandBytes 结束一次指令包处理，获取到了正确格式的指令：" + cmdTmp);
            L.e(TAG, "onCharacteristicChanged 555 " + "接收到锁具回复指令 长度：" + commandBytes.length + " 内容：" + CHexConverter.byte2HexStr(commandBytes));
            try {
                //解密
                FukiLockResponseHandler fukiLockResponseHandler = new FukiLockResponseHandler(FukiCommandParser.decryptData(commandBytes, getCommandCreator().getSecurityKeyBytes()));
                // Invalid responses are dropped without notifying the listener.
                if (fukiLockResponseHandler.isValid()) {
                    fukiLockResponseHandler.handle(new VerticaleCallback<CommonDeviceResponse>() {
                        @Override
                        public void onResult(String commandCode, CommonDeviceResponse value) {
                            // The command is marked with result 1 before the listener receives the
                            // parsed value.
                            notifyCommandResult(commandCode, 1);
                            mDeviceListener.onCommandResult(commandCode, value);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            L.e(TAG, "onCharacteristicChanged 这个指令不对啊：" + cmdTmp);
        }
    }

    @Override
    public FukiLockCommand getCommandCreator() {
        // The cast expects mCommandCreator to be a FukiLockCommand; any other type throws
        // ClassCastException.
        return (FukiLockCommand) mCommandCreator;
    }
}

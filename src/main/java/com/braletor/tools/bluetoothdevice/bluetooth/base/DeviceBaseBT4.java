/*
 * Keeps one GATT connection to a lock and serialises the lock's commands over it. Bluetooth
 * callbacks arrive on a binder thread and are re-posted to mHandler, so the queue fields (mQueue,
 * mCurrent, mPackets, mPacketIndex, mReady) are only touched on the main thread and need no
 * locking. Control runs onConnectionStateChange → discoverServices → the subclass's discovery
 * handling, which calls setCharacteristicNotification → onDescriptorWrite, which sets mReady and
 * starts nextCommand. From there each command cycles through writeNextPacket,
 * onCharacteristicWrite, then a reply (notifyCommandResult) or mTimeout, and endCommand chains
 * into the next one. close, or a final drop in onDisconnected, clears all of it.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.base;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.braletor.eagle.base.utils.L;
import com.braletor.tools.bluetoothdevice.bluetooth.base.queue.Command;
import com.braletor.tools.bluetoothdevice.bluetooth.device.BaseLockCommandSender;
import com.braletor.tools.bluetoothdevice.bluetooth.device.CommandFactory;
import com.braletor.tools.bluetoothdevice.bluetooth.device.CommandHelper;
import com.braletor.tools.bluetoothdevice.bluetooth.device.CommonLockConstants;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.IBLEDeviceInterface;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.IDeviceConnectListener;
import com.braletor.tools.bluetoothdevice.bluetooth.model.CommonDeviceResponse;

import java.util.ArrayDeque;
import java.util.List;
import java.util.UUID;

/**
 * A lock on a GATT connection: connect, discover services (the subclass picks its characteristics and
 * turns notifications on), then write the queued commands one after another in 20-byte packets.
 * A command that needs a result holds the queue until the subclass reports the reply with the
 * command's tag, or until the receive time-out passes, when the listener gets a failed response
 * under that tag. Queue work runs on the main thread.
 */
public abstract class DeviceBaseBT4 extends BluetoothGattCallback implements IBLEDeviceInterface {
    /**
     * The standard Client Characteristic Configuration descriptor; setCharacteristicNotification
     * writes it when no descriptor UUID is given.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * What one write carries without a larger MTU.
     */
    private static final int PACKET_SIZE = 20;

    protected String TAG = getClass().getSimpleName();
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected BluetoothGatt mBluetoothGatt;
    /**
     * writeNextPacket writes every packet through this field, so it must be set before
     * notifications finish enabling and mReady turns true.
     */
    protected BluetoothGattCharacteristic mWriteCharacteristic;
    protected int discoveryServiceTimes;
    /**
     * Volatile because onDescriptorWrite reads it on the callback thread. Posted tasks also check
     * it, so events already in flight when close runs are dropped.
     */
    protected volatile boolean stop;
    protected IDeviceConnectListener mDeviceListener;
    protected BaseLockCommandSender mCommandCreator;
    /**
     * Reset on every connect attempt, automatic reconnects included.
     */
    protected long connectStartTime;

    private final Context mContext;
    private final BluetoothDevice mDevice;
    private int mReceiveTimeOut;
    /**
     * Values set here: 1 while connecting, 2 once a descriptor write succeeded, 0 after close or a
     * final disconnect. Volatile because callers on any thread may read it.
     */
    private volatile int mConnectStatus;
    private boolean mAutoReconnect;
    /**
     * Each automatic reconnect spends one. With times 2, two drops reconnect and the third reaches
     * the listener as status 0.
     */
    private int mReconnectTimes;
    /**
     * Commands sent before this turns true wait in mQueue until onDescriptorWrite starts them.
     */
    private boolean mReady;
    private final ArrayDeque<Command> mQueue = new ArrayDeque<>();
    private Command mCurrent;
    private List<byte[]> mPackets;
    /**
     * Index of the next packet to write, not of the one just written.
     */
    private int mPacketIndex;

    /**
     * One runnable bounds both the writing and the wait for a reply; onCharacteristicWrite re-arms
     * it after the last packet.
     */
    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            onCommandTimeout();
        }
    };

    public DeviceBaseBT4(Context context, BluetoothDevice device) {
        mContext = context.getApplicationContext();
        mDevice = device;
    }

    /**
     * Uses the given sender, or for null the one CommandFactory makes for this lock type.
     */
    protected void addCommandCreator(BaseLockCommandSender creator) {
        // If the factory also yields null, nothing is attached and getCommandCreator returns null.
        mCommandCreator = creator != null ? creator : CommandFactory.createCommandSender(this);
        if (mCommandCreator != null) {
            mCommandCreator.attach(this);
        }
    }

    @Override
    public BaseLockCommandSender getCommandCreator() {
        return mCommandCreator;
    }

    @Override
    public IDeviceConnectListener getDeviceListener() {
        return mDeviceListener;
    }

    @Override
    public void setReceiveTimeOut(int millis) {
        mReceiveTimeOut = millis;
    }

    @Override
    public int getConnectStatus() {
        return mConnectStatus;
    }

    @Override
    public void setConnectStatus(int status) {
        mConnectStatus = status;
    }

    /**
     * After a connection drops by itself, connect again up to times times.
     */
    @Override
    public void setAutoReconnect(boolean autoReconnect, int times) {
        mAutoReconnect = autoReconnect;
        mReconnectTimes = times;
    }

    @Override
    public void startConnect(IDeviceConnectListener listener) {
        mDeviceListener = listener;
        stop = false;
        if (mBluetoothGatt != null) {
            // Closing the old client makes its late callbacks fail the gatt == mBluetoothGatt
            // check, because connect replaces the field.
            mBluetoothGatt.close();
        }
        connect();
    }

    private void connect() {
        discoveryServiceTimes = 0;
        connectStartTime = System.currentTimeMillis();
        mConnectStatus = 1;
        // autoConnect false makes one direct attempt. TRANSPORT_LE keeps dual-mode devices on LE.
        // Callbacks come back to this object.
        mBluetoothGatt = mDevice.connectGatt(mContext, false, this, BluetoothDevice.TRANSPORT_LE);
    }

    /**
     * Ends the connection and drops the queued commands; the listener hears nothing more.
     * With initiative the link is disconnected before the GATT client is closed.
     */
    @Override
    public void close(boolean initiative) {
        // Set first so that tasks already posted return early instead of touching the cleared
        // state.
        stop = true;
        mReady = false;
        mHandler.removeCallbacks(mTimeout);
        mQueue.clear();
        mCurrent = null;
        mConnectStatus = 0;
        if (mBluetoothGatt != null) {
            if (initiative) {
                mBluetoothGatt.disconnect();
            }
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    @Override
    public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The identity check drops events from a client that startConnect or a reconnect
                // has already replaced.
                if (stop || gatt != mBluetoothGatt) {
                    return;
                }
                L.d(TAG, "connection state " + newState + " status " + status);
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    if (!gatt.discoverServices()) {
                        // A refused start goes through the same discovery callback with
                        // GATT_FAILURE, so failure is handled in one place.
                        onServicesDiscovered(gatt, BluetoothGatt.GATT_FAILURE);
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    onDisconnected(gatt);
                }
            }
        });
    }

    private void onDisconnected(BluetoothGatt gatt) {
        mReady = false;
        mHandler.removeCallbacks(mTimeout);
        mQueue.clear();
        mCurrent = null;
        gatt.close();
        // A reconnect tells the listener nothing; the status stays 1, which connect sets again.
        if (mAutoReconnect && mReconnectTimes > 0) {
            mReconnectTimes--;
            connect();
            return;
        }
        mBluetoothGatt = null;
        mConnectStatus = 0;
        if (mDeviceListener != null) {
            mDeviceListener.onConnectStatus(0);
        }
    }

    protected void onError(int code) {
        L.e(TAG, "device error " + code);
        if (mDeviceListener != null) {
            mDeviceListener.onError(code);
        }
    }

    /**
     * Turns notifications of a characteristic on or off, writing its descriptor (the client
     * configuration descriptor when descriptorUuid is null). Error 1010 when the lock lacks it.
     */
    protected void setCharacteristicNotification(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, boolean enable) {
        // Needs an open client, so this belongs after service discovery. Any missing service,
        // characteristic or descriptor reports 1010, and close(false) then silences the listener.
        BluetoothGattService service = mBluetoothGatt.getService(serviceUuid);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(characteristicUuid);
        BluetoothGattDescriptor descriptor = characteristic == null ? null
                : characteristic.getDescriptor(descriptorUuid != null ? descriptorUuid : CLIENT_CHARACTERISTIC_CONFIG);
        if (descriptor == null || !mBluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
            onError(1010);
            close(false);
            return;
        }
        descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // The outcome comes back in onDescriptorWrite. Every successful write there reports status
        // 2 again, and nextCommand does nothing while a command is current.
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Notifications are on: the lock is connected (status 2) and the queue starts.
     */
    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        // Not posted like the other callbacks. Only the part that sets mReady and starts the queue
        // moves to the main thread.
        if (stop) {
            return;
        }
        if (status != BluetoothGatt.GATT_SUCCESS) {
            // The raw GATT status becomes the error code. The connection stays open and the queue
            // stays stopped.
            onError(status);
            return;
        }
        mConnectStatus = 2;
        if (mDeviceListener != null) {
            mDeviceListener.onConnectStatus(2);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mReady = true;
                nextCommand();
            }
        });
    }

    @Override
    public void sendCommand(final Command command) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (stop) {
                    return;
                }
                // Queued even before the link is ready; nothing is written until mReady.
                mQueue.add(command);
                nextCommand();
            }
        });
    }

    private void nextCommand() {
        if (!mReady || mCurrent != null || mQueue.isEmpty()) {
            return;
        }
        // Only one command is in flight, so its packets and its reply cannot interleave with
        // another command's.
        mCurrent = mQueue.poll();
        mPackets = CommandHelper.divideBytes(mCurrent.sendBytes, PACKET_SIZE);
        mPacketIndex = 0;
        // Armed once for all packets of the command; Command defaults this to 5000 ms.
        mHandler.postDelayed(mTimeout, mCurrent.commandTimeOutInMillis);
        writeNextPacket();
    }

    private void writeNextPacket() {
        // The next packet goes out only from onCharacteristicWrite, after the previous write
        // completed.
        mWriteCharacteristic.setValue(mPackets.get(mPacketIndex++));
        if (!mBluetoothGatt.writeCharacteristic(mWriteCharacteristic)) {
            L.e(TAG, "write refused: " + mCurrent.commandTag);
            // A refused write is treated like a time-out: a command that waits for a reply reports
            // failure, and the queue moves on.
            onCommandTimeout();
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (stop || mCurrent == null) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    onCommandTimeout();
                } else if (mPacketIndex < mPackets.size()) {
                    writeNextPacket();
                } else if (mCurrent.needResult) {
                    mHandler.removeCallbacks(mTimeout);
                    // With mReceiveTimeOut 0 and the default 5000 ms, the lock gets 5000 ms to
                    // reply after the last packet.
                    mHandler.postDelayed(mTimeout, mReceiveTimeOut > 0 ? mReceiveTimeOut : mCurrent.commandTimeOutInMillis);
                } else {
                    endCommand();
                }
            }
        });
    }

    /**
     * A reply of the lock arrived under tag; it ends the current command when that waits for it.
     */
    protected void notifyCommandResult(String tag, int result) {
        L.d(TAG, "reply " + tag + " (" + result + ")");
        // Matching the tag keeps a late reply to an earlier, timed-out command from ending the
        // current one. Replies to commands without needResult are ignored, because those ended
        // after writing.
        if (mCurrent != null && mCurrent.needResult && tag != null && tag.equals(mCurrent.commandTag)) {
            endCommand();
        }
    }

    /**
     * The current command got no reply (or could not be written) in time.
     */
    private void onCommandTimeout() {
        Command command = mCurrent;
        if (command == null) {
            return;
        }
        L.e(TAG, "command failed (time-out): " + command.commandTag);
        if (command.needResult && mDeviceListener != null) {
            CommonDeviceResponse response = new CommonDeviceResponse();
            response.setSuccess(false);
            response.setStatus(CommonLockConstants.VERTICLE_STATUS.STATUS_ERROR);
            // The listener runs synchronously and may close the device, which clears mCurrent.
            mDeviceListener.onCommandResult(command.commandTag, response);
        }
        // After a close from the listener, command no longer equals mCurrent, so endCommand is
        // skipped and nothing new starts.
        if (command == mCurrent) {
            endCommand();
        }
    }

    private void endCommand() {
        mHandler.removeCallbacks(mTimeout);
        mCurrent = null;
        mPackets = null;
        // The subclass hook runs between commands, before the next one is taken from the queue.
        doOnCommandEnd();
        nextCommand();
    }

    /**
     * Called at the end of each command cycle.
     */
    protected void doOnCommandEnd() {
    }
}

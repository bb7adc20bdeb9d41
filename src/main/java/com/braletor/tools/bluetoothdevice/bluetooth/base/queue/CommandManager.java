/*
 * Runs Bluetooth commands one at a time through a bounded queue tied to the current command
 * sender, with one worker thread per sender that takes the commands in order. setCurrentBleDevice
 * or initCommandSender creates the queue and starts the worker, add puts commands on it, and
 * closeCurrentDevice interrupts the worker and removes the queue, which ends the worker's loop. A
 * command that needs a result sets the shared pause flag. The worker then waits until onEvent
 * receives a ResponseEvent with the same tag, or until an 8 second timeout on the main looper
 * clears the flag and broadcasts a timeout. A new device is accepted only after closeCurrentDevice
 * has cleared the previous one.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.base.queue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.utils.L;
import com.braletor.tools.bluetoothdevice.bluetooth.device.BaseLockCommandSender;
import com.braletor.tools.bluetoothdevice.bluetooth.dto.BinaryUtil;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.IBLEDeviceInterface;
import com.braletor.tools.bluetoothdevice.bluetooth.model.ResponseEvent;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 指令管理器，保证对蓝牙操作的指令执行先后顺序
 */
@Deprecated
public class CommandManager {
    private static final String TAG = "CommandManager";
    /**
     * Action of the local broadcast sent when a command times out while waiting for its reply.
     */
    String ACTION_DEVICE_OPERATION="io.lorvoza.bclbasic.deviceoperation";

    /**
     * 指令超时 硬编码  8s
     */
    private static final long SEND_TIMEOUT = 8 * 1000;

    /**
     * Held singleton; destroy sets it back to null, so the next getInstance builds and registers a
     * fresh instance.
     */
    private static CommandManager sCommandManager = null;

    /**
     * Capacity of each sender's queue; add blocks once this many commands are waiting.
     */
    private final int QUEUE_SIZE = 10;

    /**
     * Worker started by runCommandQueue; only the latest one is kept here, and closeCurrentDevice
     * interrupts it.
     */
    private Thread mCommandThread;

    /**
     * Handler on the main looper, so the timeout runnable and runOnUiThread both run on the main
     * thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Last command taken that needs a result; the worker thread writes it and onEvent reads it to
     * match the reply tag.
     */
    private Command command;

    private Runnable mTimeoutRunnable;

    /**
     * Set by the worker after taking a result-bearing command and cleared by a matching reply or
     * by the timeout; volatile because these run on different threads.
     */
    public volatile boolean pause = false;

    private IBLEDeviceInterface currentBleDeviceInstance;

    public Condition isConsuming;
    public ReentrantLock mLock;

    /**
     * Locks on the class so that concurrent first calls create only one instance.
     */
    public static CommandManager getInstance() {
        synchronized (CommandManager.class) {
            if (sCommandManager == null) {
                sCommandManager = new CommandManager();
            }
            return sCommandManager;
        }
    }

    private BaseLockCommandSender mCommandSender;


    /**
     * One queue per sender, created in initCommandSender and removed in closeCurrentDevice; the
     * worker looks its queue up here on every pass and stops when it is gone.
     */
    private ConcurrentHashMap<BaseLockCommandSender, ArrayBlockingQueue<Command>> mCommandQueueMap = new ConcurrentHashMap<>();

    public CommandManager() {
        create();
    }

    public void create() {
        mLock = new ReentrantLock(true);
        isConsuming = mLock.newCondition();
        // Registration lets EventBus deliver ResponseEvent posts to onEvent; destroy undoes it.
        EventBus.getDefault().register(CommandManager.this);
    }

    /**
     * The reply to the command that holds the queue: the queue goes on and its time-out is dropped.
     */
    @Subscribe
    public void onEvent(ResponseEvent event) {
        // Only a reply whose function equals the waiting command's tag resumes the queue; replies
        // for other commands, or replies while no tagged command waits, change nothing.
        if (command != null && command.commandTag != null && command.commandTag.equals(event.function)) {
            mHandler.removeCallbacks(mTimeoutRunnable);
            pause = false;
        }
    }

    /**
     * 暨连接状态 并设置  蓝牙对象
     *
     * @param device
     */
    public synchronized void setCurrentBleDevice(IBLEDeviceInterface device) {
        // Throws IllegalArgumentException if a device is already set, so closeCurrentDevice must
        // run first; passing null leaves the field null and starts nothing.
        if (currentBleDeviceInstance != null) {
            throw new IllegalArgumentException("please invoke closeCurrentDevice before start a new one !!");
        }
        currentBleDeviceInstance = device;
        if (device == null) {
            return;
        }

        // The device's command creator becomes the sender that owns the new queue and worker.
        initCommandSender(device.getCommandCreator());
    }

    public IBLEDeviceInterface getCurrentDevice() {
        return currentBleDeviceInstance;
    }

    public synchronized void initCommandSender(BaseLockCommandSender commandSender) {
        // A second sender is refused until closeCurrentDevice has cleared this one; a null sender
        // is ignored and no queue is created.
        if (mCommandSender != null) {
            throw new IllegalArgumentException("please invoke closeCurrentDevice before start a new one !!");
        }
        if (commandSender == null) {
            return;
        }
        mCommandSender = commandSender;

        ArrayBlockingQueue<Command> commandQueue = new ArrayBlockingQueue<Command>(QUEUE_SIZE);
        mCommandQueueMap.put(mCommandSender, commandQueue);

        // The worker starts only after its queue is in the map, because a first pass that found no
        // queue would stop it.
        runCommandQueue(commandSender);


    }

    public BaseLockCommandSender getSender() {
        return mCommandSender;
    }


    private ArrayBlockingQueue<Command> getCommandQueue(BaseLockCommandSender sender) {
        if (sender != null) {
            return mCommandQueueMap.get(sender);
        }
        return null;
    }

    /**
     * 清空当前队列
     */
    public synchronized void clearCurrentCommandQueue() {
        // Empties only the current sender's queue; a command already taken and waiting for its
        // reply keeps pause set until the reply or the timeout.
        if (mCommandSender != null) {
            ArrayBlockingQueue<Command> commandQueue = mCommandQueueMap.get(mCommandSender);

            L.e(TAG, "清空当前指令的队列");
            if (commandQueue != null) {
                commandQueue.clear();
            }
        }
    }

    public void closeCurrentDevice() {
        if (currentBleDeviceInstance != null) {
            // Closes the device with false and drops it so that setCurrentBleDevice will accept a
            // new one.
            currentBleDeviceInstance.close(false);
            currentBleDeviceInstance = null;
        }


        if (mCommandThread != null && !mCommandThread.isInterrupted()) {
            L.e(TAG, "指令线程强制中断");
            // Interrupting ends a worker blocked in take; a worker sleeping while paused catches
            // the interrupt, loops again, and exits once it finds its queue removed below.
            mCommandThread.interrupt();
            mCommandThread = null;
        }

        //要先移除在后 mCommandSender
        if (mCommandSender != null) {
            mCommandQueueMap.remove(mCommandSender);
            mCommandSender = null;
        }

    }


    public void destroy() {
        EventBus.getDefault().unregister(this);
        sCommandManager = null;
    }


    /**
     * A null command throws before anything is queued, and with no current sender the command is
     * dropped. put blocks while the queue holds QUEUE_SIZE commands, still holding this object's
     * lock, and any exception, including interruption, is only logged.
     */
    public synchronized void add(Command command) {
        requireNonNull(command);
        try {
            ArrayBlockingQueue<Command> commandQueue = getCommandQueue(mCommandSender);
            if (commandQueue != null) {
                L.e(TAG, "添加指令到队列：" + BinaryUtil.bytesToStr(true, command.sendBytes));
                commandQueue.put(command);

            }
        } catch (Exception e) {
            L.e(TAG, "error:  add到队列异常   " + e.toString());
        }
    }

    public static void main(String[] args) {
    }

    /**
     * Throws NullPointerException for null and otherwise returns the argument unchanged.
     */
    private static <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }


    /**
     * Tests if a Thread is equal to the main thread of the main looper.
     *
     * @return true if the current thread is the main thread, false otherwise
     */
    private static boolean isAndroidMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }


    /**
     * 进行队列里指令执行
     *
     * @param commandSender
     */
    private void runCommandQueue(BaseLockCommandSender commandSender) {
        L.e(TAG, "执行runQueue");

        mCommandThread = new Thread() {
            @Override
            public void run() {
                L.e(TAG, "runQueue 线程开始运行  name:" + Thread.currentThread().getName());
                while (true) {
                    // Looked up on each pass rather than once, so that removal by
                    // closeCurrentDevice stops this loop.
                    ArrayBlockingQueue<Command> commandQueue = getCommandQueue(commandSender);
                    if (commandQueue == null) {
                        L.e(TAG, "该设备队列 已经找不到了，终止当前线程循环：" + Thread.currentThread().getName());
                        //删除当前线程
                        return;
                    }
                    //如果是否暂停，则阻塞该线程
                    if (pause) {
                        // While paused, the worker checks again every 100 ms instead of taking the
                        // next command.
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }

                    try {
                        L.e(TAG, "线程准备取出指令：" + Thread.currentThread().getName());
                        // Blocks until a command arrives or the thread is interrupted.
                        Command command = commandQueue.take();
                        L.e(TAG, Thread.currentThread().getName() + "执行队列里指令："
                                + BinaryUtil.bytesToStr(true, command.sendBytes) + "  , command:" + command.commandTag);
                        // Example: a command taken at time 0 sets pause; a ResponseEvent with its
                        // tag at 3 s removes the timeout and resumes the loop, while no reply by 8
                        // s lets the timeout resume the loop and broadcast.
                        if (command.needResult) {
                            L.e(TAG, "SSSSSSSSSSSS 需要result  故 mResponseEvent设置为null  ");

                            //这就不设置为false了 等回调之后 重新开启线程
                            pause = true;

                            CommandManager.this.command = command;

                            // 超时后恢复队列并广播超时
                            if (mTimeoutRunnable != null) {
                                // Removes any earlier timeout still posted, so only the current
                                // command's runnable can fire.
                                mHandler.removeCallbacks(mTimeoutRunnable);
                            }
                            mTimeoutRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    pause = false;
                                    L.e(TAG, "SSSSSSSSSSSSfail ，  pause 设置为false  ");
                                    Intent intent = new Intent(ACTION_DEVICE_OPERATION);
                                    // The command captured here is the one just taken, so the
                                    // broadcast carries its tag even if the field changes later.
                                    intent.putExtra("commandTag", command.commandTag);
                                    intent.putExtra("message",  "Timeout");
                                    intent.putExtra("operation", 999);
                                    LocalBroadcastManager.getInstance(BaseApplication.getDefault())
                                            .sendBroadcast(intent);
                                }
                            };
                            // Posted on the main looper; onEvent removes it when the matching
                            // reply arrives first.
                            mHandler.postDelayed(mTimeoutRunnable, SEND_TIMEOUT);
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        L.e(TAG, Thread.currentThread().getName() + "：线程中断");

                        return;
                    }
                }
            }
        };
        mCommandThread.start();

    }


    /**
     * Runs on the UI thread.
     */
    private void runOnUiThread(Runnable r) {
        // Runs r at once when already on the main thread; otherwise posts it to the main looper.
        if (isAndroidMainThread()) {
            r.run();
        } else {
            mHandler.post(r);
        }
    }
}

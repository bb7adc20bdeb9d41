/*
 * Sends a prepared series of upgrade packets one at a time, keyed by package number, and resends
 * the one in flight every two seconds until sendNext is called again or the retry limit is
 * reached. Callers add packages with addCommand and set totalCommandSize, then call sendNext to
 * start and again to move to the next package. Each call drops the previous package, resets the
 * retry count and cancels the pending resend. When retries run out, the listener gets a failed
 * upgradeContent result naming the package; destroy stops all further sending.
 */
package com.braletor.tools.bluetoothdevice.bluetooth.device.fuki;

import android.os.Handler;
import android.util.SparseArray;

import com.braletor.eagle.base.utils.L;
import com.braletor.tools.bluetoothdevice.bluetooth.base.queue.Command;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.IBLEDeviceInterface;
import com.braletor.tools.bluetoothdevice.bluetooth.interfaces.IDeviceConnectListener;
import com.braletor.tools.bluetoothdevice.bluetooth.model.UpgradeFileResponse;

/**
 * 批量处理升级指令封包
 **/
public class UpgradeHolder {
    private final String TAG = "UpgradeHolder";
    private IBLEDeviceInterface mDevice;
    private IDeviceConnectListener mListener;


    /**
     * Packages waiting to be sent, numbered from 0; each is removed once the following sendNext
     * call moves past it.
     */
    private SparseArray<Command> allCommands = new SparseArray<>();
    /**
     * Number of the next package to send; the package in flight is packageCurrentNo - 1.
     */
    private int packageCurrentNo = 0;
    private int totalCommandSize = 0;
    /**
     * Built with the no-argument constructor, so resend runnables run on the looper of the thread
     * that creates this holder.
     */
    private Handler mHandler = new Handler();
    private boolean isDestroyed = false;
    private int mResendUpgradeTimes = 0;
    private int mResendLimit = 10;

    private byte[] updateFileContent;
    private int upgradeDeviceType;
    private Command cacheCommand;


    private Runnable mResendRunnable = new Runnable() {
        @Override
        public void run() {
            resendCommand();
        }
    };

    /**
     * 发送下一个指令，如果是指令结束，返回false
     */
    public synchronized boolean sendNext(IBLEDeviceInterface device) {
        // After destroy, this returns true rather than false and sends nothing.
        if (isDestroyed) {
            L.e(TAG, "sendNext 已经销毁，不再发送了");
            return true;
        }

        mDevice = device;
        if (mDevice != null) mListener = mDevice.getDeviceListener();

        //切换新包前，需要清空所有队列
        mHandler.removeCallbacksAndMessages(null);
        //清除当前包的重发计数器
        mResendUpgradeTimes = 0;


        //移除收到回复的指令，保持缓存空间的干净
        if (packageCurrentNo > 0) {
            removeCommand(packageCurrentNo - 1);
        }

        // For example, with 3 packages, the call made after package 2 was sent finds 3 == 3 and
        // reports the end.
        if (packageCurrentNo == totalCommandSize) {
            return false;
        }

        L.e(TAG, "开始发送升级指令 包序号：" + packageCurrentNo);

        // 发送升级升级包
        cacheCommand = allCommands.get(packageCurrentNo);
        sendCommand(device, cacheCommand);
        packageCurrentNo++;

        //设置重发
        mHandler.postDelayed(mResendRunnable, 2 * 1000);
        return true;
    }

    public void setResendLimit(int limit) {
        mResendLimit = limit;
    }

    /**
     * 重发当前指令
     *
     * @return 是否成功
     */
    public boolean resendCommand() {
        // Cancels the scheduled copy of this runnable, so at most one resend is pending from here.
        mHandler.removeCallbacksAndMessages(null);
        // With the default limit of 10, a package is resent at 2, 4, … 20 seconds after its first
        // send, and the timer firing at 22 seconds reports failure.
        if (mResendUpgradeTimes < mResendLimit) {
            mResendUpgradeTimes++;
            L.e(TAG, "包" + (packageCurrentNo - 1) + "准备重发， 第" + mResendUpgradeTimes + "次尝试");
            //重发当前次升级包
            if (cacheCommand != null && mDevice != null) sendCommand(mDevice, cacheCommand);

            //设置重发
            mHandler.postDelayed(mResendRunnable, 2 * 1000);
            return true;
        } else {
            // No timer is scheduled on this path, so retries stop; without a listener, nothing
            // reports the failure.
            if (mListener != null) {
                L.e(TAG, "包" + (packageCurrentNo - 1) + "重发 未收到锁具回复，升级失败！");
                UpgradeFileResponse response = new UpgradeFileResponse();
                response.setCode("2");
                response.setSuccess(false);
                //当前失败的包序号
                response.setUpgradePackageNo(packageCurrentNo - 1);
                mListener.onCommandResult("upgradeContent", response);
            }
        }
        return false;
    }

    public synchronized void destroy() {
        L.e(TAG, "UpgradeHolder 结束升级过程：" + packageCurrentNo);
        //清除所有重发队列
        mHandler.removeCallbacksAndMessages(null);
        //清除当前包的重发计数器
        mResendUpgradeTimes = 0;

        // Combined with isDestroyed, later sendNext calls return early without sending.
        allCommands.clear();
        isDestroyed = true;
    }

    /**
     * 获取Updata更新百分比
     */
    public int getUpdatePercent() {
        // Integer percentage of packages sent; needs totalCommandSize above zero. For example, 25
        // of 200 gives 12.
        return packageCurrentNo * 100 / totalCommandSize;
    }


    private void sendCommand(IBLEDeviceInterface myDevice, Command command) {
        if (myDevice == null) return;
        myDevice.sendCommand(command);
    }

    public void addCommand(int packageNo, Command command) {
        allCommands.put(packageNo, command);
    }

    public void removeCommand(int packageNo) {
        allCommands.remove(packageNo);
    }

    public void setTotalCommandSize(int totalCommandSize) {
        this.totalCommandSize = totalCommandSize;
    }

    public byte[] getUpdateFileContent() {
        return updateFileContent;
    }

    public void setUpdateFileContent(byte[] updateFileContent) {
        this.updateFileContent = updateFileContent;
    }

    public int getUpgradeDeviceType() {
        return upgradeDeviceType;
    }

    public void setUpgradeDeviceType(int upgradeDeviceType) {
        this.upgradeDeviceType = upgradeDeviceType;
    }
}

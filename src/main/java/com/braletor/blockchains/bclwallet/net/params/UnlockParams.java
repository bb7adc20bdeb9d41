/*
 * Body for unlockNotice; lockFlag is sent as a string, not a number.
 */
package com.braletor.blockchains.bclwallet.net.params;

public class UnlockParams {
    public String lockId;
    public String lockFlag;  // 0 开锁 1 关锁
}

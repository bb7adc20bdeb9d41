/*
 * Event carrying one flag that defaults to true.
 */
package com.braletor.blockchains.bclwallet.event;

import com.braletor.eagle.base.model.BaseModel;

public class CurrentWalletChangedEvent extends BaseModel {
    public boolean isWalletChanged = true;
}

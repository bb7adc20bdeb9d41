/*
 * Single callback signalling that no wallet was found.
 */
package com.braletor.blockchains.bclwallet.views.listeners;

public interface IWalletListener {

    void onNoWalletFound();
    
}

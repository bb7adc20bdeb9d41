package com.ixrerex.core.network.ale;

import com.ixrerex.alejwt.swig.ALECore;
import com.ixrerex.alejwt.swig.ALESettings;

/** Stand-in for the identity-verification vendor SDK's SynchronizedAleCore (not obtainable): a thread-safe ALECore. */
public class SynchronizedAleCore extends ALECore {

    public SynchronizedAleCore(ALESettings settings) {
    }

    @Override
    public synchronized void delete() {
        super.delete();
    }
}

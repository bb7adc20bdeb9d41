package com.ixrerex.core.mvp.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the identity-verification vendor SDK's InvokeOnUiThread (not obtainable). The stand-in's QueueProcessor calls every subscriber on the UI thread. */
@Retention(RetentionPolicy.RUNTIME)
public @interface InvokeOnUiThread {
    boolean value();
}

package com.ixrerex.core.mvp.presenter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the identity-verification vendor SDK's RequiresPresenter (not obtainable): the presenter class a ZoomFragment creates. */
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiresPresenter {
    Class<?> value();
}

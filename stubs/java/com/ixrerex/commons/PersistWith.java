package com.ixrerex.commons;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Stand-in for the identity-verification vendor SDK's PersistWith (not obtainable): the name DataAccess keeps a model under. */
@Retention(RetentionPolicy.RUNTIME)
public @interface PersistWith {
    String value();
}

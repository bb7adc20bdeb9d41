package com.tbruyelle.rxpermissions2;

/**
 * Stands in for RxPermissions2's Permission (com.tbruyelle.rxpermissions2:rxpermissions, not served):
 * the answer for one requested permission.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    /**
     * True when the user denied it but may still be asked again (not "don't ask again").
     */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}

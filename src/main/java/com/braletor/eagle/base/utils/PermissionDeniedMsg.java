package com.braletor.eagle.base.utils;

/**
 * Supplies the text shown when a permission requested through PermissionUtil stays denied
 * (BaseActivity uses it as the rationale of the app-settings dialog).
 */
public interface PermissionDeniedMsg {
    String setDenieDialog();
}

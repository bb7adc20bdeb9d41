/*
 * Its constructor accepts a View but neither stores nor uses it.
 */
package com.braletor.eagle.base.view;

import android.view.View;

public class ViewHolder {
    public ViewHolder(View view) {
    }
}

/*
 * Like BindingFactory, but createBinding takes no arguments, so the implementer supplies the
 * inflater and parent itself.
 */
package com.braletor.eagle.base.core;

import androidx.databinding.ViewDataBinding;

public interface BindingLayout {

    int bindLayoutID();

    ViewDataBinding createBinding();
}

/*
 * Contract that supplies a data-binding layout id and builds the binding from an inflater, that
 * layout id and the parent container.
 */
package com.braletor.eagle.base.core;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;

public interface BindingFactory {

    int bindLayoutID();

    ViewDataBinding createBinding(LayoutInflater inflater, int layoutId, ViewGroup container);
}

/*
 * A SpannableString marked Serializable, built from any CharSequence with its text and spans
 * copied.
 */
package com.braletor.eagle.base.widget;

import android.text.SpannableString;

import java.io.Serializable;

public class SerializableSpannableString extends SpannableString implements Serializable {

    public SerializableSpannableString(CharSequence source) {
        super(source);
    }
}

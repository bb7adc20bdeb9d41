/*
 * Radio button whose checked state changes only when an optional condition allows it; with no
 * condition set, it behaves like a plain radio button.
 */
package com.braletor.eagle.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class ConditionRadioButton extends AppCompatRadioButton {

    public interface RadioCheckCondition {
        boolean radioStatusCanChange();
    }

    RadioCheckCondition mRadioCheckCondition;

    public ConditionRadioButton(Context context) {
        super(context);
    }

    public ConditionRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConditionRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRadioCheckCondition(RadioCheckCondition condition) {
        mRadioCheckCondition = condition;
    }

    @Override
    public void toggle() {
        // A click reaches this method, so skipping super leaves the state as it was; a direct
        // setChecked call is not guarded and still changes the state.
        if (mRadioCheckCondition == null || mRadioCheckCondition.radioStatusCanChange()) {
            super.toggle();
        }
    }
}

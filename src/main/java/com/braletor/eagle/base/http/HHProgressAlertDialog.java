package com.braletor.eagle.base.http;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.braletor.eagle.base.R;

/**
 * Loading dialog: a spinner with a message below it. Touching outside never closes it; the back
 * key does only while it is cancelable.
 */
public class HHProgressAlertDialog extends Dialog {
    private TextView mMessageView;

    public HHProgressAlertDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_hh_progress);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
        mMessageView = findViewById(R.id.hh_progress_message);
    }

    /**
     * Shows the dialog with the given message, or the default loading text when it is empty.
     */
    public void show(String msg) {
        mMessageView.setText(TextUtils.isEmpty(msg) ? getContext().getString(R.string.hh_progress_loading) : msg);
        show();
    }
}

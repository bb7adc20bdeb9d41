/*
 * Shows keystore text from the "content" extra in an EditText and copies it to the clipboard on
 * click. A touch listener lets the field scroll its own text inside a scrolling parent, using
 * canVerticalScroll to decide whether the field has room to scroll.
 */
package com.braletor.tools.webthreej.function.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.braletor.tools.webthreej.R;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.ToastUtil;

public class ExportKeystoreActivity extends BaseActivity {
    EditText mKeystoreV;

    @Override
    public void prepareActivity() {
        setTitle(getString(R.string.export_key_store));
        setBackIcon(null);
        String keystore = getIntent().getStringExtra("content");
        mKeystoreV = findViewById(R.id.keystore);
        mKeystoreV.setText(keystore);
        mKeystoreV.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(v.getId() == R.id.keystore){
                    if (canVerticalScroll(mKeystoreV)) {
                        // While the field can scroll, the parent is asked not to take over the
                        // gesture, and ACTION_UP releases that request. Returning false leaves the
                        // EditText's own touch handling in place.
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_export_keystore;
    }

    private boolean canVerticalScroll(EditText editText) {
        int scrollY = editText.getScrollY();
        // The range is the laid-out text height minus the visible text area. For example, text 900
        // px tall in a 600 px view with 20 px top and bottom padding gives 900 - 560 = 340.
        int scrollRange = editText.getLayout().getHeight() - (editText.getHeight() - editText.getCompoundPaddingTop() - editText.getCompoundPaddingBottom());
        if (scrollRange == 0)
            return false;
        // With a range of 340, scrollY 0 gives true because 0 < 339. Text shorter than the view
        // gives a negative range, and the result at scrollY 0 is false.
        return scrollY > 0 || scrollY < scrollRange - 1;
    }

    public void onClick(View view){
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("keystore", mKeystoreV.getText().toString());
        cm.setPrimaryClip(mClipData);
        ToastUtil.normal(getString(R.string.copy_success));
    }
}

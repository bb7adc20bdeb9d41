/*
 * Shows a wallet private key as hex above a warning message drawn at a fixed text size. onClick
 * copies the key to the clipboard. The key arrives as a BigInteger extra under "content", as
 * InputPasswordActivity sends it. The copy reads the text back from the field, so it copies
 * whatever the field holds at that moment.
 */
package com.braletor.tools.webthreej.function.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.tools.webthreej.R;

import java.math.BigInteger;

public class ExportPrivateKeyActivity extends BaseActivity {
    EditText mPrivateKeyV;

    @Override
    public void prepareActivity() {
        setTitle(getString(R.string.export_private_key));
        setBackIcon(null);
        // The cast expects a BigInteger under "content", matching the BigInteger that
        // InputPasswordActivity puts under that key.
        BigInteger privateKey = (BigInteger) getIntent().getSerializableExtra("content");
        mPrivateKeyV = findViewById(R.id.private_key);
        // The key is shown as lowercase hex, zero-padded to 64 digits:
        // 255 becomes "0x00...00ff".
        mPrivateKeyV.setText("0x" + String.format("%064x", privateKey));

        String mAlertStr = getString(R.string.secure_warning);
        SpannableStringBuilder builder = new SpannableStringBuilder(mAlertStr);
        AbsoluteSizeSpan span = new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_16));
        // The span runs from index 0 to the builder's length, so every character of the warning
        // gets the text_size_16 dimension, converted to pixels by getDimensionPixelSize.
        builder.setSpan(span, 0, builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        TextView alertV = findViewById(R.id.alert);
        alertV.setText(builder);
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_export_private_key;

    }

    /**
     * Puts the displayed key text on the clipboard as the primary clip, labelled "privateKey",
     * then confirms the copy with a toast.
     */
    public void onClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("privateKey", mPrivateKeyV.getText().toString());
        clipboard.setPrimaryClip(clip);
        ToastUtil.normal(getString(R.string.copy_success));
    }
}

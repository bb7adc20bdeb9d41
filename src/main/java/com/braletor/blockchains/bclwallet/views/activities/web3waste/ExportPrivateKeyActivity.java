/*
 * Shows a private key, handed over as a BigInteger in the "content" extra, as 0x-prefixed hex in
 * an EditText. It also sets a warning text at a fixed size and copies the field's text to the
 * clipboard on click.
 */
package com.braletor.blockchains.bclwallet.views.activities.web3waste;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.ToastUtil;

import java.math.BigInteger;

public class ExportPrivateKeyActivity extends BaseActivity {
    EditText mPrivateKeyV;

    @Override
    public void prepareActivity() {
        setTitle(getString(R.string.export_private_key));
        setBackIcon(null);
        // The extra must be a BigInteger, since both the cast and the %x format below depend on
        // that type.
        BigInteger privateKey = (BigInteger) getIntent().getSerializableExtra("content");
        mPrivateKeyV = findViewById(R.id.private_key);
        // Hex output is lowercase and zero-padded to at least 64 digits, so short keys keep their
        // leading zeros.
        mPrivateKeyV.setText("0x" + String.format("%064x", privateKey));
        String alert = getString(R.string.secure_warning);
        SpannableStringBuilder ssb = new SpannableStringBuilder(alert);
        int textSize = getResources().getDimensionPixelSize(R.dimen.text_size_16);
        // The span covers the whole warning string, so every character is drawn at the
        // text_size_16 pixel size, whatever text size the view itself has.
        ssb.setSpan(new AbsoluteSizeSpan(textSize), 0, ssb.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        TextView alertV = findViewById(R.id.alert);
        alertV.setText(ssb);
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_export_private_key;
    }

    /**
     * Copies the field's current text, labelled "privateKey", so any edit the user made in the
     * field is what ends up on the clipboard.
     */
    public void onClick(View view) {
        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("privateKey", mPrivateKeyV.getText().toString());
        cm.setPrimaryClip(mClipData);
        ToastUtil.normal(getString(R.string.copy_success));
    }
}

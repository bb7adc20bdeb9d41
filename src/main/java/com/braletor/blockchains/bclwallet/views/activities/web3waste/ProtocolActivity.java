/*
 * Agreement screen: it shows the protocol text and a checkbox that enables the Next button. Next
 * opens CreateWalletActivity when the caller passed TYPE_CREATE_WALLET under
 * KEY_GENERATE_WALLET_TYPE, and RecoverWalletActivity for any other value. A missing extra falls
 * back to 0.
 */
package com.braletor.blockchains.bclwallet.views.activities.web3waste;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braletor.blockchains.bclwallet.BCLWalletConstants;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.tools.webthreej.function.ui.CreateWalletActivity;

public class ProtocolActivity extends BaseActivity {

    TextView mProtocolV;
    Button mNextStepBtn;
    /**
     * Stays 0 until prepareActivity reads the extra. Any value other than TYPE_CREATE_WALLET leads
     * to the recovery screen.
     */
    int generateWalletType = 0;

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        generateWalletType = getIntent().getIntExtra(BCLWalletConstants.KEY_GENERATE_WALLET_TYPE, 0);
        mProtocolV = findViewById(R.id.protocol_content);
        try {
            mProtocolV.setText(R.string.protocol);

        } catch (Exception e) {
            e.printStackTrace();
        }

        CheckBox mProtocolCB = findViewById(R.id.agree);
        // This listener refers to mNextStepBtn, which is assigned a few lines below. That works
        // because the callback only fires when the user toggles the box, after prepareActivity has
        // finished.
        mProtocolCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The button's enabled state mirrors the checkbox, so unchecking it disables Next
                // again.
                mNextStepBtn.setEnabled(b ? true : false);
            }
        });
        mNextStepBtn = findViewById(R.id.next_step);
        mNextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type is read once in prepareActivity, so each tap routes the same way for
                // the life of this screen.
                if (generateWalletType == BCLWalletConstants.TYPE_CREATE_WALLET) {
                    startActivity(new Intent(ProtocolActivity.this, CreateWalletActivity.class));
                } else {
                    startActivity(new Intent(ProtocolActivity.this, RecoverWalletActivity.class));
                }
            }
        });
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_protocol;
    }

}

/*
 * Shows the agreement text with a checkbox that enables the next-step button. Pressing the button
 * forwards the incoming extras to CreateWalletActivity when the type is TYPE_CREATE_WALLET, or to
 * RecoverWalletActivity for any other value, then closes this screen.
 */
package com.braletor.tools.webthreej.function.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.tools.webthreej.R;
import com.braletor.tools.webthreej.function.BlockChainWalletConstants;

public class ProtocolActivity extends BaseActivity {
    TextView mProtocolV;
    Button mNextStepBtn;
    int generateWalletType = 0;

    @Override
    public int bindLayoutID() {
        return R.layout.activity_protocol;
    }

    @Override
    public void prepareActivity() {
        setBackIcon(null);

        // Read from KEY_GENERATE_WALLET_TYPE, defaulting to 0 when absent; any value other than
        // TYPE_CREATE_WALLET leads to recovery.
        generateWalletType = getIntent().getIntExtra(BlockChainWalletConstants.KEY_GENERATE_WALLET_TYPE, 0);
        mProtocolV = findViewById(R.id.protocol_content);
        try {
            mProtocolV.setText(R.string.protocol);
        } catch (Exception e) {
            e.printStackTrace();
        }

        CheckBox box = findViewById(R.id.agree);
        // The listener uses mNextStepBtn, which is assigned just below. This works because the
        // callback runs only on a later change of the checkbox, after the field is set.
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                mNextStepBtn.setEnabled(isCheck);
            }
        });

        mNextStepBtn = findViewById(R.id.next_step);

        mNextStepBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The incoming extras are copied onto the new intent, so the next screen receives
                // the same data, including the wallet type.
                if (getIntentData() != null) {
                    intent.putExtras(getIntentData());
                }

                if (generateWalletType == BlockChainWalletConstants.TYPE_CREATE_WALLET) {
                    intent.setClass(ProtocolActivity.this, CreateWalletActivity.class);
                } else {
                    intent.setClass(ProtocolActivity.this, RecoverWalletActivity.class);
                }
                startActivity(intent);
                finish();
            }
        });
    }
}

/*
 * Transfer confirmation screen. It reads the destination address, gas price and amount from the
 * "address", "transfer_gas" and "transfer_value" extras, plus a password field. onClick shows a
 * modal prompt when the password is empty. showHandlerView switches the screen to its finished
 * state, and its Finish menu item closes the activity.
 */
package com.braletor.blockchains.bclwallet.views.activities.web3waste;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.callbacks.OnMenuClickListener;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.model.RightMenu;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.web3j.crypto.Credentials;

public class TransferConfirmActivity extends BaseActivity {

    /**
     * Set from the "transfer_gas" extra.
     */
    BigDecimal mSelectedGasPrice;
    EditText mPassword;
    Button mConfirmBtn;

    // BIGDECIMAL OF PAY
    BigDecimal mPayValue;

    /**
     * Set from the "address" extra; null when the extra is absent.
     */
    String mToAddress;

    @Override
    public void prepareActivity() {
        setTitle(getString(R.string.bcl_transfer_confirm));
        setBackIcon(null);
        mPassword = findView(R.id.password);
        mConfirmBtn = findView(R.id.confirm);
        mToAddress = getIntent().getStringExtra("address");
        // Both casts assume the caller put BigDecimal values. A missing extra gives null, and any
        // other Serializable type throws ClassCastException.
        mSelectedGasPrice = (BigDecimal)getIntent().getSerializableExtra("transfer_gas");
        mPayValue = (BigDecimal)getIntent().getSerializableExtra("transfer_value");
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_transfer_confirm;
    }

    public void onClick(View v) {
        // An empty password is reported in a modal dialog, not the toast used on the other
        // password screens here.
        if (TextUtils.isEmpty(mPassword.getText().toString())) {
            showDialog(getString(R.string.enter_pin));
            return;
        }
    }

    /**
     * Reveals success_view, hides the password field, shows the confirm button, and replaces the
     * right menu with a Finish item that calls finish().
     */
    private void showHandlerView() {
        findViewById(R.id.success_view).setVisibility(View.VISIBLE);
        mPassword.setVisibility(View.GONE);
        mConfirmBtn.setVisibility(View.VISIBLE);
        RightMenu rightMenu = new RightMenu();
        rightMenu.setTitle(getString(R.string.finish));
        rightMenu.setSize(13);
        setRightMenu(rightMenu, new OnMenuClickListener() {
            @Override
            public void onMenuClick(int position) {
                finish();
            }
        });
    }

    /**
     * Builds a one-button prompt. The OK button has a null listener, so tapping it only dismisses
     * the dialog.
     */
    public void showDialog(String message) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
            .setTitle(getString(R.string.Prompt))
            .setMessage(message)
            .setPositiveButton(getString(R.string.ok), null)
            .create()
            .show();
    }

    public void verifyNonce(Credentials credentials) {

    }

    private void signAndSendTransaction(BigInteger nonce, Credentials credentials) {

    }

}

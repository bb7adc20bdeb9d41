/*
 * Shows the logged-in user's account name, phone, email and display name, and routes taps to the
 * edit screens. Values are reloaded in onResume, so after a successful save in ModifyInfoActivity
 * the returning screen shows the user stored in BCLLogin. Without a logged-in user the screen
 * closes.
 */
package com.braletor.blockchains.bcllogin.view.activities.user;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bcllogin.BCLLoginConstants;
import com.braletor.blockchains.bcllogin.R;
import com.braletor.blockchains.bcllogin.model.UserAccount;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.SystemUtil;

/**
 * Registered with ARouter under the PERSONAL_INFO path, so the screen can be opened by that route.
 */
@Route(path = BCLLoginConstants.ROUTER.PERSONAL_INFO)
public class PersonalInfoActivity extends BaseActivity {
    TextView mAccountName;
    TextView mMobile;
    TextView mEmail;
    TextView mName;
    UserAccount mUser;

    @Override
    public void prepareActivity() {
        setTitle(getString(R.string.personal_info));
        setBackIcon(null);
        mAccountName = findViewById(R.id.act_name);
        mMobile = findViewById(R.id.mobile);
        mEmail = findViewById(R.id.email);
        mName = findViewById(R.id.name);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onClick also reads mUser to prefill the edit screens.
        mUser = BCLLogin.getInstance().getUser();
        if (mUser != null) {
            mAccountName.setText(mUser.getAct());
            mMobile.setText(mUser.getPhone());
            mEmail.setText(mUser.getEmail());
            mName.setText(mUser.getName());
        } else {
            finish();
        }
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_personal_info;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.ll_phone_number) {
            // The phone row opens the change flow only when SystemUtil.isDebug() is true;
            // otherwise the tap does nothing.
            if (SystemUtil.isDebug()) {
                startActivity(new Intent(this, ModifyPhoneCheckActivity.class));
            }
            return;
        } else {
            // Each other row passes a mode string, which ModifyInfoActivity matches in
            // prepareActivity and updateUserInfo, together with the current value to prefill.
            Intent intent = new Intent(this, ModifyInfoActivity.class);
            if (v.getId() == R.id.ll_user_name) {
                intent.putExtra("modify_info", "modify_username");
                intent.putExtra("modify_info_content", mUser.getAct());
            } else if (v.getId() == R.id.ll_name) {
                intent.putExtra("modify_info", "modify_name");
                intent.putExtra("modify_info_content", mUser.getName());
            } else if (v.getId() == R.id.ll_email) {
                intent.putExtra("modify_info", "modify_email");
                intent.putExtra("modify_info_content", mUser.getEmail());
            }
            startActivity(intent);
        }
    }
}

/*
 * Shows the logged-in user's account name, phone, email and name, and opens ModifyInfoActivity to
 * change one of them. The fields are reloaded in onResume, so a change saved there shows when the
 * user comes back. With no logged-in user the screen closes.
 */
package com.braletor.blockchains.bclwallet.views.activities.user;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.braletor.blockchains.bcllogin.BCLLogin;
import com.braletor.blockchains.bcllogin.model.UserAccount;
import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.core.BaseActivity;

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
        // Reads the user each time the screen resumes, not once in prepareActivity.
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
        // The "modify_info" keys must match the strings ModifyInfoActivity compares, and the
        // current value goes along to prefill its input.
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

/*
 * Settings screen showing the app version and the current language name, with a switch for showing
 * assets. The switch state is kept in the "set" preferences under show_assets, defaults to true,
 * and is written back on each toggle. Clicks open the currency unit and language screens, while
 * server settings only shows a not-supported toast. The version and language rows are handed to
 * HookViewUtil.hookViewMultiClick in a Runnable posted to the decor view.
 */
package com.braletor.blockchains.bclwallet.views.activities;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.braletor.blockchains.bclwallet.R;
import com.braletor.eagle.base.core.BaseActivity;
import com.braletor.eagle.base.utils.HookViewUtil;
import com.braletor.eagle.base.utils.LanguageUtils;
import com.braletor.eagle.base.utils.SharePreUtil;
import com.braletor.eagle.base.utils.SystemUtil;
import com.braletor.eagle.base.utils.ToastUtil;

public class SettingsActivity extends BaseActivity {
    Switch mShowAssetsSwitch;
    ImageView mVersionRedDot;
    private LinearLayout mVersion;
    TextView mCurrentVersion;
    TextView mCurrentLanguage;
    private LinearLayout mLanguage;

    @Override
    public void prepareActivity() {
        setBackIcon(null);
        getHeaderBar().setTitleImageResource(R.drawable.identity);
        mCurrentVersion = findView(R.id.current_version);
        mCurrentVersion.setText(getAppVersion());
        mShowAssetsSwitch = findViewById(R.id.show_asset);
        mVersionRedDot = findView(R.id.red_dot);
        mVersion = findView(R.id.version);
        mCurrentLanguage = findView(R.id.current_language);
        mLanguage = findView(R.id.language);
        String currentLanguage = LanguageUtils.getCurrentLanguageName(this);
        // An empty language name falls back to the auto label.
        if (TextUtils.isEmpty(currentLanguage)) {
            currentLanguage = getString(R.string.language_auto);
        }
        mCurrentLanguage.setText(currentLanguage);

        Switch notifyEnable = findViewById(R.id.notify_enable_switch);
        // The stored value is applied before the listener is attached, so setting the initial
        // state writes nothing back.
        boolean enableShowAssets = SharePreUtil.getBoolean("set", this, "show_assets", true);

        mShowAssetsSwitch.setChecked(enableShowAssets);

        mShowAssetsSwitch.setOnCheckedChangeListener((button, isChecked) -> {
            SharePreUtil.putBoolean("set", SettingsActivity.this, "show_assets", isChecked);
        });

        notifyEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

            }
        });
        // Posting defers the hook until after prepareActivity returns; it still runs on the main
        // thread.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                HookViewUtil.hookViewMultiClick(mVersion);
                HookViewUtil.hookViewMultiClick(mLanguage);
            }
        });
    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_settings;
    }

    /**
     * Ids not matched here, including version, do nothing.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.currency_unit) {
            startActivity(new Intent(SettingsActivity.this, CurrencyUnitActivity.class));
        } else if (view.getId() == R.id.server_settings) {
            ToastUtil.normal(getString(R.string.function_not_suppport));

        } else if (view.getId() == R.id.language) {
            startActivity(new Intent(SettingsActivity.this, SelectLanguageActivity.class));
        } else if (view.getId() == R.id.version) {

        }
    }


    /**
     * Returns the version name that SystemUtil reports for this context; it is shown in
     * current_version.
     */
    public String getAppVersion() {
        return SystemUtil.getVersionName(this);
    }
}

/*
 * Debug screen for choosing which backend environment the app uses. addSwitchEnvButton overlays a
 * button on another activity, and that button opens this screen. onCreate builds one radio button
 * per Env from EnvManager and places the modifiable one last. Checking a button makes its Env
 * current, enables its entry component and disables the others, resolves the environment again,
 * calls the application's api callback, then finishes or relaunches the app. A modifiable Env gets
 * its url from a dialog, which saves it and rebuilds the list.
 */
package com.braletor.eagle.base;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.http.env.Env;
import com.braletor.eagle.base.http.env.EnvManager;
import com.braletor.eagle.base.utils.L;
import com.braletor.eagle.base.utils.ScreenUtil;
import com.braletor.eagle.base.utils.SystemUtil;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.eagle.base.widget.ConditionRadioButton;
import com.braletor.eagle.base.widget.HeaderBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SwitchEnvActivity extends AppCompatActivity {

    RadioGroup mEnvGroup;
    AppCompatCheckBox mCheckBox;

    /**
     * Each button carries its Env as its tag, and every listener reads the Env back from that tag
     * rather than from the view id.
     */
    private void addChildren(final Env env, boolean isChecked) {
        //       create
        final ConditionRadioButton radioButton = new ConditionRadioButton(this);
        radioButton.setTag(env);
        radioButton.setText(env.name + "   (" + env.description + ")" + "\n" + env.url);
        radioButton.setTextColor(getResources().getColor(R.color.color_333333));
        radioButton.setPaddingRelative(40, 0, 0, 0);
        radioButton.setBackgroundColor(Color.WHITE);

        if (env.modifiable) {
            // a modifiable env can only be selected once its url is set
            radioButton.setRadioCheckCondition(new ConditionRadioButton.RadioCheckCondition() {
                @Override
                public boolean radioStatusCanChange() {
                    L.e("EnvManager", radioButton.getId() + "--want to toggle:" + radioButton.isChecked());
                    Env tag = (Env) radioButton.getTag();
                    // An empty url blocks the check, shows a toast and opens the url dialog
                    // instead.
                    boolean available = !TextUtils.isEmpty(tag.url);
                    if (!available) {
                        ToastUtil.normal("请先设置url");
                        showSetSelfDefineEnvDialog(tag);
                    }
                    return available;
                }
            });
            // A long press opens the url dialog even when a url is already set, so it can be
            // edited.
            radioButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    L.e("EnvManager", radioButton.getId() + "--onLongClick:" + radioButton.isChecked());
                    Env tag = (Env) radioButton.getTag();
                    showSetSelfDefineEnvDialog(tag);
                    return true;
                }
            });
        }
//       add
        RadioGroup.LayoutParams rp = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT, 140);
        mEnvGroup.addView(radioButton, rp);
        // The button is checked only after it joins the group, and the group listener is detached
        // while this runs, so the initial state does not trigger a switch.
        radioButton.setChecked(isChecked);
    }

    private void addGroupChildren() {
        // Clearing the old buttons lets this run again after the url dialog without creating
        // duplicates.
        mEnvGroup.removeAllViews();
        // With the listener detached, the setChecked calls in addChildren cannot start a switch
        // and restart while the list is being built.
        mEnvGroup.setOnCheckedChangeListener(null);
        Map<String, Env> envMap = EnvManager.getInstance().getEnvMap();
        List<Env> envs = new ArrayList<>(envMap.values());
        // When this is null, no button starts checked.
        Env currentEnv = EnvManager.getInstance().loadCurrentEnv("IT");
        // the modifiable env is always added last
        Env needAddTail = null;
        for (Env env : envs) {
            if (!env.modifiable) {
                addChildren(env, currentEnv != null && currentEnv.equals(env));
            } else {
                // If several Envs are modifiable, only the last one found is kept and added.
                needAddTail = env;
            }
        }
        if (needAddTail != null) {
            addChildren(needAddTail, currentEnv != null && currentEnv.equals(needAddTail));
        }

        mEnvGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                L.e("EnvManager", "onCheckedChanged checkedId:" + checkedId);
                // Every button is visited, not just checkedId, so each Env's entry component is
                // set enabled or disabled to match its check state.
                int count = mEnvGroup.getChildCount();
                for (int i = 0; i < count; i++) {
                    RadioButton radioButton = (RadioButton) mEnvGroup.getChildAt(i);
                    Env env = (Env) radioButton.getTag();
                    if (radioButton.isChecked()) {
                        L.e("EnvManager", "选中了：" + env.toString());
                        EnvManager.getInstance().setCurrentEnv(env);
                    }
                    switchAlias(env, radioButton.isChecked());
                }
                // Called only after the loop has stored the checked Env as current.
                EnvManager.resolveEnv("IT");
                if (BaseApplication.getDefault().apiCallback != null) {
                    BaseApplication.getDefault().apiCallback.onApiCallback();
                }

//               restart
                restart(EnvManager.getInstance().getNeedRestart());
            }
        });
    }

    /**
     * Does nothing unless SystemUtil reports a debug build and EnvManager's show-switch flag is
     * on; otherwise adds a 200x100 button, labelled with the current Env name, that opens this
     * screen.
     */
    public static void addSwitchEnvButton(final AppCompatActivity activity) {
        boolean isDebug = SystemUtil.isDebug();
        if (!isDebug) return;
        if(!EnvManager.getInstance().getShowSwitch()){
            return;
        }
        // The Env may be null, which leaves the button showing only its icon.
        Env initEnv = EnvManager.getInstance().loadCurrentEnv(null);
        Button button = new Button(activity);
        button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_info_outline_white_24dp, 0, 0, 0);

        if (initEnv != null) {
            L.e("EnvManager", "addSwitchEnvButton:" + initEnv.toString());
            button.setText(initEnv.name);
        }
        button.setTextColor(Color.WHITE);
        button.setBackgroundResource(R.drawable.shape_btn_orange_circle_normal);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                go2SwitchEnv(activity);
            }
        });
        button.setPadding(10,10,10,10);

        int screenHeight = ScreenUtil.getScreenHeight(activity);
        int screenWidth = ScreenUtil.getScreenWidth(activity);

        FrameLayout.LayoutParams lpb = new FrameLayout.LayoutParams(200, 100);
        // On a 1080x1920 screen the margins are top 1720 and left 760, so the button ends 100px
        // above the bottom and 120px from the right edge.
        lpb.topMargin = screenHeight - 200;
        lpb.leftMargin = screenWidth - 320;
        activity.addContentView(button, lpb);
    }

    public static void go2SwitchEnv(Context activity){
        activity.startActivity(new Intent(activity, SwitchEnvActivity.class));
    }

    /**
     * Assigned in onCreate before addGroupChildren runs, because switchAlias uses it for every
     * button.
     */
    PackageManager packageManager;
    private void switchAlias(Env item, boolean isOpen) {
        // entryClass names a component of this app; DONT_KILL_APP keeps the process running while
        // that component's enabled state changes.
        ComponentName componentName = new ComponentName(this, item.entryClass);
        int status = isOpen ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        packageManager.setComponentEnabledSetting(componentName, status, PackageManager.DONT_KILL_APP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_env);

        mCheckBox = findViewById(R.id.show_switch);
        // The checkbox shows and stores the show-switch flag that addSwitchEnvButton reads.
        mCheckBox.setChecked(EnvManager.getInstance().getShowSwitch());
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                EnvManager.getInstance().setShowSwitch(isChecked);
            }
        });

        HeaderBar headerBar = new HeaderBar(this);
        headerBar.initActionBar();
        headerBar.setActionBarTitle("Switch Env");
        headerBar.setBackIcon(null);

        packageManager = getPackageManager();
        mEnvGroup = findViewById(R.id.env_group);
        addGroupChildren();

        // On API 25 and below the checkbox is hidden, though its listener stays attached.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            mCheckBox.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the toast on every switch, relaunches the app only when needRestart is true, and
     * always finishes this screen.
     */
    private void restart(boolean needRestart) {
        ToastUtil.normal("环境切换中，若退回桌面，请稍等手动打开");
        if (needRestart) {
            Intent launchIntent = packageManager.getLaunchIntentForPackage(getPackageName());
            if (launchIntent != null) {
                // CLEAR_TASK with NEW_TASK drops the activities in the current task, so the app
                // starts again from its launch activity.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            }
        }
        finish();
    }

    /**
     * 处理自定义地址设置
     */
    private void showSetSelfDefineEnvDialog(final Env env) {
        // The input starts with the Env's current url, which may be empty.
        final EditText input = new EditText(SwitchEnvActivity.this);
        input.setText(env.url);
        AlertDialog dlg = new AlertDialog.Builder(SwitchEnvActivity.this)
                .setTitle(env.name + "设置url").setView(input)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = input.getText().toString();
                        if (!TextUtils.isEmpty(url)) {
                            // An empty input is ignored without any message; other text is
                            // accepted only if it starts with "http" and ends with "/", so a url
                            // missing its trailing slash gets the format toast.
                            if (url.startsWith("http") && url.endsWith("/")) {
                                // Changes the same Env object that is tagged on the button, then
                                // saves it, reloads all environments and rebuilds the list so the
                                // labels show the new url.
                                env.url = url;
                                EnvManager.getInstance().setSelfDefineEnv(env);
                                EnvManager.getInstance().loadAllEnvironments(true);
                                addGroupChildren();
                            } else {
                                ToastUtil.normal("url 格式错误！！");
                            }
                        }
                    }
                }).create();
        dlg.show();
    }
}

package io.lorvoza.yologo;

import android.app.Activity;
import android.os.Bundle;

import com.braletor.eagle.base.core.ActivityStack;
import com.braletor.eagle.base.core.BaseApplication;

/**
 * The launcher screen: opens the entry route that BaseApplication picked from config/app.json.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().navigateTo(this, BaseApplication.getDefault().getEntryActivity(), null, -1);
        finish();
    }
}

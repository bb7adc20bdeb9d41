package io.lorvoza.yologo;

import android.app.Activity;
import android.net.Uri;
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
        // a link that opened the app (its query, e.g. placeId or shareId, and extras) goes on to the entry
        Bundle link = getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras();
        Uri data = getIntent().getData();
        if (data != null && data.isHierarchical()) {
            for (String name : data.getQueryParameterNames()) {
                link.putString(name, data.getQueryParameter(name));
            }
        }
        ActivityStack.getInstance().navigateTo(this, BaseApplication.getDefault().getEntryActivity(), link, -1);
        finish();
    }
}

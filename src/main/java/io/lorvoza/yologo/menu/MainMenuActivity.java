/*
 * Hosts the drawer-based main screen. It shows the first entry of the inherited fragment list in
 * the container and lets the drawer fragment close the drawer. The back key goes first to the
 * selected fragment, then to a web module's goBack, and otherwise to a two-press exit.
 */
package io.lorvoza.yologo.menu;

import com.alibaba.android.arouter.facade.annotation.Route;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.braletor.eagle.base.core.BaseFragment;
import com.braletor.eagle.base.core.BaseMenuActivity;
import com.braletor.eagle.base.module.WebModule;
import com.braletor.eagle.base.utils.FragmentUtils;
import com.braletor.eagle.base.utils.ToastUtil;

import io.lorvoza.yologo.R;

@Route(path = "/eaglebase/menu/mainmenuactivity")
public class MainMenuActivity extends BaseMenuActivity {

    private DrawerLayout mDrawerLayout;


    @Override
    public int bindLayoutID()
    {
        return R.layout.activity_main_menu;
    }

    @Override
    public ViewDataBinding createBinding()
    {
        return null;
    }

    @Override
    public void prepareActivity()
    {
        super.prepareActivity();
        // The drawer must be found here because closeDrawers uses this field, so calling
        // closeDrawers before prepareActivity would hit a null field.
        mDrawerLayout = findView(R.id.root_drawerLayout);
        setTitle(getIntent().getStringExtra("title"));
        mActionBarUtil.hideBackIcon();
        // Index 0 is the default page, which matches the "0" entry that the drawer fragment marks
        // as already added.
        FragmentUtils.putDefaultFragment(this, R.id.fragment_container, mFragments.get(0));
    }

    @Override
    public void createRegister()
    {
    }


    public void closeDrawers(){
        mDrawerLayout.closeDrawers();
    }


    @Override
    public void onBackPressed() {
        // mSelectedPosition is the value last set through setSelectedPosition by the drawer's
        // click handler.
        BaseFragment fragment = (BaseFragment) mFragments.get(mSelectedPosition);
        if (null != fragment) {
            if (fragment.onBackPressed()) {
                return;
            } else {
                // When the fragment has not handled back itself and is a web module, only goBack
                // is called, so back never exits the app from that page.
                if (fragment instanceof WebModule) {
                    WebModule assertFragment = (WebModule)fragment;
                    assertFragment.goBack();  // 需要获取goBack()这个方法
                } else {
                    exitApp();
                }
            }
        } else {
            exitApp();
        }
    }

    private long lastTime;
    private void exitApp() {
        long currTime = System.currentTimeMillis();
        // lastTime starts at 0, so the first press always shows the hint. For example, presses at
        // 10000 ms and 11500 ms differ by 1500 and exit, while a second press at 12500 ms only
        // shows the hint again and restarts the window.
        if ((currTime - lastTime) < 2000) {
            finish();
            System.exit(0);
        } else {
            ToastUtil.normal("再按一次返回键退出程序");
            lastTime = currTime;
        }
    }
}

/*
 * Hosts the app's bottom-tab screen; the base tab activity swaps fragments into a container using
 * the tab layout found in init. When BaseApplication.getEagleType() returns 2, a pop-up menu is
 * built from the configured extra tab entries, and each entry navigates to its URL. An optional
 * add button with an asset image opens that menu. Back presses close the menu first, then defer to
 * the current fragment, and finally need two presses within two seconds to quit.
 */
package io.lorvoza.yologo.tab;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.databinding.ViewDataBinding;

import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.core.BaseFragment;
import com.braletor.eagle.base.core.BaseTabActivity;
import com.braletor.eagle.base.model.appconfig.ExtraParamsBean;
import com.braletor.eagle.base.model.appconfig.StyleBean;
import com.braletor.eagle.base.module.WebModule;
import com.braletor.eagle.base.pop.PopMenu;
import com.braletor.eagle.base.pop.PopMenuItem;
import com.braletor.eagle.base.pop.PopMenuItemListener;
import com.braletor.eagle.base.utils.AssetsUtil;
import com.braletor.eagle.base.utils.ToastUtil;
import com.braletor.eagle.base.widget.IconFontTextView;
import com.braletor.eagle.base.widget.TabLayout;

import io.lorvoza.yologo.R;

import java.util.List;

@Route(path = "/eaglebase/tab/maintabactivity")
public class MainTabActivity extends BaseTabActivity {

    /**
     * Time in ms of the last back press that showed the exit toast; it starts at 0, so the first
     * press never quits.
     */
    private long lastTime = 0;
    private TabLayout tabLayout;
    private IconFontTextView mIfAdd;
    private ImageView mIvAdd;
    /**
     * Stays null unless initPopMenu builds it, and every use checks for null.
     */
    private PopMenu mPopMenu;

    @Override
    protected void init(Bundle savedInstanceState) {
        super.init(savedInstanceState);
        tabLayout = findView(R.id.tab_menu);
        mIfAdd = findView(R.id.if_add);
        mIvAdd = findView(R.id.iv_add);
        StyleBean tabBean = BaseApplication.getDefault().getTabbarExtraStyle();
        // The image button is wired only when a tab-bar extra style exists and its image is not an
        // "iconfont" name; otherwise mIvAdd gets no listener.
        if (tabBean != null && !tabBean.getImage().startsWith("iconfont")) {
            Bitmap bitmap = AssetsUtil.getBitmapFromAssetsFile("tabExtraImg/add.png");
            mIvAdd.setImageBitmap(bitmap);
            mIvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks do nothing while the menu is unbuilt or already open, so a double tap
                    // does not show it twice.
                    if (mPopMenu != null && !mPopMenu.isShowing()) {
                        mPopMenu.show();
                    }
                }
            });
        }
    }

    @Override
    public void prepareActivity() {
        super.prepareActivity();
        setTitle(getIntent().getStringExtra("title"));
        mActionBarUtil.hideBackIcon();
        if (BaseApplication.getDefault().getEagleType() == 2) {
            initPopMenu();
        }
    }


    private void initPopMenu() {
        PopMenu.Builder builder = new PopMenu.Builder().attachToActivity(this);
        final List<ExtraParamsBean> tabbarExtraParams = BaseApplication.getDefault().getTabbarExtraParams();
        // With no extra params the method returns before build, leaving mPopMenu null.
        if (tabbarExtraParams == null) return;
        for (ExtraParamsBean extraParamsBean : tabbarExtraParams) {
            String icon = extraParamsBean.getIcon();
            String name = extraParamsBean.getName();
            Bitmap bitmap = AssetsUtil.getBitmapFromAssetsFile("tabExtraImg/" + icon);
            // The listener is set again on each pass; each one maps the clicked position back into
            // tabbarExtraParams, so item i opens the URL of entry i while items are added in list
            // order.
            builder.addMenuItem(new PopMenuItem(name, bitmap)).setOnItemClickListener(new PopMenuItemListener() {
                @Override
                public void onItemClick(PopMenu popMenu, int position) {
                    navigateTo(tabbarExtraParams.get(position).getUrl());
                }
            });
        }
        StyleBean tabBean = BaseApplication.getDefault().getTabbarExtraStyle();
        // A missing style gives a column count of 0.
        mPopMenu = builder.columnCount(tabBean == null ? 0 : tabBean.getColumn()).build();
    }

    @Override
    public void createRegister() {

    }

    @Override
    public int bindLayoutID() {
        return R.layout.activity_main_tab;
    }

    @Override
    public ViewDataBinding createBinding() {
        return null;
    }

    @Override
    public int setContainerId() {
        return R.id.fragment_container;
    }

    @Override
    public TabLayout setTabLayout() {
        return tabLayout;
    }

    @Override
    public void onBackPressed() {
        BaseFragment baseFragment = (BaseFragment) mFragments.get(mSelectedPosition);
        // Order: an open menu is closed first, then the fragment may consume the press, then a
        // WebModule goes back in its own history, and only otherwise the exit check runs.
        if (mPopMenu != null && mPopMenu.isShowing()) {
            mPopMenu.hide();
        } else if (baseFragment != null) {
            if (baseFragment.onBackPressed()) {
                return;
            } else if (baseFragment instanceof WebModule) {
                ((WebModule) baseFragment).goBack();
            } else {
                exitApp();
            }
        } else {
            exitApp();
        }
    }

    private void exitApp() {
        long now = System.currentTimeMillis();
        // Example: a toast at now=10000 sets lastTime; a press at 11500 gives 1500 < 2000 and
        // quits, while one at 12500 gives 2500, shows the toast again and restarts the window.
        if (now - lastTime < 2000) {
            finish();
            // After finish, System.exit ends the whole process as well.
            System.exit(0);
        } else {
            ToastUtil.normal("再按一次返回键退出程序");
            lastTime = now;
        }
    }

}

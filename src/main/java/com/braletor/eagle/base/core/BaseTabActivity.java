/*
 * Abstract tab-based activity. prepareActivity asks the subclass for its TabLayout and fragment
 * container id and copies the tab configuration from BaseApplication. For eagle types 0 and 2 it
 * builds one tab view and one fragment slot per entry, then hands the fragment list to the
 * TabLayout. Fragments are resolved from each entry's url through ActivityStack, so mFragments
 * lines up index for index with tab positions and may hold nulls. Selecting a tab records
 * mSelectedPosition and, unless the selection is an action change, applies that position's right
 * menu and title from two maps keyed by the position as a string.
 */
package com.braletor.eagle.base.core;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.braletor.eagle.base.R;
import com.braletor.eagle.base.callbacks.OnMenuClickListener;
import com.braletor.eagle.base.model.ActionBarModel;
import com.braletor.eagle.base.model.RightMenu;
import com.braletor.eagle.base.model.TabOrMenuConfig;
import com.braletor.eagle.base.widget.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * TabLayoutBar页面 有Fragment 以及Activity的相互交互和管理, 当然也包含TabLayout与Fragment直接交互的
 */
//继承BaseActivity抽象类
public abstract class BaseTabActivity extends BaseActivity {


    //实例化Fragment的List数据，和活底部tab栏的配置的一些数据
    protected List<Fragment> mFragments = new ArrayList<>();
    //实例化底部TabLayout的数据
    protected List<TabOrMenuConfig> mConfig;
    //默认选择哪一项目
    protected int mSelectedPosition;
    //eagle的类型
    protected int mEagleType;
    //设置Fragment的FrameLayout容器的id
    public abstract int setContainerId();
    //实例化TabLayout
    public abstract TabLayout setTabLayout();
    //actionbar右边的设置
    protected Map<String, ActionBarModel> actionBarRightMap = new HashMap<>();
    /**
     * Keyed like actionBarRightMap, by tab position as a string, for example "1" for the second
     * tab. A missing or empty title clears the title when that tab is selected.
     */
    protected Map<String, CharSequence> actionBarTitleMap = new HashMap<>();
    //webView的组合
    private HashMap<String, WebView> webViewMap = new HashMap<>();

    /**
     * Returns the field itself, so per-tab menus are registered by putting entries into the
     * returned map.
     */
    public Map<String, ActionBarModel> getActionBarMenuMap() {
        return actionBarRightMap;
    }

    public Map<String, CharSequence> getActionBarTitleMap() {
        return actionBarTitleMap;
    }

    public List<Fragment> getFragments() {
        return mFragments;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Only updates the field and does not change the TabLayout selection; onActivityResult uses
     * this value to pick the page.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.mSelectedPosition = selectedPosition;
    }

    public HashMap<String, WebView> getWebViewMap() {
        return webViewMap;
    }

    public void setWebViewMap(HashMap<String, WebView> webViewMap) {
        this.webViewMap = webViewMap;
    }

    @Override
    public void prepareActivity() {
        //实例化TabLayout
        TabLayout tabbar = setTabLayout();
        //装Fragments的FrameLayout容器的id
        int containerId = setContainerId();
        // Only types 0 and 2 build tabs; for any other value mFragments stays empty and the
        // TabLayout gets no data.
        mEagleType = BaseApplication.getDefault().getEagleType();
        mConfig = new ArrayList<>(BaseApplication.getDefault().getConfig());
        if (mEagleType == 0 || mEagleType == 2) {
            if (mEagleType == 2 && BaseApplication.getDefault().getTabbarExtraStyle() != null) {
                // For type 2 with an extra style, a blank entry is inserted in the middle, so 4
                // entries become 5 with the blank at index 2. Its empty url gives it a null
                // fragment. The insert goes into this activity's copy of the config.
                mConfig.add(mConfig.size() / 2, new TabOrMenuConfig("", "", "", "", ""));
            }
            //页面的初始化配置
            for (int j = 0; j < mConfig.size(); j++) {
                //实例化TabOrMenuConfig
                TabOrMenuConfig entity = mConfig.get(j);
                String url = entity.getUrl();
                BaseFragment fragment = null;
                // An empty url leaves the slot null, but the null is still added to mFragments so
                // positions stay aligned with tabs.
                if (!TextUtils.isEmpty(url)) {
                    fragment = ActivityStack.getInstance().findModuleWithRouterPath(this, url);
                }

                //页面和底部tab的组成
                View view = LayoutInflater.from(this).inflate(R.layout.tab_item, tabbar, false);
                tabbar.addView(view);
                mFragments.add(fragment);
                //添加tab
                tabbar.addTab(entity.getIcon(), entity.getTitle(), entity.getSelectColor(), entity.getColor(),j);
            }


            //设置TabLayout的选中监听
            tabbar.setOnTabSelectListener(new TabLayout.OnTabSelectListener() {
                @Override
                public void onTabSelect(int position, boolean isChangeAction) {
                    // Recorded before the isChangeAction check, so onActivityResult follows every
                    // selection.
                    mSelectedPosition = position;
                    // When isChangeAction is true, the selection only updates mSelectedPosition
                    // and leaves the header bar as it was.
                    if (!isChangeAction) {
                        if (!actionBarRightMap.isEmpty()) {
                            //加载栏右边菜单
                            ActionBarModel actionBarMenu = actionBarRightMap.get("" + position);
                            // A position with no menu entry returns from the listener here, so the
                            // title map is not consulted for that position either.
                            if (actionBarMenu == null) {
                                return;
                            }
                            // A null or empty menu list leaves whatever right menu was shown
                            // before.
                            if (actionBarMenu.getMenuList() != null && !actionBarMenu.getMenuList().isEmpty()) {
                                setRightMenu(actionBarMenu.getMenuList(), actionBarMenu.getOnMenuClickListener());
                            }
                        }
                        // Titles are only touched once at least one title is registered; an empty
                        // map leaves the current title.
                        if (!actionBarTitleMap.isEmpty()) {
                            //加载标题栏标题
                            if (!TextUtils.isEmpty(actionBarTitleMap.get("" + position))) {
                                // With titles {"0": "Home"}, selecting position 0 shows Home,
                                // while position 1 falls to the else branch and sets an empty
                                // title.
                                setTitle(actionBarTitleMap.get("" + position));
                            } else {
                                setTitle("");
                            }
                        }
                    }
                }
            });
            //通过TabLayout设置Fragments
            tabbar.setTabData(
                    getSupportFragmentManager(),//FragmentManager管理类
                    containerId,//装Fragments的FrameLayout容器的id
                    mFragments);//装Fragments的数据

        }
    }

    /**
     * Results of requests the selected page started (ActivityStack.navigateTo starts them from this
     * activity) go on to that page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bounds check is on size only; a null slot from an empty url also stops forwarding.
        Fragment page = mSelectedPosition < mFragments.size() ? mFragments.get(mSelectedPosition) : null;
        // Only request codes whose upper 16 bits are zero are forwarded. For example, 100
        // (Constants.RequestCode.REQ_CAMERA) reaches the page, while -1 or 0x10064 does not.
        if (page != null && (requestCode & 0xffff0000) == 0) page.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setRightMenu(List<RightMenu> rightMenu, OnMenuClickListener onMenuClickListener) {
        super.setRightMenu(rightMenu, onMenuClickListener);

    }
}

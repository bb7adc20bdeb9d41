/*
 * Base activity for tab or menu screens. prepareActivity reads the app's eagle type and page
 * config, and for type 1 it resolves one fragment per config url. It tracks the selected page
 * position and passes activity results to that page. It also keeps per-key maps of action bar
 * menus, titles and web views for subclasses.
 */
package com.braletor.eagle.base.core;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.braletor.eagle.base.model.ActionBarModel;
import com.braletor.eagle.base.model.TabOrMenuConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class BaseMenuActivity extends BaseActivity {

    protected int mEagleType;
    protected List<Fragment> mFragments = new ArrayList<>();


    protected List<TabOrMenuConfig> mConfig;

    protected int mSelectedPosition;

    public int getSelectedPosition(){
        return mSelectedPosition;
    }
    public void setSelectedPosition(int value){
        mSelectedPosition=value;
    }


    public List<Fragment> getFragments() {
        return mFragments;
    }

    @Override
    public void prepareActivity() {
        // Both values come from the BaseApplication default instance.
        mEagleType = BaseApplication.getDefault().getEagleType();
        mConfig=BaseApplication.getDefault().getConfig();

        // Only eagle type 1 collects fragments, one for each config url, null where it doesn't
        // resolve, so positions in mFragments match mConfig.
        if(mEagleType == 1 ){
            int size = mConfig.size();

            for (int i = 0; i < size; i++) {
                BaseFragment fragment = ActivityStack.getInstance().findFragmentWithRouterPath(this,mConfig.get(i).getUrl());
                mFragments.add(fragment);
            }
        }
    }


    /**
     * Results of requests the selected page started (ActivityStack.navigateTo starts them from this
     * activity) go on to that page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The bounds check covers an empty list, as when the eagle type is not 1; urls that did
        // not resolve leave null entries, which are skipped.
        Fragment page = mSelectedPosition < mFragments.size() ? mFragments.get(mSelectedPosition) : null;
        // Only codes with the upper 16 bits clear are passed on, e.g. 7354 is passed on but
        // 0x10001 is not.
        if (page != null && (requestCode & 0xffff0000) == 0) page.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The getter returns this live map, so callers change it in place.
     */
    protected Map<String, ActionBarModel> actionBarRightMap =new HashMap<>();
    public Map<String, ActionBarModel> getActionBarMenuMap(){
        return actionBarRightMap;
    }

    protected Map<String, CharSequence> actionBarTitleMap  =new HashMap<>();
    public Map<String, CharSequence> getActionBarTitleMap(){
        return actionBarTitleMap;
    }

    private HashMap<String, WebView> webViewMap=new HashMap<String, WebView>();


    public HashMap<String, WebView> getWebViewMap() {
        return webViewMap;
    }
    /**
     * Replaces the whole map rather than merging into it.
     */
    public void setWebViewMap(HashMap<String, WebView> webViewMap) {
        this.webViewMap = webViewMap;
    }


}

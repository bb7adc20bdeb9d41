/*
 * Builds the drawer's menu list from the application's tab config. On a tap it closes the drawer,
 * records the selected position on the host activity and swaps the container to the fragment at
 * the same index. A map keyed by position strings tracks which pages were first seen un-added, and
 * for those pages the host's per-position right menu and title are reapplied on later visits. The
 * host must be a MainMenuActivity, since clicks cast to it.
 */
package io.lorvoza.yologo.menu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braletor.eagle.base.adapter.BasicRecycleViewAdapter;
import com.braletor.eagle.base.core.BaseApplication;
import com.braletor.eagle.base.core.BaseFragment;
import com.braletor.eagle.base.core.BaseMenuActivity;
import com.braletor.eagle.base.model.ActionBarModel;
import com.braletor.eagle.base.model.TabOrMenuConfig;
import com.braletor.eagle.base.utils.FragmentUtils;

import io.lorvoza.yologo.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NavigationDrawerFragment extends BaseFragment{

    private final static String TAG = "NavigationDrawerFragmen";

    /**
     * Keys are positions as strings, matching the keys of the host's action-bar menu and title
     * maps. Values are only ever set to true.
     */
    private Map<String, Boolean> firstAddedFrag = new HashMap<>();
    private RecyclerView mRvSlidemenuContainer;
    private BaseMenuActivity mActivity;

    @Override
    public void prepareFragment()
    {
        findViews();
        // findViews must run before initData, which sets the layout manager on the RecyclerView it
        // found. initData must run before initListener, which attaches to the adapter that
        // initData creates.
        initData();

        mActivity = (BaseMenuActivity)getActivity();
        initListener();

        // Position 0 is marked because MainMenuActivity puts that fragment in the container as the
        // default page.
        firstAddedFrag.put("0", true);

    }

    private void initListener()
    {
        mAdapter.setOnItemClickListener(new BasicRecycleViewAdapter.OnItemClickListener()
        {
            @Override
            public void OnItemClick(int position)
            {
                // This local variable shadows the field, so the field is reached through
                // NavigationDrawerFragment.this.
                MainMenuActivity mActivity = (MainMenuActivity) getActivity();
                mActivity.closeDrawers();
                mActivity.setSelectedPosition(position);

                // Menu rows and fragments are matched by index, so the fragment list needs an
                // entry for every row, or get throws IndexOutOfBoundsException.
                List<Fragment> fragments = NavigationDrawerFragment.this.mActivity.getFragments();
                if (fragments.get(position) == null) {
                    return;
                }
                // A fragment that is not yet added is only marked here. It skips the action-bar
                // update and goes straight to the switch below.
                if (!fragments.get(position).isAdded()) {
                    firstAddedFrag.put(position + "", true);
                }else {
                    // A page is restored only if it was marked, either here on an earlier tap or
                    // as position 0 at start.
                    if (Boolean.TRUE.equals(firstAddedFrag.get(position+""))){
                        if (null == mActivity.getActionBarMenuMap() || mActivity.getActionBarMenuMap().isEmpty()) {

                        }else {
                            ActionBarModel actionBarModel = mActivity.getActionBarMenuMap().get(position + "");
                            if (null == actionBarModel) {
                                // A position missing from a non-empty menu map returns here, so
                                // neither the title nor the fragment switch happens for that tap.
                                return;
                            }
                            if (null == actionBarModel.getMenuList() || actionBarModel.getMenuList().isEmpty()) {

                            }else {
                                mActivity.setRightMenu(actionBarModel.getMenuList(), actionBarModel.getOnMenuClickListener());
                            }
                        }


                        if (null == mActivity.getActionBarTitleMap() || mActivity.getActionBarTitleMap().isEmpty()) {

                        } else {
                            if (!TextUtils.isEmpty(mActivity.getActionBarTitleMap().get(position + ""))) {
                                mActivity.setTitle(mActivity.getActionBarTitleMap().get(position + ""));
                            } else {
                                // An empty title clears the previous page's title instead of
                                // leaving it shown.
                                mActivity.setTitle("");
                            }
                        }
                    }
                }
                FragmentUtils.goToFragment(NavigationDrawerFragment.this.mActivity, fragments.get(position), R.id.fragment_container);
            }
        });
    }

    private SlideMenuAdapter mAdapter;
    private void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRvSlidemenuContainer.setLayoutManager(layoutManager);
        // The same config list drives the rows, so row positions line up with the host's fragment
        // list.
        List<TabOrMenuConfig> tabConfigs = BaseApplication.getDefault().getConfig();

        mAdapter = new SlideMenuAdapter(tabConfigs, getActivity());
        mRvSlidemenuContainer.setAdapter(mAdapter);
    }

    private void findViews()
    {
        mRvSlidemenuContainer = findView(R.id.rv_slidemenu_container);
    }

    @Override
    public void refreshFragment()
    {
    }

    @Override
    public int bindLayoutID()
    {
        return R.layout.fragment_drawer;
    }

    @Override
    public ViewDataBinding createBinding(LayoutInflater inflater, int viewId, ViewGroup container)
    {
        return null;
    }

    @Override
    public void createRegister()
    {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void refreshFragment(Bundle bundle) {

    }
}

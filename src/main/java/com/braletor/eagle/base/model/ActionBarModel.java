/*
 * Holds what an action bar shows: a title, a list of right-side menus and one listener for menu
 * clicks. Each is a plain field with a getter and setter and no checks.
 */
package com.braletor.eagle.base.model;

import com.braletor.eagle.base.callbacks.OnMenuClickListener;

import java.util.List;

public class ActionBarModel extends BaseModel {
    /**
     * Stored as given, not copied, so later changes to the caller's list show through here.
     */
    private List<RightMenu> mMenuList;
    private OnMenuClickListener mOnMenuClickListener;
    private CharSequence title;

    public List<RightMenu> getMenuList() {
        return mMenuList;
    }

    public OnMenuClickListener getOnMenuClickListener() {
        return mOnMenuClickListener;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setMenuList(List<RightMenu> menuList) {
        mMenuList = menuList;
    }

    public void setOnMenuClickListener(OnMenuClickListener onMenuClickListener) {
        mOnMenuClickListener = onMenuClickListener;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }
}

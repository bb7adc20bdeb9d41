package com.braletor.eagle.base.callbacks;

/**
 * Click on a header-bar right menu.
 */
public interface OnMenuClickListener {
    /**
     * @param id the clicked menu's id (RightMenu.getId())
     */
    void onMenuClick(int id);
}

package com.braletor.blockchains.bclwallet.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The key box's pages, one room key each. The list is rebuilt when the rooms change, so every
 * page is made again on notifyDataSetChanged.
 */
public class KeyboxPagerAdapter extends FragmentStatePagerAdapter {

    private List<? extends Fragment> mList = new ArrayList<>();

    public KeyboxPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setList(List<? extends Fragment> list) {
        mList = list;
    }

    @Override
    public Fragment getItem(int position) {
        return mList.get(position);
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}

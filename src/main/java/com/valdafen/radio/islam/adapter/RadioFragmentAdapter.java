/*
 * Feeds a ViewPager with one RadioFragment per station. Pages are built on demand from the list,
 * and every page is rebuilt after a notify call.
 */
package com.valdafen.radio.islam.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.valdafen.radio.islam.pojo.Radio;

import java.util.ArrayList;

/**
 * One RadioFragment page per station. Every page counts as changed, so notifyDataSetChanged
 * rebuilds the pages.
 */
public class RadioFragmentAdapter extends FragmentStatePagerAdapter {
    private final int count;
    private final ArrayList<Radio> radioList;

    /**
     * filter names the list being shown; the pages do not need it.
     */
    public RadioFragmentAdapter(FragmentManager fm, int count, ArrayList<Radio> radioList, String filter) {
        // With this behaviour only the current page reaches the resumed state, and the
        // neighbouring pages stay started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        // The count is passed separately from the list, and getItem indexes radioList, so count
        // must not exceed the list's size.
        this.count = count;
        this.radioList = radioList;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return RadioFragment.newInstance(radioList.get(position));
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so
        // the pages follow the list's new content.
        return POSITION_NONE;
    }
}

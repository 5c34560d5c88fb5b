/*
 * Feeds a view pager a fixed list of fragments and uses titles[position] as each page's title; the
 * page count comes from the fragment list, so titles needs at least that many entries.
 */
package com.calrotia.sleepambience.creation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class SoundsPagerAdapter extends FragmentPagerAdapter {

    final SoundsActivity activity;
    private List<Fragment> fragments;
    String[] titles;

    /**
     * The list is stored as passed rather than copied, so later changes to it show through getItem
     * and getCount.
     */
    public SoundsPagerAdapter(SoundsActivity activity, FragmentManager fragmentManager, List fragments, String[] titles) {
        super(fragmentManager);
        this.activity = activity;
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

}

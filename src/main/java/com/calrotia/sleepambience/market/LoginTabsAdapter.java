/*
 * Feeds a pager from two parallel lists given at construction: a position indexes both the
 * fragment list and the title array, and the page count comes from the fragment list, so titles
 * needs at least that many entries.
 */
package com.calrotia.sleepambience.market;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class LoginTabsAdapter extends FragmentPagerAdapter {
    final LoginActivity activity;
    private List<Fragment> fragments;
    String[] titles;

    public LoginTabsAdapter(LoginActivity activity, FragmentManager fm, List fragments, String[] titles) {
        super(fm);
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
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

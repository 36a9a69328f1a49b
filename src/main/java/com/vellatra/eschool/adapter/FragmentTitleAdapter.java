package com.vellatra.eschool.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of fragments with a tab title each; fragments and titles are index-aligned.
 */
public class FragmentTitleAdapter extends MainPagerAdapter {
    private String[] titles;

    public FragmentTitleAdapter(FragmentManager fm, List<Fragment> fragments, String[] titles) {
        super(fm, fragments);
        this.titles = titles;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}

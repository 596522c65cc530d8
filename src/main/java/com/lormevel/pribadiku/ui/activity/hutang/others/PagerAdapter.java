/*
 * Supplies the two pages of the debt screen's pager. Position 0 is the unpaid list and every other
 * position is the paid-off list. The titles are fixed strings, so the tab labels read "Belum
 * Lunas" and "Lunas".
 */
package com.lormevel.pribadiku.ui.activity.hutang.others;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lormevel.pribadiku.ui.activity.hutang.HutangListFragment;
import com.lormevel.pribadiku.ui.activity.hutang.HutangLunasFragment;

/**
 * The two debt pages, in the order of CatatanHutangActivity's tabs: unpaid, then paid off.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {

    public PagerAdapter(FragmentManager fm) {
        // With this behaviour only the page on screen is moved to RESUMED, and the page beside it
        // stops at STARTED.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 falls through to the paid-off page, so getCount must stay at
        // 2.
        if (position == 0)
            return new HutangListFragment();
        return new HutangLunasFragment();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return position == 0 ? "Belum Lunas" : "Lunas";
    }
}

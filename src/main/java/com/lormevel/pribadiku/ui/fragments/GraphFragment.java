/*
 * Fragment for the graph tab, holding a ViewPager with two pages and a TabLayout above it. Page 0
 * is the income graph and the other page is the outcome graph. The tab titles are resolved from
 * string resources before the adapter is built. The TabLayout then takes each tab label from the
 * adapter's getPageTitle.
 */
package com.lormevel.pribadiku.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lormevel.pribadiku.R;

/**
 * The "graph" tab: income graphs and outcome graphs, each on its own tab.
 */
public class GraphFragment extends Fragment {

    private void initViews(View view) {
        ViewPager viewPager = view.findViewById(R.id.pager_graph);
        // Titles are read here, while the fragment is attached, so the adapter needs no context.
        String[] titles = new String[]{getString(R.string.income), getString(R.string.outcome)};
        // The pages are nested fragments, so they go through the child fragment manager. That way
        // they belong to this fragment and are detached along with it.
        viewPager.setAdapter(new GraphPagerAdapter(getChildFragmentManager(), titles));

        TabLayout tabLayout = view.findViewById(R.id.tabs_graph);
        // setupWithViewPager builds one tab per page and names each tab from getPageTitle. It must
        // run after the adapter is set.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.graph_fragment, container, false);

        initViews(view);

        return view;
    }

    private static class GraphPagerAdapter extends FragmentStatePagerAdapter {
        private final String[] titles;

        GraphPagerAdapter(FragmentManager fm, String[] titles) {
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.titles = titles;
        }

        @Override
        public int getCount() {
            // The page count comes from the titles array. With more than two titles, every page
            // past 0 would still be an outcome graph.
            return titles.length;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (position == 0)
                return new GraphicIncomeFragment();
            return new GraphicOutcomeFragment();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // ViewPager only asks for positions below getCount, so the index stays within the
            // array.
            return titles[position];
        }
    }
}

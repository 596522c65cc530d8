/*
 * Builds the app's main screen: a ViewPager of five child fragments linked to a TabLayout whose
 * tabs get icons, and changes the activity title when the tab changes. onCreateView inflates the
 * layout and hands it to initViews. initViews sets the adapter first, links the tabs, then adds
 * icons through setUpCustomTabs once the tabs exist. The selected tab's icon is tinted with the
 * primary color and the others are gray, both at setup and in the selection listener. The title is
 * read from the selected tab: tab 0 shows the app name, and refreshTitle repeats that rule on
 * demand.
 */
package com.lormevel.pribadiku.ui.fragments;

import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.ui.activity.MainActivity;

public class MainViewFragment extends Fragment {

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private void initViews(View view) {

        viewPager = view.findViewById(R.id.pager);

        ScreenSlidePagerAdapter screenSlidePagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(screenSlidePagerAdapter);
        // With five pages, a limit of four on each side keeps every page attached from any
        // position, so switching tabs never recreates a page.
        viewPager.setOffscreenPageLimit(4);


        tabLayout = view.findViewById(R.id.sliding_tabs);
        // Tabs are generated from the adapter's page titles, so the adapter must be set before
        // this call; the generated tabs carry no icons yet.
        tabLayout.setupWithViewPager(viewPager);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // A detached fragment has no context to resolve colors, so the tint and title
                // update are skipped.
                if (getContext() == null) return;

                int primary = ContextCompat.getColor(getContext(), R.color.colorPrimary);
                final Drawable icon = tab.getIcon();
                if (icon != null) {
                    icon.setColorFilter(primary, PorterDuff.Mode.SRC_IN);
                }

                // The first tab shows the app name instead of its own label; the other tabs use
                // their tab text as the title.
                if (tab.getPosition() == 0)
                    MainActivity.main().setTitle(R.string.app_name);
                else
                    MainActivity.main().setTitle(tab.getText());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                // Same detached-fragment guard as on selection; the gray here matches the
                // unselected tint used in setUpCustomTabs.
                if (getContext() == null) return;

                int inactiveColor = ContextCompat.getColor(getContext(), android.R.color.darker_gray);
                final Drawable icon = tab.getIcon();
                if (icon != null) {
                    icon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                }
            }
        });

        // Runs after setupWithViewPager because the tabs it decorates are created by that call.
        setUpCustomTabs();
    }

    private void setUpCustomTabs() {
        if (getContext() == null) return;
        if (viewPager.getAdapter() != null) {

            // The icon array is read by tab position, so its order must match the page order in
            // getItem.
            TypedArray icons = getResources().obtainTypedArray(R.array.pager_icon);
            for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
                TabLayout.Tab tab = tabLayout.getTabAt(i); // get tab
                if (tab != null) {
                    tab.setIcon(icons.getResourceId(i, -1));

                    // Tab 0 starts tinted as selected because the pager opens on the first page;
                    // the others start gray, matching what the listener applies later.
                    int tint = ContextCompat.getColor(getContext(), i == 0 ? R.color.colorPrimary : android.R.color.darker_gray);
                    final Drawable icon = tab.getIcon();
                    if (icon != null) {
                        icon.setColorFilter(tint, PorterDuff.Mode.SRC_IN);
                    }
                }
            }
            // Returns the TypedArray to the system; it must not be read after this line.
            icons.recycle();
        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.main_view, container, false);

        initViews(mainView);

        return mainView;
    }

    private static class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        ScreenSlidePagerAdapter(FragmentManager fm) {
            // Only the visible page is moved to the resumed state; the other retained pages stay
            // started.
            super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            // This count must agree with the cases in getItem and getPageTitle and with the length
            // of the pager_icon array.
            return 5;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    return new HomeFragment();
                case 1:
                    return new HistoryFragment();
                case 2:
                    return new GraphFragment();
                case 3:
                    return new AboutFragment();
                case 4:
                    return new AccountFragment();
                default:
                    return null;
            }
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {

            switch (position) {
                case 0:
                    return MainActivity.main().getString(R.string.home);
                case 1:
                    return MainActivity.main().getString(R.string.history);
                case 2:
                    return MainActivity.main().getString(R.string.graph);
                case 3:
                    return MainActivity.main().getString(R.string.about);
                case 4:
                    return MainActivity.main().getString(R.string.account);
                default:
                    return null;
            }
        }
    }

    /**
     * Applies the same title rule as onTabSelected; tabLayout is only set after onCreateView, so
     * this needs the view to exist first.
     */
    public void refreshTitle() {

        if (getActivity() != null) {
            if (tabLayout.getSelectedTabPosition() == 0)
                getActivity().setTitle(R.string.app_name);
            else
                getActivity().setTitle(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getText());
        }
    }
}

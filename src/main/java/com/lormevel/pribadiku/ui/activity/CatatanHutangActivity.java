/*
 * Shows debt notes in two tabs, "Belum Lunas" and "Lunas", through a ViewPager and PagerAdapter
 * kept in step with a TabLayout in both directions. onCreate returns right after setting the
 * layout when Utils.isDoRestart reports true. In that case neither the toolbar nor the pager is
 * set up, and the static instance is not assigned. The instance returned by hp() is set only past
 * that check and is cleared in onDestroy only while it still points to this activity.
 */
package com.lormevel.pribadiku.ui.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.ui.activity.hutang.others.PagerAdapter;

public class CatatanHutangActivity extends AppCompatActivity {

	private PagerAdapter adapter;
	private ViewPager viewPager;
	private static CatatanHutangActivity instance;
	
	/**
	 * Returns the live activity that got past the restart check; null before then or once it is destroyed.
	 */
	public static CatatanHutangActivity hp() {
		return instance;
	}
	
	private void setupViewPager() {
		TabLayout tabLayout = findViewById(R.id.tab_layout);
		tabLayout.addTab(tabLayout.newTab().setText("Belum Lunas"));
		tabLayout.addTab(tabLayout.newTab().setText("Lunas"));

		viewPager = findViewById(R.id.pager);
		adapter = new PagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// Swiping pages moves the tab indicator, and the tab listener below moves the pager when a
		// tab is tapped.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		// With only two pages, a limit of 3 keeps both pages alive instead of rebuilding them on
		// each switch.
		viewPager.setOffscreenPageLimit(3);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.catatan_hutang_tab_activity);

		if (Utils.isDoRestart(this))
			return;

		Toolbar toolbar = findViewById(R.id.toolbar_hp);
		setSupportActionBar(toolbar);
		instance = CatatanHutangActivity.this;
		setupViewPager();
	}

	@Override
	protected void onDestroy() {
		// The guard keeps an older activity's destroy from clearing the reference to a newer one.
		if (instance == this)
			instance = null;
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including the up arrow, goes back. No item is told apart from the
		// others.
		onBackPressed();
		return super.onOptionsItemSelected(item);
	}

}

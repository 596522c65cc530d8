package com.lormevel.pribadiku.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.AdmobHelper;
import com.lormevel.pribadiku.helper.UpdateInAppHelper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.ui.fragments.MainViewFragment;

/**
 * Main screen. It hosts MainViewFragment (the five tabs), the main banner, the in-app update check
 * and the press-back-twice exit.
 */
public class MainActivity extends AppCompatActivity {

    private static MainActivity instance;

    public AdmobHelper admobHelper;
    private MainViewFragment mainViewFragment;
    private UpdateInAppHelper updateInAppHelper;

    /**
     * Returns the last created main activity; null until the first onCreate.
     */
    public static MainActivity main() {
        return instance;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the fragment is added, since its tab titles are read through main().
        instance = MainActivity.this;
        setContentView(R.layout.activity_main);

        //=== Ads Banner ===
        admobHelper = new AdmobHelper(this);
        admobHelper.loadAdsBanner(R.id.adView_main, getString(R.string.main_activity_banner));

        // A restored activity gets its fragment back from the fragment manager, so a new one is
        // added only on the first start.
        if (savedInstanceState == null) {
            mainViewFragment = new MainViewFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, mainViewFragment)
                    .commit();
        } else {
            mainViewFragment = (MainViewFragment) getSupportFragmentManager().findFragmentById(R.id.main_container);
        }

        // Creating the helper starts the update check at once.
        updateInAppHelper = new UpdateInAppHelper(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fragment's view exists from onStart on, so its tab layout is set here.
        mainViewFragment.refreshTitle();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UpdateInAppHelper.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The first press only shows a toast; a second one within 2 s leaves the app.
        if (Utils.PressBackToExit.clickOnceAgainToExit(this))
            super.onBackPressed();
    }
}

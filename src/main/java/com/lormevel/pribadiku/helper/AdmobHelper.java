package com.lormevel.pribadiku.helper;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/**
 * Banner and full-screen ads of one activity. The pro version shows none. A banner that fails to
 * load is hidden (GONE), so it takes no room.
 */
public class AdmobHelper {
    private static final String TAG = "AdmobHelper";
    private final Activity activity;

    public AdmobHelper(Activity activity) {
        this.activity = activity;
        MobileAds.initialize(activity);
    }

    /**
     * viewId names the layout's {@code com.google.android.gms.ads.AdView}; a plain ViewGroup there
     * gets a new AdView added to it.
     */
    public void loadAdsBanner(int viewId, String unitId) {
        View view = activity.findViewById(viewId);
        if (view == null) return;
        if (Helper.isProVersion()) {
            view.setVisibility(View.GONE);
            return;
        }
        AdView adView;
        if (view instanceof AdView) {
            adView = (AdView) view;
        } else if (view instanceof ViewGroup) {
            adView = new AdView(activity);
            ((ViewGroup) view).addView(adView);
        } else {
            return;
        }
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(unitId);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                Utils.LoggingError(TAG, "banner " + unitId + " : " + error.getMessage());
                view.setVisibility(View.GONE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    /** Loads a full-screen ad and shows it as soon as it has loaded. */
    public void initializeAdFullscreen(String unitId) {
        if (Helper.isProVersion()) return;
        InterstitialAd.load(activity, unitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                if (!activity.isFinishing()) interstitialAd.show(activity);
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Utils.LoggingError(TAG, "fullscreen " + unitId + " : " + loadAdError.getMessage());
            }
        });
    }
}

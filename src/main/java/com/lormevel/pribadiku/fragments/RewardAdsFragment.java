/*
 * Shows a screen with three rewarded-ad offers (types 1, 2 and 3), each behind a five-minute
 * cooldown. A button first checks the cooldown end time stored in the "granted" preferences under
 * "grant_<type>", then disables all three offers and asks AdmobHelper to load a rewarded ad. When
 * the user earns the reward, the fragment writes a new cooldown, passes the reward amount to
 * admobHelper.hideAds and refreshes the status labels. While the view exists, a Handler loop
 * re-runs refreshStatus about once a second; onDestroyView stops it.
 */
package com.lormevel.pribadiku.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.AdmobHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.ui.MainActivity;

import java.util.concurrent.TimeUnit;

public class RewardAdsFragment extends Fragment implements View.OnClickListener {

    /**
     * Holds the "granted" preferences file, which stores each type's cooldown end time as epoch
     * milliseconds under "grant_<type>"; it is set in onCreateView.
     */
    private SharedPreferences preferences;

    private LinearLayout btnRemoveBanner, btnRemoveFullscreen, btnUnlimitedList;
    private TextView tvBannerStatus, tvFullscreenStatus, tvUnlimitedStatus;
    private AdmobHelper admobHelper;

    /**
     * Period of the status refresh loop, in milliseconds.
     */
    private final int interval = 1000;
    /**
     * The no-argument Handler is bound to the looper of the thread that creates the fragment, so
     * the runnable runs there.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            refreshStatus();
        }
    };

    /**
     * Ends the cooldown five minutes from now; for example, with now at 1,000,000 ms it stores
     * 1,300,000 under "grant_1" for type 1.
     */
    private void addGrantedTime(int type) {
        long nowTime = System.currentTimeMillis();
        nowTime = nowTime + TimeUnit.MINUTES.toMillis(5);
        preferences.edit().putLong("grant_" + type, nowTime).apply();
    }

    private void disableView() {
        btnRemoveBanner.setEnabled(false);
        btnRemoveFullscreen.setEnabled(false);
        btnUnlimitedList.setEnabled(false);
    }

    private void enableView() {
        btnRemoveBanner.setEnabled(true);
        btnRemoveFullscreen.setEnabled(true);
        btnUnlimitedList.setEnabled(true);
    }

    /**
     * Gives the whole minutes left on the cooldown, rounding down, and 0 when nothing is stored or
     * the end time has passed.
     */
    private int getGrantedAdsTimeInMinutes(int type) {
        long time = preferences.getLong("grant_" + type, 0);
        if (time <= 0 || time <= System.currentTimeMillis()) return 0;
        // With 1,300,000 stored and now at 1,000,500, the difference is 299,500 ms, which
        // toMinutes truncates to 4.
        return (int) TimeUnit.MILLISECONDS.toMinutes(time - System.currentTimeMillis());
    }

    private void initViews(View v) {
        v.findViewById(R.id.btn_cancel_rewarded).setOnClickListener(this);
        v.findViewById(R.id.btn_pro_rewarded).setOnClickListener(this);

        btnRemoveBanner = v.findViewById(R.id.btn_remove_banner_rewarded);
        btnRemoveBanner.setOnClickListener(this);

        btnRemoveFullscreen = v.findViewById(R.id.btn_remove_fullscreen_rewarded);
        btnRemoveFullscreen.setOnClickListener(this);

        btnUnlimitedList = v.findViewById(R.id.btn_unlimited_list_rewarded);
        btnUnlimitedList.setOnClickListener(this);

        tvBannerStatus = v.findViewById(R.id.tv_rewarded_banner_status);
        tvFullscreenStatus = v.findViewById(R.id.tv_rewarded_fullscreen_status);
        tvUnlimitedStatus = v.findViewById(R.id.tv_rewarded_list_status);
    }

    /**
     * Returns true when an offer may be shown: either no cooldown was ever stored, or its end time
     * is already in the past.
     */
    private boolean isGrantedRewarded(int type) {
        long time = preferences.getLong("grant_" + type, 0);
        // If the stored time equals the current millisecond exactly, the cooldown still counts as
        // running.
        if (time == 0 || time < System.currentTimeMillis()) return true;
        else return false;
    }

    /**
     * Called once from onCreateView and then by the runnable, so each run schedules the next one
     * before updating the labels.
     */
    private void refreshStatus() {
        startTimer();
        // The labels are null until initViews runs; in that case only the next tick is scheduled.
        if (tvBannerStatus != null && tvFullscreenStatus != null && tvUnlimitedStatus != null) {
            // Types 1, 2 and 3 are the same numbers passed to hideAds, for banner, fullscreen and
            // list, and each value from getCurrentStateAds goes through
            // Utils.formatMillisIntoHumanReadable.
            String banner = getString(R.string.remaining_time, Utils.formatMillisIntoHumanReadable(admobHelper.getCurrentStateAds(1)));
            String fullscreen = getString(R.string.remaining_time, Utils.formatMillisIntoHumanReadable(admobHelper.getCurrentStateAds(2)));
            String unlimited = getString(R.string.remaining_time, Utils.formatMillisIntoHumanReadable(admobHelper.getCurrentStateAds(3)));

            tvBannerStatus.setText(banner);
            tvFullscreenStatus.setText(fullscreen);
            tvUnlimitedStatus.setText(unlimited);

            Utils.LoggingError("refreshStatus", "bannerRemaining : " + banner);
            Utils.LoggingError("refreshStatus", "fullRemaining : " + fullscreen);
            Utils.LoggingError("refreshStatus", "bannerRemaining : " + unlimited);

        }
    }

    /**
     * Flow for type 1; the fullscreen and list methods follow the same steps with their own type
     * number, ad name and message.
     */
    private void showRewardedBanner() {
        // While the cooldown is running, a toast shows the minutes left and no ad is requested.
        if (!isGrantedRewarded(1)) {
            showToast(getString(R.string.wait_til_next_minutes, getGrantedAdsTimeInMinutes(1)));
            return;
        }

        // Disables all three offers so no second ad request starts while this one is in progress.
        disableView();

        // The ad name comes from a string resource and is passed to AdmobHelper along with the
        // callback.
        admobHelper.showRewardedAds(getString(R.string.rewarded_banner), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                showToast(loadAdError.getMessage());
                // Re-enables the offers when loading fails, since no show or reward callback will
                // follow.
                enableView();
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                // Unlike the other two offers, this one re-enables the buttons as soon as the ad
                // has loaded.
                enableView();

                // The content callback is set before show so that a dismissal or show failure
                // re-enables the offers.
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        enableView();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        showToast(adError.getMessage());
                        enableView();
                    }
                });

                rewardedAd.show(getActivity(), new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem reward) {
                        // The cooldown is written before refreshStatus, so a second tap right
                        // after the reward hits the five-minute wait.
                        showToast(getString(R.string.remove_banner_ads_message, reward.getAmount()));
                        addGrantedTime(1);

                        // hideAds runs before refreshStatus, so the refreshed labels read the
                        // state after the reward is applied.
                        admobHelper.hideAds(1, reward.getAmount());
                        refreshStatus();
                        enableView();
                    }
                });
            }
        });
    }

    private void showRewardedFull() {
        if (!isGrantedRewarded(2)) {
            showToast(getString(R.string.wait_til_next_minutes, getGrantedAdsTimeInMinutes(2)));
            return;
        }

        // Here the offers stay disabled from the request until a load failure, show failure,
        // dismissal or earned reward.
        disableView();

        admobHelper.showRewardedAds(getString(R.string.rewarded_fullscreen), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                showToast(loadAdError.getMessage());
                enableView();
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        enableView();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        showToast(adError.getMessage());
                        enableView();
                    }
                });

                rewardedAd.show(getActivity(), new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem reward) {
                        showToast(getString(R.string.remove_fullscreen_ads_message, reward.getAmount()));
                        // Starts the five-minute cooldown for type 2 before the labels are
                        // refreshed.
                        addGrantedTime(2);

                        admobHelper.hideAds(2, reward.getAmount());
                        refreshStatus();
                        enableView();
                    }
                });
            }
        });
    }

    private void showRewardedList() {
        if (!isGrantedRewarded(3)) {
            showToast(getString(R.string.wait_til_next_minutes, getGrantedAdsTimeInMinutes(3)));
            return;
        }
        // Same guard and disable steps as the other offers, using type 3.
        disableView();

        admobHelper.showRewardedAds(getString(R.string.rewarded_riwayat_ads), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                showToast(loadAdError.getMessage());
                enableView();
            }

            @Override
            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                super.onAdLoaded(rewardedAd);
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        enableView();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        super.onAdFailedToShowFullScreenContent(adError);
                        showToast(adError.getMessage());
                        enableView();
                    }
                });

                rewardedAd.show(getActivity(), new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem reward) {
                        showToast(getString(R.string.remove_unlimited_ads_message, reward.getAmount()));
                        // Starts the five-minute cooldown for type 3 before the labels are
                        // refreshed.
                        addGrantedTime(3);

                        admobHelper.hideAds(3, reward.getAmount());
                        refreshStatus();
                        enableView();
                    }
                });
            }
        });
    }

    /**
     * Uses a long toast for every message here: cooldown notices, ad errors and reward
     * confirmations.
     */
    private void showToast(String str) {
        Toast.makeText(getContext(), str, Toast.LENGTH_LONG).show();
    }

    /**
     * Removes any pending copy of the runnable first, so that each refresh leaves only the posts
     * it schedules here.
     */
    private void startTimer() {
        stopTimer();

        // Both calls queue the same runnable about one interval from now.
        handler.postAtTime(runnable, SystemClock.uptimeMillis() + interval);
        handler.postDelayed(runnable, interval);
    }

    /**
     * Removes every pending post of the runnable from the handler's queue.
     */
    private void stopTimer() {
        handler.removeCallbacks(runnable);
    }

    /**
     * Sends each button tap to its action by view id; ids not listed here are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel_rewarded) {
            // Cancel goes back through MainActivity's back handling rather than a fragment
            // transaction.
            MainActivity.main().onBackPressed();
        } else if (id == R.id.btn_pro_rewarded) {
            Helper.startActivityPro(getContext());
        } else if (id == R.id.btn_remove_banner_rewarded) {
            showRewardedBanner();
        } else if (id == R.id.btn_remove_fullscreen_rewarded) {
            showRewardedFull();
        } else if (id == R.id.btn_unlimited_list_rewarded) {
            showRewardedList();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with no parent, so the layout's root layout parameters are not taken from the
        // container.
        View v = inflater.inflate(R.layout.rewarded_view, null);
        preferences = getActivity().getSharedPreferences("granted", Context.MODE_PRIVATE);
        // The preferences and admobHelper must be assigned before refreshStatus, which reads
        // admobHelper, and before any tap, which reads the preferences.
        admobHelper = MainActivity.main().admobHelper;

        // Views are bound before the first refreshStatus so that its null check passes and the
        // labels are filled at once.
        initViews(v);
        refreshStatus();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the once-a-second loop so refreshStatus does not keep running after the view is
        // gone.
        stopTimer();
    }
}

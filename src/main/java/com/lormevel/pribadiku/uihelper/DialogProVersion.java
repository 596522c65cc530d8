/*
 * Shows the pro-version dialog, whose two buttons either open the pro version through Helper or
 * play a rewarded ad. Once the reward is earned, an expiry one day ahead is stored in preferences
 * and the app is asked to refresh. Every step reaches the activity through MainActivity.main().
 * The limit button is disabled for the whole ad round trip and re-enabled on each path that ends
 * it: load failure, load success, failure to show, dismissal and reward.
 */
package com.lormevel.pribadiku.uihelper;

import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.BroadcastHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.ui.MainActivity;

import java.util.concurrent.TimeUnit;

public class DialogProVersion implements View.OnClickListener {

    /**
     * Built from the layout's own buttons with no positive button, so it closes only by being
     * cancelled or after a reward.
     */
    private DialogHelper.CustomDialog customDialog;

    private Button btnLimit;

    private Toast toast;

    public DialogProVersion() {

        View view = View.inflate(MainActivity.main(), R.layout.dialog_pro_version, null);

        initViews(view);

        this.customDialog = new DialogHelper.CustomDialog(MainActivity.main(), view);

        customDialog.setCancelable(true);

    }

    private void initViews(View view) {

        view.findViewById(R.id.btn_download_pro_version).setOnClickListener(this);

        btnLimit = view.findViewById(R.id.btn_buka_limit_1_hari);

        btnLimit.setOnClickListener(this);

    }

    /**
     * Cancelling the previous toast first keeps rapid messages from queueing, so only the latest
     * one is visible.
     */
    private void showToast(String msg) {

        if (toast != null) toast.cancel();

        toast = Toast.makeText(MainActivity.main(), msg, Toast.LENGTH_LONG);

        toast.show();

    }

    @Override
    public void onClick(View view) {

        // Returns early so nothing calls into the activity when MainActivity.main() gives null.
        if (MainActivity.main() == null) return;

        switch (view.getId()) {

            case R.id.btn_download_pro_version:
                Helper.startActivityPro(MainActivity.main());
                break;

            case R.id.btn_buka_limit_1_hari:

                // Disabling here stops a second tap from starting another ad request while one is
                // in flight.
                btnLimit.setEnabled(false);

                MainActivity.main().admobHelper.showRewardedAds(MainActivity.main().getString(R.string.rewarded_riwayat_ads),
                        new RewardedAdLoadCallback() {

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);

                                showToast("Gagal mendapatkan iklan. (kode " + loadAdError.getCode() + ")");

                                btnLimit.setEnabled(true);

                            }

                            @Override
                            public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                                super.onAdLoaded(rewardedAd);

                                // Re-enabled as soon as the ad arrives; the full-screen callbacks
                                // below enable it again on close or on a failure to show, which
                                // repeats harmlessly.
                                btnLimit.setEnabled(true);

                                // The content callback is set before show, so a failure to present
                                // the ad or the user closing it is already observed.
                                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {

                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        super.onAdDismissedFullScreenContent();

                                        btnLimit.setEnabled(true);

                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        super.onAdFailedToShowFullScreenContent(adError);

                                        showToast(adError.getMessage());

                                        btnLimit.setEnabled(true);

                                    }

                                });

                                rewardedAd.show(MainActivity.main(), new OnUserEarnedRewardListener() {

                                    @Override
                                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {

                                        showToast("Anda mendapatkan unlimited list Riwayat selama 1 hari ");

                                        // Stores an absolute expiry of the current time plus
                                        // TimeUnit.DAYS.toMillis(1), which is 86,400,000 ms, so a
                                        // reward earned at time t unlocks until t + 86,400,000.
                                        App.app().preferencesHelper.setRewardedLimit(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1));

                                        // Runs after the preference write, so the refresh happens
                                        // with the new expiry already stored.
                                        BroadcastHelper.refreshAll(MainActivity.main());

                                        btnLimit.setEnabled(true);

                                        // Closes the offer from inside the reward callback once
                                        // the reward has been granted.
                                        customDialog.dismiss();

                                    }

                                });

                            }

                        });

                break;

        }

    }

    public void show() {

        customDialog.show();

    }

}

/*
 * Asks the user for a Play Store review at most until they have given one, and re-asks no sooner
 * than an hour after they choose "later". State lives in this activity's own preferences as a
 * "give_feedback" flag and a "feedback_later" timestamp, both checked by isShowFeedback().
 * requestReview() runs the Play in-app review: it requests review info, then launches the flow. It
 * falls back to opening the store listing when a step does not succeed. isShowFeedbackDialog()
 * offers the same choice through a non-cancelable dialog.
 */
package com.lormevel.pribadiku.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;

import java.util.concurrent.TimeUnit;

public class ReviewAPI {

    private final Activity activity;
    private final ReviewManager manager;

    public ReviewAPI(Activity activity) {
        this.activity = activity;
        manager = ReviewManagerFactory.create(activity);
    }

    /**
     * Returns true when no feedback has been recorded and either "later" was never chosen or was
     * chosen at least one full hour ago.
     */
    private boolean isShowFeedback() {
        boolean giveFeedback = activity.getPreferences(Context.MODE_PRIVATE).getBoolean("give_feedback",false);
        boolean _return = false;
        if (!giveFeedback) {
            long laterFeedback = activity.getPreferences(Context.MODE_PRIVATE).getLong("feedback_later", 0L);
            if (laterFeedback > 0) {
                long time = System.currentTimeMillis() - laterFeedback;
                _return = TimeUnit.MILLISECONDS.toHours(time) >= 1;

            }
            else {
                _return = true;
            }
        }
        return _return;
    }

    private void setFinishGiveFeedback() {
        activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("give_feedback", true).apply();
    }

    private void setLaterFeedback() {
        activity.getPreferences(Context.MODE_PRIVATE).edit().putLong("feedback_later", System.currentTimeMillis()).apply();
    }

    private void showReview(ReviewInfo reviewInfo) {
        Log.e("ReviewAPI", "showReview");
        // On success the user is marked as done. An unsuccessful flow opens the store page
        // instead, and a failure also re-offers the dialog, since both listeners run on the same
        // failed task.
        manager.launchReviewFlow(activity, reviewInfo).addOnCompleteListener(task -> {
            Log.e("ReviewAPI", "showReview onComplete : " + task.isSuccessful());
            if (task.isSuccessful()) {
                task.getResult();
                setFinishGiveFeedback();
            }
            else {
                startActivityByPackage();
            }
        }).addOnFailureListener(e -> {
            isShowFeedbackDialog();
        });
    }

    /**
     * Marks feedback as given before leaving, so the prompt is not shown again even if the store
     * cannot be opened. If no activity handles the market: URI, the web listing is opened instead.
     */
    private void startActivityByPackage() {
        activity.getPreferences(Context.MODE_PRIVATE).edit().putBoolean("give_feedback", true).apply();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.lormevel.pribadiku")));
        }
        catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "com.lormevel.pribadiku")));
        }
    }

    public void isShowFeedbackDialog() {
        if (isShowFeedback()) {
            // Not cancelable, so the dialog closes only through one of its two buttons, and each
            // button records a state that isShowFeedback later reads.
            new AlertDialog.Builder(activity)
                    .setTitle("Berikan Ulasan")
                    .setMessage("Terima kasih telah menggunakan aplikasi Keuangan Pribadi ku" + (Helper.isProVersion() ? " Pro" : "") + ".\nSilahkan beri saran dan rating agar aplikasi ini bisa terus dikembangkan.\nSemoga selalu bermanfaat :)")
                    .setCancelable(false)
                    .setPositiveButton("Beri Ulasan", (dialogInterface, i) -> {
                        startActivityByPackage();
                        setFinishGiveFeedback();
                    })
                    .setNegativeButton("Nanti", (dialogInterface, i) -> {
                        setLaterFeedback();
                    })
                    .show();
        }
    }

    public void requestReview() {
        if (isShowFeedback()) {
            Task<ReviewInfo> request = manager.requestReviewFlow();
            Log.e("ReviewAPI", "requestReview");
            // When review info cannot be obtained, the store listing is opened directly.
            request.addOnCompleteListener((Task<ReviewInfo> task) -> {
                Log.e("ReviewAPI", "requestReview onComplete : " + task.isSuccessful());
                if (task.isSuccessful()) {
                    showReview(task.getResult());
                }
                else {
                    startActivityByPackage();
                }
            });
        }
    }
}

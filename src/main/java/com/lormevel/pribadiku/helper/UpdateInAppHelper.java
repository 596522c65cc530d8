/*
 * Checks the Play Store for an app update as soon as it is created and acts on the result. When an
 * immediate update is available, it starts the update flow unless the user cancelled one within
 * the last ten minutes. A downloaded update gets a dialog that completes the install, and an
 * update already in progress is resumed. The ten-minute pause uses the shared PreferencesHelper:
 * the static onActivityResult stamps "show_update" on a cancelled flow, and checkingUpdates reads
 * it through isShowAds("show_update", 10).
 */
package com.lormevel.pribadiku.helper;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.lormevel.pribadiku.App;

public class UpdateInAppHelper {
    private static final int MY_REQUEST_CODE = 49192;
    private static final String TAG = "UpdateInAppHelper";
    private final Activity activity;
    private final AppUpdateManager appUpdateManager;
    private Task<AppUpdateInfo> appUpdateInfoTask;

    public UpdateInAppHelper(Activity activity) {
        this.activity = activity;
        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(activity);

        checkingUpdates();
    }

    /**
     * Static so the host activity can forward results without holding this helper. Any result
     * other than RESULT_OK for this request code restarts the ten-minute wait.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == MY_REQUEST_CODE && resultCode != Activity.RESULT_OK) {
            Utils.LoggingError(TAG, "Update flow failed! Result code: " + resultCode);
            App.app().preferencesHelper.setShowAds("show_update");
            Toast.makeText(activity, "Update dibatalkan, tertunda selama 10 menit!", Toast.LENGTH_SHORT).show();
        }
    }

    private void popupDialogForCompleteUpdate() {
        Helper.showDialog(
                activity,
                "Update Berhasil",
                "Update Versi terbaru berhasil!",
                false,
                (dialogInterface, i) -> appUpdateManager.completeUpdate()
        );
    }

    private void requestUpdate(AppUpdateInfo appUpdateInfo) {
        // appUpdateInfoTask is assigned in checkingUpdates before the listener that calls this can
        // run, so this guard passes on that path.
        if (this.appUpdateInfoTask != null) {
            try {
                appUpdateManager.startUpdateFlowForResult(
                        // Pass the info that is returned by 'getAppUpdateInfo()'.
                        appUpdateInfo,
                        // Or 'AppUpdateType.FLEXIBLE' for flexible updates.
                        AppUpdateType.IMMEDIATE,
                        // The current activity making the update request.
                        activity,
                        // Include a request code to later monitor this update request.
                        MY_REQUEST_CODE
                );
            }
            catch (Exception e) {
                // Failures to launch the update flow are only printed; nothing else is retried or
                // recorded.
                e.printStackTrace();
            }
        }
    }

    public void checkingUpdates() {
        appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {

            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    // For a flexible update, use AppUpdateType.FLEXIBLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                // A timestamp of 0 (never cancelled) lets the update start right away.
                if (App.app().preferencesHelper.isShowAds("show_update", 10)) {
                    requestUpdate(appUpdateInfo);
                }
            }
            else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                // After the update is downloaded, show a dialog
                // and request user confirmation to complete the update.
                popupDialogForCompleteUpdate();
            }
            else if (appUpdateInfo.updateAvailability()
                    == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                // An update already underway is resumed without the ten-minute wait.
                requestUpdate(appUpdateInfo);
            }
        });
    }
}

/*
 * Static helpers for the UI and the app: a column count worked out from the screen width, a
 * two-press back-to-exit check whose flag a delayed task clears, a restart check on the logged-in
 * user, a countdown formatter, a share chooser and a check of which app installed this one. The
 * helpers are independent of each other; only PressBackToExit keeps state, in its static flag,
 * handler and task.
 */
package com.lormevel.pribadiku.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.lormevel.pribadiku.App;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class Utils {

    /**
     * Converts the screen width from pixels to dp and divides it by the column width. For example,
     * 1080 px at density 2.75 is about 392.7 dp, and 392.7 / 180 ≈ 2.18, plus 0.5 gives 2.68,
     * which the int cast cuts to 2.
     */
    public static int calculateNoOfColumns(Context context, float columnWidthDp) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float screenWidthDp = displayMetrics.widthPixels / displayMetrics.density;
        return (int) ((screenWidthDp / columnWidthDp) + 0.5); // +0.5 for correct rounding to int.
    }


    /**
     * Lets an Activity exit only when back is pressed twice within 2000 ms; the state is static,
     * so every activity shares one window.
     */
    public static class PressBackToExit {
        private static boolean doubleBackToExitPressedOnce;
        private static final Handler backPressHandler = new Handler();
        private static Runnable runBackPressed = null;

        /**
         * The first press sets the flag, shows a toast and returns false. A second press before
         * the delayed task runs returns true, which tells the caller to exit.
         */
        public static boolean clickOnceAgainToExit(Activity activity) {
            if (doubleBackToExitPressedOnce) {
                return true;
            }
            doubleBackToExitPressedOnce = true;
            Toast.makeText(activity, "Click once again to exit", Toast.LENGTH_SHORT).show();

            // One Runnable is created and reused, so each first press posts the same task to clear
            // the flag.
            if (runBackPressed == null)
                runBackPressed = () -> doubleBackToExitPressedOnce = false;

            backPressHandler.postDelayed(runBackPressed, 2000);
            return false;
        }
    }

    /**
     * Returns true and starts App.doRestart when there is no user data or no username, so callers
     * can stop their own setup.
     */
    public static boolean isDoRestart(Activity activity) {
        if (App.USER_DATA == null || App.USER_DATA.getUsername() == null) {
            App.doRestart(activity);
            return true;
        }
        return false;
    }

    /**
     * Takes an absolute future timestamp in ms and formats the time left with
     * DateUtils.formatElapsedTime. For example, now + 90,000 ms is 90 s, which prints as "01:30".
     */
    public static String formatMillisIntoHumanReadable(long millis) {
        String textMin = "00:00:00";
        // Zero or a time already past gives "00:00:00" and never a negative span.
        if (millis != 0 && millis >= System.currentTimeMillis()) {
            return DateUtils.formatElapsedTime(TimeUnit.MILLISECONDS.toSeconds(millis - System.currentTimeMillis()));
        } else {
            return textMin;
        }
    }

    /**
     * The body is empty, so every call made through this helper has no effect.
     */
    public static void LoggingError(String TAG, String pesan) {
        // Logging is disabled.
    }

    public static void shareText(Context context, String subject, String shareText) {
        Intent myIntent = new Intent(Intent.ACTION_SEND);
        myIntent.setType("text/plain");
        myIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        myIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        context.startActivity(Intent.createChooser(myIntent, "Share Aplikasi ke..."));
    }


    /**
     * True only when the installing package's name is one of the two listed names.
     */
    public static boolean verifyInstallerId(Context context) {
        // A list with valid installers package name
        List<String> validInstallers = new ArrayList<>(Arrays.asList("com.android.vending", "com.google.android.feedback"));

        // The package name of the app that has installed your app
        final String installer;
        // Above API R it uses getInstallSourceInfo; older versions use getInstallerPackageName,
        // which can return null.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.R) {
            String app = "";
            try {
                PackageManager pkManager = context.getPackageManager();
                app = pkManager.getInstallSourceInfo(context.getPackageName()).getInstallingPackageName();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // When the package lookup fails, installer stays "", which is not in the list, so the
            // result is false.
            installer = app;
        } else {
            installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        }
        LoggingError("verifyInstallerId", "installer : " + installer);
        // true if your app has been downloaded from Play Store
        return installer != null && validInstallers.contains(installer);
    }

}

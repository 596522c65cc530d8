/*
 * Static helpers for the Drive screens: a timestamp in a caller-given pattern using the Indonesian
 * locale, an info dialog for messages, and the Play Services error dialog that reports back under
 * REQUEST_GOOGLE_PLAY_SERVICES.
 */
package com.lormevel.pribadiku.helper.gdrive;

import android.app.Activity;
import android.app.Dialog;

import com.google.android.gms.common.GoogleApiAvailability;
import com.lormevel.pribadiku.ui.uihelper.DialogHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class GDriveUtils {

    public static String getDateNowCustomString(String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format, getDefaultLocal());
        Calendar c = Calendar.getInstance();
        return sdf.format(c.getTime());
    }

    public static Locale getDefaultLocal(){
        // "in" is the legacy ISO code for Indonesian, so month and day names come out in
        // Indonesian.
        return new Locale("in");
    }
    public static void showDialogMessageError(Activity activity, String message) {
        new DialogHelper.InfoDialog(activity, null).setCancelable(true).show(message);
    }

    public static void showGooglePlayServicesAvailabilityErrorDialog(Activity activity, int connectionStatusCode) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        Dialog dialog = apiAvailability.getErrorDialog(
                activity,
                connectionStatusCode,
                GoogleDriveHelper.REQUEST_GOOGLE_PLAY_SERVICES);
        // The dialog's result arrives in the activity's onActivityResult with
        // REQUEST_GOOGLE_PLAY_SERVICES, which the activity can forward to
        // GoogleDriveHelper.onActivityResult.
        dialog.show();
    }
}

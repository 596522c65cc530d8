/*
 * Schedules and handles a daily reminder. setAlarm cancels any earlier alarm, then registers an
 * inexact daily repeating wake-up broadcast back to this receiver at the stored alarm time, and
 * enables the BootReceiver component. cancelAlarm rebuilds a PendingIntent with the same
 * component, action and request code so AlarmManager can match and remove the earlier one. When
 * notifications are enabled in preferences, onReceive posts a notification that opens SplashScreen
 * and moves the schedule to start tomorrow if today's time has passed.
 */
package com.lormevel.pribadiku.helper;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.ui.activity.SplashScreen;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    /**
     * The cancel and set paths must use the same request code, or cancelAlarm would not match the
     * scheduled PendingIntent.
     */
    private static final int ALARM_REQUEST_CODE = 1293;

    /**
     * The notification id is fixed, so each reminder replaces the previous one instead of
     * stacking.
     */
    int id = 1;

    public static void cancelAlarm(Context context) {

        Intent cancelIntent = new Intent(context, AlarmReceiver.class);
        // PendingIntent matching compares the action, component and request code but not the
        // extras, so only these need to match setAlarm.
        cancelIntent.setAction("alarm_pribadi");
        PendingIntent pending = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null)
            alarmManager.cancel(pending);
    }

    /**
     * Returns today's date with the hour and minute taken from the stored "H:mm" preference;
     * seconds and milliseconds keep their current values. "20:30" gives 20:30 today, and "7" gives
     * 07:00. HOUR_OF_DAY is set last, so the 24-hour value wins.
     */
    public static Calendar getAlarmCalendar() {

        Calendar calendar = Calendar.getInstance();
        String alarmTime = App.app().preferencesHelper.getAlarmTime();
        String[] hora = alarmTime.split(":");
        calendar.set(Calendar.MINUTE, Integer.parseInt(hora.length > 1 ? hora[1] : "0"));
        calendar.set(Calendar.HOUR, Integer.parseInt(hora[0]));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hora[0]));

        return calendar;

    }

    public static void setAlarm(Context context) {

        Calendar cal = getAlarmCalendar();

        setAlarm(context, cal);

        Utils.LoggingError("alarmCalendar", "Calendar : " + cal.toString());
    }

    public static void setAlarm(Context context, Calendar calendar) {

        // Clearing the earlier alarm first keeps repeated calls from leaving more than one
        // registration.
        cancelAlarm(context);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);

        intent.setAction("alarm_pribadi");
        intent.putExtra("message", "Jangan lupa input Keuangan Anda hari ini!");

        intent.putExtra("flags", ALARM_REQUEST_CODE);

        intent.putExtra("date", calendar.getTimeInMillis());

        PendingIntent pending = PendingIntent.getBroadcast(context, ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (am != null) {

            // The alarm is only registered on KitKat and later; on older releases nothing is
            // scheduled, but the boot receiver is still enabled.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // If the trigger time is already past, AlarmManager fires soon and then repeats
                // about once a day.
                am.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
            }

            ComponentName receiver = new ComponentName(context, BootReceiver.class);
            PackageManager pm = context.getPackageManager();

            pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

            Log.d("WakefulAlarmReceiver", "{setAlarm}");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Utils.LoggingError("Alarm", "onReceive ");

        // Broadcasts without an action are ignored before the preference is read.
        if (intent == null || intent.getAction() == null) {
            return;
        }

        Utils.LoggingError("Alarm", "test : " + intent.getAction());

        // With notifications disabled, both the notification and the rescheduling are skipped.
        if (!App.app().preferencesHelper.getActiveNotification()) {
            return;
        }

        if (intent.getAction().equalsIgnoreCase("alarm_pribadi")) {

            Intent notificationIntent = new Intent(context, SplashScreen.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
            stackBuilder.addParentStack(SplashScreen.class);

            stackBuilder.addNextIntent(notificationIntent);
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // The app name serves as both channel id and channel name; the builder and the channel
            // must share this id for the notification to show on Android O and later.
            String channelName = context.getString(R.string.app_name);

            Notification notification = new NotificationCompat.Builder(context, channelName)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText("Inputkan keuangan anda hari ini.")
                    .setSmallIcon(R.mipmap.icon_free)
                    .setContentIntent(pendingIntent)
                    .build();

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // Notification channels exist only from Android O; creating the same channel again
                // has no effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(channelName, channelName, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                }
                notificationManager.notify(id, notification);
            }

            Calendar calendar = getAlarmCalendar();

            // When the alarm fires at its set time, today's time is normally already past. One day
            // is added and the alarm is re-registered, which replaces the repeating alarm with one
            // starting tomorrow.
            if (calendar.before(Calendar.getInstance())) {
                calendar.add(Calendar.DATE, 1);
                setAlarm(context, calendar);
            }
        }
    }
}

package com.lormevel.pribadiku.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lormevel.pribadiku.App;

/**
 * AlarmManager forgets its alarms on reboot, so the daily reminder is set again from the saved
 * time once the device has started, when notifications are on.
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            return;
        }

        if (App.app().preferencesHelper.getActiveNotification()) {
            App.app().alarmHelper.start(App.app().preferencesHelper.getAlarmCalendar());
        }
    }
}

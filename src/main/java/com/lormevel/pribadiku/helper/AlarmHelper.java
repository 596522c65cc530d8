package com.lormevel.pribadiku.helper;

import android.content.Context;

import java.util.Calendar;

/**
 * Schedules the daily reminder: AlarmReceiver fires at the given time of day and then once a day.
 */
public class AlarmHelper {

    private final Context context;

    public AlarmHelper(Context context) {
        this.context = context;
    }

    /**
     * Only the hour and minute of the calendar count. The first alarm is at that time today, or
     * tomorrow when today's time has already passed; AlarmReceiver.setAlarm replaces any earlier
     * schedule.
     */
    public void start(Calendar calendar) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        next.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        if (next.before(Calendar.getInstance())) {
            next.add(Calendar.DATE, 1);
        }

        AlarmReceiver.setAlarm(context, next);
    }
}

package com.lormevel.pribadiku.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Date helpers. Every format and parse uses the Indonesian locale, so month and day names come out
 * as "Mei", "Senin" and so on.
 */
public class DateTimeHelper {

    private static final Locale localeIndonesia = new Locale("in", "ID");

    /**
     * For example "yyyy-MM-dd" on 5 March 2024 gives "2024-03-05".
     */
    public static String getDateNowCustomString(String format) {
        return convertFormatDate(new Date(), format);
    }

    public static Locale getDefaultLocal() {
        return localeIndonesia;
    }

    /**
     * Makes Indonesian the default locale of the process and of the context's resources.
     */
    public static void setDefaultLocalToIndonesia(Context context) {
        Locale.setDefault(localeIndonesia);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(localeIndonesia);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static String convertMilisToDate(long millis, String format) {
        return convertFormatDate(new Date(millis), format);
    }

    public static String convertFormatDate(Date date, String format) {
        return new SimpleDateFormat(format, localeIndonesia).format(date);
    }

    /**
     * Returns null when the text does not match the format.
     */
    public static Date convertStringToDate(String date, String format) {
        try {
            return new SimpleDateFormat(format, localeIndonesia).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * First day of the current month at 00:00:00.000.
     */
    public static Date getStartDateMonth() {
        Calendar calendar = startOfToday();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * Last day of the current month at 23:59:59.999.
     */
    public static Date getEndDateMonth() {
        Calendar calendar = startOfToday();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return endOfDay(calendar);
    }

    /**
     * 1 January of the current year at 00:00:00.000.
     */
    public static Date getStartDateYear() {
        Calendar calendar = startOfToday();
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        return calendar.getTime();
    }

    /**
     * 31 December of the current year at 23:59:59.999.
     */
    public static Date getEndDateYear() {
        Calendar calendar = startOfToday();
        calendar.set(Calendar.DAY_OF_YEAR, calendar.getActualMaximum(Calendar.DAY_OF_YEAR));
        return endOfDay(calendar);
    }

    /**
     * Counts from start to end, so the result is negative when end lies before start. With "day"
     * it counts calendar days in the local time zone (5 March to 7 March gives 2, 7 March to
     * 5 March gives -2, the time of day does not count); any other type gives milliseconds.
     */
    public static long countDate(String type, Date start, Date end) {
        if (type.equalsIgnoreCase("day")) {
            return localDay(end) - localDay(start);
        }
        return end.getTime() - start.getTime();
    }

    private static long localDay(Date date) {
        long time = date.getTime();
        return Math.floorDiv(time + TimeZone.getDefault().getOffset(time), TimeUnit.DAYS.toMillis(1));
    }

    private static Calendar startOfToday() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    private static Date endOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }
}

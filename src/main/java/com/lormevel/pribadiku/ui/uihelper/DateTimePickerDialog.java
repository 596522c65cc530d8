/*
 * Wraps the platform date and time picker dialogs and reports the user's choice through optional
 * listeners, together with a formatted string. Each dialog is created on its first show and reused
 * afterward. The no-argument show methods start from the current date or time. The date result is
 * formatted with the most recently given pattern, and the time result as zero-padded 24-hour
 * "HH:mm".
 */
package com.lormevel.pribadiku.ui.uihelper;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Build;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.lormevel.pribadiku.helper.DateTimeHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateTimePickerDialog {

    private DatePickerListener datePickerListener;
    private TimePickerListener timePickerListener;

    private DatePickerDialog datePickerDialog;
    private SimpleDateFormat dateFormatter;

    private TimePickerDialog timePickerDialog;

    private Context context;

    /**
     * This default theme is replaced on API 22 and above; it applies only to the date dialog,
     * since the time dialog always passes the device default light theme.
     */
    private int style = android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;

    public DateTimePickerDialog(Context context) {
        this.context = context;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP_MR1)
            style = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
    }

    public void showDatePicker() {
        final Calendar newCalendar = Calendar.getInstance();

        int y = newCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, for example January is 0, which is the form
        // DatePickerDialog expects.
        int m = newCalendar.get(Calendar.MONTH);
        int d = newCalendar.get(Calendar.DAY_OF_MONTH);
        // Zero-padded four-digit year, two-digit month and two-digit day, separated by hyphens.
        String format = "yyyy-MM-dd";

        showDatePicker(y,m,d,format);
    }

    public void showTimePicker() {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        showTimePicker(hour, minute);
    }

    public void setDateListener(DatePickerListener datePickerListener) {
        this.datePickerListener = datePickerListener;
    }

    public void setTimeListener(TimePickerListener timeListener) {
        this.timePickerListener = timeListener;
    }

    /**
     * Method show datePicker..
     */
    public void showDatePicker(int year, int month, int dayOfMonth, String format) {

        // The formatter is replaced on every call and read when a date is confirmed, so the latest
        // pattern applies even to a reused dialog.
        dateFormatter = new SimpleDateFormat(format, DateTimeHelper.getDefaultLocal());

        // The dialog is built once, so the year, month and day arguments only set the starting
        // date on the first call.
        if (datePickerDialog == null) {

            datePickerDialog = new DatePickerDialog(context, style, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // The calendar keeps the current time of day; only the date fields are set
                    // from the picker.
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year, month, day);
                    String date = dateFormatter.format(newDate.getTime());

                    if (datePickerListener != null)
                        datePickerListener.onDateConfirmed(newDate, year, month, day, date);
                }
            }, year, month, dayOfMonth);
            datePickerDialog.setTitle("Select Date");
        }

        datePickerDialog.show();

    }

    public void showTimePicker(int hour, int minute) {

        // As with the date dialog, only the first call's hour and minute are used as the starting
        // time.
        if (timePickerDialog == null) {

            // The final true argument shows a 24-hour clock, matching the 24-hour string given to
            // the listener.
            timePickerDialog = new TimePickerDialog(context, android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int h, int m) {

                    String hr = String.valueOf(h);

                    // Pads single digits, so hour 7 and minute 5 are reported as "07:05".
                    if (h < 10)
                        hr = "0" + h;

                    String min = String.valueOf(m);

                    if (m < 10)
                        min = "0" + m;

                    if (timePickerListener != null)
                        timePickerListener.onTimeConfirmed(h, m, hr + ":" + min);
                }
            }, hour, minute, true);
            timePickerDialog.setTitle("Select Time");
        }

        timePickerDialog.show();
    }

    public interface DatePickerListener {

        /**
         * month is zero-based as received from the picker, while date is the string produced with
         * the chosen pattern.
         */
        void onDateConfirmed(Calendar dateCalendar, int year, int month, int day, String date);
    }

    public interface TimePickerListener {

        void onTimeConfirmed(int hour, int minute, String strTime);
    }

}

/*
 * Wraps the platform date and time pickers in two reusable dialogs and reports picks through
 * optional listeners. Each picker is built on its first show and reused afterwards, with its shown
 * value reset on every call. Dates are reported as a Calendar plus a string in the requested
 * pattern; times as hour, minute and a zero-padded HH:mm string.
 */
package com.lormevel.pribadiku.uihelper;

import android.app.AlertDialog;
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
    private Context context;
    /**
     * Used by the date picker only; on API 22 and above the constructor swaps in the
     * device-default light alert dialog style.
     */
    private int style = AlertDialog.THEME_DEVICE_DEFAULT_LIGHT;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private SimpleDateFormat dateFormatter;
    private DatePickerListener datePickerListener;
    private TimePickerListener timePickerListener;

    public DateTimePickerDialog(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            this.style = android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
    }

    public void setDateListener(DatePickerListener datePickerListener) {
        this.datePickerListener = datePickerListener;
    }

    public void setTimeListener(TimePickerListener timePickerListener) {
        this.timePickerListener = timePickerListener;
    }

    public void showDatePicker() {
        Calendar c = Calendar.getInstance();
        // Month comes from Calendar.MONTH and is zero-based, e.g. March is 2, the form
        // DatePickerDialog takes.
        this.showDatePicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), "yyyy-MM-dd");
    }

    public void showDatePicker(int year, int month, int day, String format) {
        // Replaced on every call; the date callback reads this field when a date is set, so the
        // pattern from the latest call applies.
        dateFormatter = new SimpleDateFormat(format, DateTimeHelper.getDefaultLocal());
        if (datePickerDialog == null) {
            datePickerDialog = new DatePickerDialog(context, style, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int y, int m, int d) {
                    // Starts from the current moment, so only year, month and day come from the
                    // picker and the time of day stays the current one.
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(y, m, d);
                    String res = dateFormatter.format(newDate.getTime());
                    if (datePickerListener != null)
                        datePickerListener.onDateConfirmed(newDate, y, m, d, res);
                }
            }, year, month, day);
            datePickerDialog.setTitle("Select Date");
        }

        // Needed because the dialog may exist from an earlier call, whose initial date would
        // otherwise remain.
        datePickerDialog.updateDate(year, month, day);
        datePickerDialog.show();
    }

    public void showTimePicker() {
        Calendar c = Calendar.getInstance();
        this.showTimePicker(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    public void showTimePicker(int hour, int minute) {
        if (timePickerDialog == null) {

            // Uses the light device-default theme rather than the style field; the final true
            // argument selects the 24-hour view.
            timePickerDialog = new TimePickerDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hours, int minutes) {
                    // Pads single digits, e.g. 9 and 5 give 09:05.
                    String hourStr = hours < 10 ? "0" + hours : String.valueOf(hours);
                    String minuteStr = minutes < 10 ? "0" + minutes : String.valueOf(minutes);
                    if (timePickerListener != null)
                        timePickerListener.onTimeConfirmed(hours, minutes, hourStr + ":" + minuteStr);
                }
            }, hour, minute, true);
            timePickerDialog.setTitle("Select Time");
        }

        timePickerDialog.updateTime(hour, minute);
        timePickerDialog.show();
    }

    public interface DatePickerListener {
        void onDateConfirmed(Calendar calendar, int year, int month, int day, String date);
    }

    public interface TimePickerListener {
        void onTimeConfirmed(int hour, int minute, String time);
    }
}

/*
 * Turns an EditText into a read-only field that opens a date or time picker dialog when touched,
 * writes the chosen value into the field and passes the same string to an optional listener. The
 * constructors only locate the EditText; nothing is wired until setAsDatePicker or setAsTimePicker
 * calls setDialogPicker, which builds the dialog for the current mode and installs the touch
 * handler. Settings read inside setDialogPicker, such as the date format, take effect only if they
 * are set before that call.
 */
package com.lormevel.pribadiku.ui.uihelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class EdittextDateTimePicker {

    private Context mContext;
    private EditText edittext;
    private SimpleDateFormat dateFormatter;
    private DateTimeListener mListener;

    private TimePickerDialog mTimePicker;
    private DatePickerDialog fromDatePickerDialog;

    private Activity mActivity;
    private String DATETIME_TYPE = "datetimepicker";
    private String TIME_TYPE = "timepicker";
    private String TYPE_DATE;
    private boolean IS_TOUCH = true;

    private String FORMAT_DATE = "yyyy-MM-dd";

    public interface DateTimeListener {

        void onDateTimeConfirmed(String selectedDateandTime);

    }

    /**
     * The context is cast to Activity, so any other kind of Context fails here with a
     * ClassCastException; the EditText is looked up in the activity's own layout.
     */
    public EdittextDateTimePicker(Context context, int textID) {
        mContext = context;
        mActivity= (Activity) context;
        edittext = mActivity.findViewById(textID);
        TYPE_DATE = DATETIME_TYPE;

    }

    /**
     * Same as the other constructor, but the EditText is looked up inside the given view, as for a
     * fragment or an inflated layout; the context must still be an Activity.
     */
    public EdittextDateTimePicker(Context context, View view, int textID) {
        mContext = context;
        mActivity= (Activity) context;
        edittext = view.findViewById(textID);
        TYPE_DATE = DATETIME_TYPE;

    }

    /**
     * Builds only the dialog for the current mode, so the other dialog field can stay null; the
     * touch handler tests the same mode to choose which dialog to show, so the two stay in step
     * only because every mode change calls this method again.
     */
    private void setDialogPicker() {
        // keep the soft keyboard away; input comes from the picker dialogs
        edittext.setInputType(InputType.TYPE_NULL);
        edittext.requestFocus();

        // create a Date Picker Dialog
        Calendar c;
        if (TYPE_DATE.equalsIgnoreCase(DATETIME_TYPE)) {

            // The formatter is built from FORMAT_DATE at this point, so setDateFormat must be
            // called before setAsDatePicker; Locale.US keeps digits and month names in a fixed
            // form whatever the device language.
            dateFormatter = new SimpleDateFormat(FORMAT_DATE, Locale.US);

            c = Calendar.getInstance();
            // The dialog opens on today's date; Calendar.MONTH and the month handed to onDateSet
            // are both zero-based, which matches Calendar.set below.
            fromDatePickerDialog = new DatePickerDialog(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // Only year, month and day are replaced, so hour and minute keep the current
                    // time; the default pattern does not print them. Month index 2 with day 5 ends
                    // the text in "-03-05".
                    newDate.set(year, month, dayOfMonth);
                    edittext.setText(dateFormatter.format(newDate.getTime()));
                    if (mListener != null){
                        mListener.onDateTimeConfirmed(dateFormatter.format(newDate.getTime()));
                    }
                }

            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));

        }else{
            // create a Time Picker Dialog
            c = Calendar.getInstance();
            int hour = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Opens on the current hour and minute, and the final true argument makes the dialog
            // use 24-hour mode.
            mTimePicker = new TimePickerDialog(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimePickerDialog.OnTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                    String strHour = String.valueOf(selectedHour);
                    // Pads single-digit values so the text is always HH:mm; for example hour 7 and
                    // minute 5 become "07:05".
                    if (selectedHour < 10) {
                        strHour = "0" + String.valueOf(selectedHour);
                    }

                    String strMinute = String.valueOf(selectedMinute);
                    if (selectedMinute < 10) {
                        strMinute = "0" + String.valueOf(selectedMinute);
                    }
                    edittext.setText(strHour + ":" + strMinute);
                    if (mListener != null){
                        mListener.onDateTimeConfirmed(strHour + ":" + strMinute);
                    }
                }
            }, hour, minute, true);

            mTimePicker.setTitle("Select Time");
        }


        edittext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the touch so the EditText does not handle it itself;
                // when touch is disabled, false lets the event through and no dialog opens.
                if (IS_TOUCH) {
                    if (TYPE_DATE.equalsIgnoreCase(DATETIME_TYPE)) {
                        fromDatePickerDialog.show();
                    } else {
                        mTimePicker.show();
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public String getText() {
        return this.edittext.getText().toString();
    }

    public void setAsDatePicker() {
        TYPE_DATE = DATETIME_TYPE;
        setDialogPicker();
    }

    public void setAsTimePicker() {
        TYPE_DATE = TIME_TYPE;
        setDialogPicker();
    }

    /**
     * Has no effect on a date picker that is already set up, because the value is read only by the
     * next setAsDatePicker call; time mode ignores it.
     */
    public void setDateFormat(String format) {
        this.FORMAT_DATE = format;
    }

    public void setListener(EdittextDateTimePicker.DateTimeListener l) {
        this.mListener = l;
    }

    public void setText(String text) {
        this.edittext.setText(text);
    }

    /**
     * Read on every touch, so it can be toggled at any time after setup.
     */
    public void setTouchEnable(boolean enable) {
        this.IS_TOUCH = enable;
    }

    public void setVisibility(int visibility) {
        this.edittext.setVisibility(visibility);
    }


}

/*
 * Turns an EditText or TextView into a field that opens a date or time picker dialog instead of
 * taking typed input, then writes the chosen value back and passes it to an optional listener.
 * Each constructor stores one target view and calls setDialogPicker. That method builds either a
 * DatePickerDialog formatted with the caller's pattern or a 24-hour TimePickerDialog set to the
 * current time, and routes click, long-click and touch on the view to showing that dialog.
 * setMinDate and setMaxDate rebuild the date dialog and carry over the opposite bound.
 */
package com.lormevel.pribadiku.ui.uihelper;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lormevel.pribadiku.helper.DateTimeHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TextDateTimePicker {
    public static int DATE_TYPE = 0;
    public static int TIME_TYPE = 1;
    private Context context;
    private TextView textview;
    private EditText edittext;
    private SimpleDateFormat dateFormatter;
    private DatePickerDialog fromDatePickerDialog;
    private TimePickerDialog mTimePicker;
    /**
     * Any value other than DATE_TYPE selects the time picker.
     */
    private int typeDate;
    private String outputDateFormat;
    /**
     * The callback type is borrowed from EdittextDateTimePicker; it receives the same string
     * written into the view.
     */
    private EdittextDateTimePicker.DateTimeListener mListener;

    public TextDateTimePicker(Context context, EditText text, int typeDate, String format) {
        this.context = context;
        this.edittext = text;
        this.typeDate = typeDate;
        this.outputDateFormat = format;
        setDialogPicker();
    }
    public TextDateTimePicker(Context context, TextView text, int typeDate, String format) {
        this.context = context;
        this.textview = text;
        this.typeDate = typeDate;
        this.outputDateFormat = format;
        setDialogPicker();
    }

    private void setDialogPicker(){

        // TYPE_NULL stops the soft keyboard from opening, so input can only come from the dialog.
        if (edittext != null) {// disable the soft keyboard
            edittext.setInputType(InputType.TYPE_NULL);
            edittext.requestFocus();
        }
        if (typeDate == DATE_TYPE){
            // The same formatter serves both the view text and the listener, so both always
            // receive identical strings.
            dateFormatter = new SimpleDateFormat(outputDateFormat, DateTimeHelper.getDefaultLocal());
            Calendar newCalendar = Calendar.getInstance();
            fromDatePickerDialog = new DatePickerDialog(context, DatePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    Calendar dateNow = Calendar.getInstance();
                    // Only year, month and day are replaced, so the time of day stays at the
                    // moment of picking; the month is zero-based as DatePicker supplies it, e.g.
                    // March arrives as 2.
                    dateNow.set(year, month, day);
                    if (edittext != null) {
                        edittext.setText(dateFormatter.format(dateNow.getTime()));
                    }else if (textview != null) {
                        textview.setText(dateFormatter.format(dateNow.getTime()));
                    }
                    if (mListener != null) {
                        mListener.onDateTimeConfirmed(dateFormatter.format(dateNow.getTime()));
                    }
                }
            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        }else {
            Calendar newCalendar = Calendar.getInstance();
            int currentHour = newCalendar.get(Calendar.HOUR_OF_DAY);
            int currentMinute = newCalendar.get(Calendar.MINUTE);

            mTimePicker = new TimePickerDialog(context, android.app.TimePickerDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                    // Pads single digits by hand, e.g. hour 9 and minute 5 become "09:05", giving
                    // a fixed HH:mm result.
                    String theHour= String.valueOf(hourOfDay);;
                    if (hourOfDay < 10)
                        theHour = "0"+ String.valueOf(hourOfDay);
                    String theMinute= String.valueOf(minute);;
                    if (minute < 10)
                        theMinute = "0"+String.valueOf(minute);

                    if (edittext != null) {
                        edittext.setText( theHour + ":" + theMinute);
                        // Clears any validation error shown on the field once a time is chosen;
                        // the date path does not do this.
                        edittext.setError(null);
                    }else if (textview != null) {
                        textview.setText( theHour + ":" + theMinute);
                        textview.setError(null);
                    }
                    if (mListener != null) {
                        mListener.onDateTimeConfirmed(theHour + ":" + theMinute);
                    }
                }
            }, currentHour, currentMinute, true);
            mTimePicker.setTitle("Select Time");
        }

        if (edittext != null) {
            edittext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogPicker();
                }
            });
            edittext.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press is treated as a click, so it opens the dialog instead of
                    // starting text selection.
                    edittext.performClick();
                    return true;
                }
            });
            // Returning true consumes the touch, so the EditText's own touch handling (cursor
            // placement, keyboard) never runs and the dialog opens through performClick instead.
            edittext.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    edittext.setInputType(InputType.TYPE_NULL); // disable the soft keyboard
                    edittext.performClick();
                    return true;
                }
            });
        }else  if (textview != null) {
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDialogPicker();
                }
            });
            textview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    textview.performClick();
                    return true;
                }
            });
            textview.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    textview.setInputType(InputType.TYPE_NULL); // disable the soft keyboard
                    textview.performClick();
                    return true;
                }
            });
        }
    }
    /**
     * Shows whichever dialog setDialogPicker built; the other dialog field stays null for that
     * instance.
     */
    private void showDialogPicker(){

        if (typeDate == DATE_TYPE)
            fromDatePickerDialog.show();
        else
            mTimePicker.show();
    }
    /**
     * Works only for an instance built with an EditText, since textview-based instances leave
     * edittext null.
     */
    public void clearText(){
        edittext.setText("");
    }
    public EditText getEdittext(){
        return edittext;
    }
    public String getText(){
        return edittext.getText().toString();
    }
    public TextView getTextView(){
        return textview;
    }
    public void setListener(EdittextDateTimePicker.DateTimeListener listener){
        mListener = listener;
    }
    /**
     * Requires DATE_TYPE, because fromDatePickerDialog is null otherwise. The current min bound is
     * read first, because setDialogPicker builds a new dialog with no bounds. Both bounds are then
     * applied, so setMinDate(a) followed by setMaxDate(b) leaves the range a to b.
     */
    public void setMaxDate(Date date){
        long minDate = fromDatePickerDialog.getDatePicker().getMinDate();
        setDialogPicker();
        fromDatePickerDialog.getDatePicker().setMinDate(minDate);
        fromDatePickerDialog.getDatePicker().setMaxDate(date.getTime());
    }
    public void setMinDate(Date date){
        // Mirror of setMaxDate: the existing max is saved across the rebuild and restored before
        // the new min is applied.
        long maxDate = fromDatePickerDialog.getDatePicker().getMaxDate();
        setDialogPicker();
        fromDatePickerDialog.getDatePicker().setMaxDate(maxDate);
        fromDatePickerDialog.getDatePicker().setMinDate(date.getTime());
    }
}

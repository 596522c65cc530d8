/*
 * Turns an EditText or TextView into a tap-to-pick field: a tap opens a date or time dialog, and
 * the chosen value is written back into the view and sent to an optional listener. A date is
 * formatted with outputDateFormat in the DateTimeHelper locale. A time is written as zero-padded
 * 24-hour HH:mm. setDialogPicker builds the dialog and installs the touch handlers. The
 * constructors call it, and setMaxDate and setMinDate call it again, so the dialog is rebuilt with
 * the stored limits applied. Each constructor sets only one of the two views, and the other stays
 * null.
 */
package com.lormevel.pribadiku.uihelper;

import android.app.AlertDialog;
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
    /**
     * Any type value other than DATE_TYPE gets the time picker.
     */
    public static int DATE_TYPE = 0, TIME_TYPE = 1;
    private EdittextDateTimePicker.DateTimeListener mListener;
    private Context context;
    private int typaDate = 0;
    private TextView textview;
    private EditText edittext;
    private String outputDateFormat;
    private SimpleDateFormat dateFormatter;
    private TimePickerDialog mTimePicker;
    private DatePickerDialog fromDatePickerDialog;
    /**
     * Boxed Long values, so null means no limit was set.
     */
    private Long maxDateMillis, minDateMillis;

    public TextDateTimePicker(Context context, EditText editText, int typeDate, String outputDateFormat) {
        this.context = context;
        this.edittext = editText;
        this.typaDate = typeDate;
        this.outputDateFormat = outputDateFormat;
        setDialogPicker();
    }

    public TextDateTimePicker(Context context, TextView textView, int typeDate, String outputDateFormat) {
        this.context = context;
        this.textview = textView;
        this.typaDate = typeDate;
        this.outputDateFormat = outputDateFormat;
        setDialogPicker();
    }

    private void setDialogPicker() {
        if (edittext != null) {
            // TYPE_NULL stops the soft keyboard from opening for the field.
            edittext.setInputType(InputType.TYPE_NULL);
            edittext.requestFocus();
        }

        if (typaDate == DATE_TYPE) {
            dateFormatter = new SimpleDateFormat(outputDateFormat, DateTimeHelper.getDefaultLocal());
            Calendar newCalendar = Calendar.getInstance();
            // The dialog opens on today's date as of the moment it was built, not as of the moment
            // it is shown.
            fromDatePickerDialog = new DatePickerDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    // The month index from the picker is zero-based, which is what Calendar.set
                    // expects. The time of day keeps the current clock values, which appear only
                    // if the pattern contains time fields.
                    newDate.set(year, monthOfYear, dayOfMonth);
                    if (edittext != null)
                        edittext.setText(dateFormatter.format(newDate.getTime()));
                    else if (textview != null)
                        textview.setText(dateFormatter.format(newDate.getTime()));
                    if (mListener != null) {
                        mListener.onDateTimeConfirmed(dateFormatter.format(newDate.getTime()));
                    }
                }
            }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
            // Reapplies stored limits each time the dialog is rebuilt, because a rebuild creates a
            // fresh picker.
            if (maxDateMillis != null)
                fromDatePickerDialog.getDatePicker().setMaxDate(maxDateMillis);
            if (minDateMillis != null)
                fromDatePickerDialog.getDatePicker().setMinDate(minDateMillis);

        } else {
            Calendar mcurrentTime = Calendar.getInstance();
            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);
            mTimePicker = new TimePickerDialog(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                    String hr = String.valueOf(selectedHour);
                    String min = String.valueOf(selectedMinute);
                    // Single digits are padded, so hour 9 and minute 5 become "09:05".
                    if (selectedHour < 10)
                        hr = "0" + String.valueOf(selectedHour);
                    if (selectedMinute < 10)
                        min = "0" + String.valueOf(selectedMinute);
                    if (edittext != null) {
                        edittext.setText(hr + ":" + min);
                        edittext.setError(null);
                    } else if (textview != null) {
                        textview.setText(hr + ":" + min);
                        textview.setError(null);
                    }
                    if (mListener != null) {
                        mListener.onDateTimeConfirmed(hr + ":" + min);
                    }
                }
            }, hour, minute, true);
            mTimePicker.setTitle("Select Time");
        }
        if (edittext != null) {
            edittext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showDialogPicker();
                }
            });
            edittext.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press is routed to the click handler, so it also opens the picker.
                    edittext.performClick();
                    return true;
                }
            });
            edittext.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Returning true consumes the touch, so the field's own cursor and keyboard
                    // handling never run, and the click opens the dialog instead.
                    edittext.setInputType(InputType.TYPE_NULL); // disable Keyboard popUp
                    edittext.performClick();
                    return true;
                }
            });
        } else if (textview != null) {
            textview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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
            textview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Resets the input type the same way for a TextView before opening the picker.
                    textview.setInputType(InputType.TYPE_NULL); // disable Keyboard popUp
                    textview.performClick();
                    return true;
                }
            });
        }
    }

    /**
     * Only the dialog for the configured type exists. The other field is null.
     */
    private void showDialogPicker() {
        if (typaDate == DATE_TYPE) {
            fromDatePickerDialog.show();
        } else {
            mTimePicker.show();
        }
    }

    public void clearText() {
        // Works only on the EditText, so it requires the EditText constructor.
        edittext.setText("");
    }

    public EditText getEdittext() {
        return edittext;
    }

    public String getText() {
        // Also reads only the EditText, so it is valid only for the EditText constructor.
        return edittext.getText().toString();
    }

    public TextView getTextView() {
        return textview;
    }

    public void setListener(EdittextDateTimePicker.DateTimeListener mListener) {
        // The listener receives exactly the string written into the view.
        this.mListener = mListener;
    }

    public void setMaxDate(Date date) {
        // Rebuilding through setDialogPicker resets the selection to today and reinstalls the view
        // listeners. It requires DATE_TYPE, because only then is fromDatePickerDialog built.
        maxDateMillis = date.getTime();
        setDialogPicker();
        fromDatePickerDialog.getDatePicker().setMaxDate(date.getTime());
    }


    public void setMinDate(Date date) {
        // Like setMaxDate, the limit is stored first so the rebuilt dialog picks it up, and
        // DATE_TYPE is required.
        minDateMillis = date.getTime();
        setDialogPicker();
        fromDatePickerDialog.getDatePicker().setMinDate(date.getTime());
    }
}

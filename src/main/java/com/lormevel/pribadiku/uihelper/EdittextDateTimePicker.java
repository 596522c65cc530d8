/*
 * Turns an EditText into a tap-to-pick field. A constructor finds the EditText, then
 * setAsDatePicker or setAsTimePicker builds the matching picker dialog and a touch listener that
 * opens it. The chosen value is written into the field and passed to the optional
 * DateTimeListener. Touches do nothing until one of those two setters runs, and any option read
 * while building, such as the date format, must be set before it.
 */
package com.lormevel.pribadiku.uihelper;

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

    /************* DECLRATION *************/

    private Context mContext;
    private Activity mActivity;
    private EditText edittext;
    private TimePickerDialog mTimePicker;
    private DatePickerDialog fromDatePickerDialog;
    private SimpleDateFormat dateFormatter;
    private DateTimeListener mListener;

    /**
     * Holds the picker mode: DATETIME_TYPE selects the date picker and TIME_TYPE the time picker.
     * It is compared case-insensitively both when building and on touch.
     */
    private String TYPE_DATE;
    private String DATETIME_TYPE="datetimepicker";
    private String TIME_TYPE="timepicker";
    /**
     * Read on every touch, so setTouchEnable takes effect at any time without a rebuild.
     */
    private boolean IS_TOUCH=true;
    /**
     * Copied into the formatter only when setDialogPicker runs, so a setDateFormat call after
     * setAsDatePicker leaves the existing dialog's format unchanged.
     */
    private String FORMAT_DATE="yyyy-MM-dd"; // DateFormat

    /************* INITIALIZATION *************/

    public EdittextDateTimePicker(Context context, int EditText_id) {
        this.mContext = context;
        // The cast throws ClassCastException for a context that is not an Activity.
        mActivity = (Activity) context;
        // Searches the activity's whole layout; the three-argument constructor searches only the
        // given view, for fields inside dialogs or inflated layouts.
        this.edittext = (EditText) mActivity.findViewById(EditText_id);
        this.TYPE_DATE = DATETIME_TYPE;
    }

    public EdittextDateTimePicker(Context context, View v, int EditText_id) {
        this.mContext = context;
        mActivity = (Activity) context;
        this.edittext = (EditText) v.findViewById(EditText_id);
        this.TYPE_DATE = DATETIME_TYPE;
    }


    private void setDialogPicker() {
        // TYPE_NULL stops the soft keyboard from editing the text, so values come only from the
        // picker or from setText.
        edittext.setInputType(InputType.TYPE_NULL);
        edittext.requestFocus();
        if(TYPE_DATE.equalsIgnoreCase(DATETIME_TYPE)){

            dateFormatter = new SimpleDateFormat(FORMAT_DATE,
                    Locale.US);

            Calendar newCalendar = Calendar.getInstance();
            // The picker opens on the date of the moment it was built. monthOfYear from it is
            // zero-based, which is the form Calendar.set expects, so it is passed on unchanged.
            fromDatePickerDialog = new DatePickerDialog(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new DatePickerDialog.OnDateSetListener(){

                public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
                    Calendar newDate = Calendar.getInstance();
                    newDate.set(year,monthOfYear,dayOfMonth);
                    edittext.setText(dateFormatter.format(newDate.getTime()));
                    if (mListener != null) {
                        mListener.onDateTimeConfirmed(dateFormatter
                                .format(newDate.getTime()));
                    }

                }
            },newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        }else{
            Calendar mcurrentTime = Calendar.getInstance();
            int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int minute = mcurrentTime.get(Calendar.MINUTE);
            mTimePicker = new TimePickerDialog(mContext,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT, new TimePickerDialog.OnTimeSetListener() {
                public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                    String sHour=String.valueOf(selectedHour);
                    // Pads single digits to two places: hour 9 and minute 5 give "09:05", while 14
                    // and 30 stay "14:30".
                    if(selectedHour<10){
                        sHour="0"+String.valueOf(selectedHour);
                    }

                    String mMinut=String.valueOf(selectedMinute);
                    if(selectedMinute<10){
                        mMinut="0"+String.valueOf(selectedMinute);
                    }
                    edittext.setText( sHour + ":" + mMinut);
                    if (mListener != null) {

                        mListener.onDateTimeConfirmed(sHour + ":" + mMinut);
                    }

                }
            }, hour, minute, true);//Yes 24 hour time
            mTimePicker.setTitle("Select Time");
        }

        // Each call replaces the previous touch listener and dialog, so switching modes rebuilds
        // both.
        edittext.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes the event so the field does not handle it itself;
                // returning false while touch is disabled leaves normal EditText behaviour.
                if(IS_TOUCH){
                    if(TYPE_DATE.equalsIgnoreCase(DATETIME_TYPE)){
                        fromDatePickerDialog.show();
                    }else{
                        mTimePicker.show();
                    }

                    return true;
                }else{
                    return false;
                }

            }
        });
    }

    /************* Interface Listener *************/

    public interface DateTimeListener{
        public void onDateTimeConfirmed(String datetime);
    }


    /************* Setters and Getters *************/

    public String getText(){
        return edittext.getText().toString();
    }

    public void setText(String value){
        edittext.setText(value);
    }

    public void setVisibility(int VISIBILITY){
        edittext.setVisibility(VISIBILITY);
    }


    public void setAsDatePicker(){
        TYPE_DATE = DATETIME_TYPE;
        setDialogPicker();
    }

    public void setAsTimePicker(){
        TYPE_DATE = TIME_TYPE;
        setDialogPicker();
    }

    public void setTouchEnable(boolean isTouch){
        IS_TOUCH = isTouch;
    }

    public void setDateFormat(String format){
        FORMAT_DATE = format;
    }

    public void setListener(DateTimeListener listener) {
        this.mListener = listener;
    }

}

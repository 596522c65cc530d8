/*
 * Shows a dialog with two number wheels, one for the month and one for the year, and reports the
 * choice through a DatePickerDialog.OnDateSetListener. The dialog is built once in the constructor
 * and only shown by show(). setListener must be called before the user presses OK, because the OK
 * handler calls the listener directly.
 */
package com.lormevel.pribadiku.ui.uihelper;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.NumberPicker;

import com.lormevel.pribadiku.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class MonthYearPickerDialog {
    private static final int MAX_YEAR = 2030;
    private DatePickerDialog.OnDateSetListener listener;
    private AlertDialog alertDialog;
    private final Context context;

    public MonthYearPickerDialog(Context context) {
        this.context = context;
        initViews();
    }

    /**
     * Public, so calling it again replaces the dialog with a fresh one set to the current month
     * and year.
     */
    public void initViews(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle("Pilih Bulan Tahun");

        Calendar cal = Calendar.getInstance();

        View dialog = View.inflate(context, R.layout.month_year_picker, null);
        final NumberPicker monthPicker = dialog.findViewById(R.id.picker_month);
        final NumberPicker yearPicker = dialog.findViewById(R.id.picker_year);

        monthPicker.setMinValue(1);
        monthPicker.setMaxValue(12);
        // The names shown come from the Indonesian locale, but the wheel's values stay 1 to 12 and
        // the names are only displayed in their place.
        DateFormatSymbols dfs = new DateFormatSymbols(new Locale("in"));
        monthPicker.setDisplayedValues(dfs.getMonths());
        // Calendar months are zero-based, so one is added to match the 1-based wheel.
        monthPicker.setValue(cal.get(Calendar.MONTH)+1);

        int year = cal.get(Calendar.YEAR);
        yearPicker.setMinValue(2000);
        yearPicker.setMaxValue(MAX_YEAR);
        yearPicker.setValue(year);

        builder.setView(dialog)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike a real DatePickerDialog, the month passed here is 1 to 12, the
                        // view is null and the day is always 0, so a receiver must not treat the
                        // month as a Calendar month.
                        listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog = builder.create();
    }
    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    public void show(){
        if (alertDialog != null){
            alertDialog.show();
        }
    }

}

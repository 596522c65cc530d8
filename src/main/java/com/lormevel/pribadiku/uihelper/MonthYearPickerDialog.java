/*
 * Dialog fragment with a month wheel and a year wheel that reports the chosen pair through a
 * DatePickerDialog.OnDateSetListener when OK is pressed. setListener must be called before the
 * user presses OK, since the OK handler uses the listener without a null check.
 */
package com.lormevel.pribadiku.uihelper;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import androidx.fragment.app.DialogFragment;

import com.lormevel.pribadiku.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class MonthYearPickerDialog extends DialogFragment {
    private static final int MAX_YEAR = 2030;
    private DatePickerDialog.OnDateSetListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), 0x00000005);

        builder.setTitle("Pilih Bulan Tahun");
        LayoutInflater inflater = getActivity().getLayoutInflater();

        Calendar cal = Calendar.getInstance();

        View dialog = inflater.inflate(R.layout.month_year_picker, null);
        final NumberPicker monthPicker = dialog
                .findViewById(R.id.picker_month);
        final NumberPicker yearPicker = dialog
                .findViewById(R.id.picker_year);

        // Months run from 1 to 12 instead of Calendar's zero-based 0 to 11, and month names for
        // Locale "in" are shown in place of the numbers.
        monthPicker.setMinValue(Calendar.JANUARY + 1);
        monthPicker.setMaxValue(Calendar.DECEMBER + 1);
        monthPicker.setDisplayedValues(new DateFormatSymbols(new Locale("in")).getMonths());

        // Adding 1 turns Calendar's zero-based month into the picker's range, so the wheel opens
        // on the current month.
        monthPicker.setValue(cal.get(Calendar.MONTH) + 1);

        int year = cal.get(Calendar.YEAR);
        // Limits the year wheel to 2000 through MAX_YEAR and starts it on the current year.
        yearPicker.setMinValue(2000);
        yearPicker.setMaxValue(MAX_YEAR);
        yearPicker.setValue(year);

        builder.setView(dialog)
                // Add action buttons
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The month passed is 1-based, unlike the zero-based month a DatePicker
                        // reports. The view and day are fixed at null and 0, so a receiver must
                        // not treat them as real picker output.
                        listener.onDateSet(null, yearPicker.getValue(), monthPicker.getValue(), 0);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MonthYearPickerDialog.this.getDialog().cancel();
                    }
                });
        return builder.create();
    }

    public void setListener(DatePickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }
}

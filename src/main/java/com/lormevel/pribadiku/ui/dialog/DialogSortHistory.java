/*
 * Offers a dialog with a three-choice spinner and reports the chosen position to an
 * OnSortHistoryChanged callback when the finish button is tapped. The spinner listener only
 * records the position in selectedSort; the callback fires from the button, after the dialog is
 * dismissed. INPUT_DATE, DATE_DATA and INPUT_CATEGORY equal positions 0, 1 and 2, matching the
 * order of the labels array.
 */
package com.lormevel.pribadiku.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.ui.uihelper.DialogHelper;

public class DialogSortHistory {
    public static final int INPUT_DATE = 0;
    public static final int DATE_DATA = 1;
    public static final int INPUT_CATEGORY = 2;
    private final Context context;
    private Spinner spinnerGroupBy;
    /**
     * Starts at 0 to agree with setSelection(0), so tapping finish without touching the spinner
     * reports INPUT_DATE.
     */
    private int selectedSort = 0;
    private DialogHelper.CustomDialog customDialog;
    private final OnSortHistoryChanged listener;

    public DialogSortHistory(Context context, OnSortHistoryChanged onSortHistoryChanged) {
        this.context = context;
        this.listener = onSortHistoryChanged;
        initViews();
    }

    private void initViews() {
        View contentView = View.inflate(context, R.layout.history_sort_dialog, null);
        spinnerGroupBy = contentView.findViewById(R.id.spinner_group_by_history);
        contentView.findViewById(R.id.btn_selesai_filter).setOnClickListener(v->{
            // Dismisses before calling back, so the listener's work runs with the dialog already
            // closed.
            customDialog.dismiss();
            listener.onSortChanged(selectedSort);
        });

        spinnerGroupBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedSort = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The order here fixes the position passed on; reordering it changes which constant each
        // label maps to.
        String str[] = {"Tanggal Input", "Tanggal Data","Kategori Data (Asal /Keperluan)"};
        // Built with the application context rather than the dialog's context.
        ArrayAdapter aa = new ArrayAdapter(App.app(), R.layout.list_item_checked, str);
        aa.notifyDataSetChanged();

        spinnerGroupBy.setAdapter(aa);
        spinnerGroupBy.invalidate();
        spinnerGroupBy.setSelection(0);

        customDialog = new DialogHelper.CustomDialog(context, contentView);
    }

    public int getSelectedSort() {
        return selectedSort;
    }

    public void show() {
        // The null check covers calls made before initViews has assigned customDialog.
        if (customDialog != null && !customDialog.isShowing())
            customDialog.show();
    }

    public interface OnSortHistoryChanged {
        void onSortChanged(int selectedPos);
    }
}

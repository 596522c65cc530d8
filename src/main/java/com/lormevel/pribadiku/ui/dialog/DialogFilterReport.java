/*
 * Holds the report filter dialog: a time-range spinner and a second spinner listing income
 * sources, outcome needs or bank accounts, chosen by report category. Any change to either spinner
 * or either date picker copies the current choices into fields through loadData and then calls
 * FilterReportListener.onLoadReport, and callers read the filter back through the getters.
 * showFilterDialog rebuilds both spinner adapters each time it is called and restores the last
 * saved positions, so it has to run before the user can pick anything.
 */
package com.lormevel.pribadiku.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.BankAccount;
import com.lormevel.pribadiku.model.HistoryData;
import com.lormevel.pribadiku.model.SourceNeed;
import com.lormevel.pribadiku.ui.activity.MainActivity;
import com.lormevel.pribadiku.ui.uihelper.DialogHelper;
import com.lormevel.pribadiku.ui.uihelper.TextDateTimePicker;

import java.util.ArrayList;
import java.util.Collections;

public class DialogFilterReport {
    /**
     * These values are positions in the array built in refreshSpinnerFilters, so they must follow
     * its order.
     */
    public static final int DATE_7_DAYS = 1;
    public static final int DATE_CUSTOM = 4;
    public static final int DATE_THIS_MONTH = 2;
    public static final int DATE_THIS_YEAR = 3;
    public static final int DATE_TODAY = 0;

    private int categoryReport;
    private Context context;
    private DialogHelper.CustomDialog customDialog;
    private LinearLayout customIntervalView;
    private String endCustomInterval;
    private TextDateTimePicker endPicker;
    private FilterReportListener filterReportListener;
    /**
     * Bank account ids, index-aligned with listNeedOutcomeStr; filled only for the mutation
     * category.
     */
    private final ArrayList<String> listBankAccount = new ArrayList<>();
    private final ArrayList<String> listNeedOutcomeStr = new ArrayList<>();
    private final ArrayList<SourceNeed> listSourceNeed = new ArrayList<>();

    private Object objectSourceIncome;
    private Spinner spinnerFilter;
    /**
     * Defaults to this month and is put back into the spinner each time the dialog is rebuilt.
     */
    private int spinnerFilterItem = DATE_THIS_MONTH;

    private int spinnerIndexNeedOutcome = 0;
    private Spinner spinnerNeedOutcome;
    private String startCustomInterval;
    private TextDateTimePicker startPicker;

    public DialogFilterReport(Context context, FilterReportListener reportListener) {
        this.context = context;
        filterReportListener = reportListener;
        initViews();
    }

    private void initViews() {
        View view = View.inflate(context, R.layout.laporan_filter_layout, null);

        spinnerNeedOutcome = view.findViewById(R.id.spinner_interval_keperluan_asal_laporan);
        spinnerFilter = view.findViewById(R.id.spinner_interval_waktu_laporan);
        customIntervalView = view.findViewById(R.id.custom_interval_waktu_laporan);
        TextView tvStartCustomInterval = view.findViewById(R.id.text_start_custom_interval_laporan);
        TextView tvEndCustomInterval = view.findViewById(R.id.text_end_custom_interval_laporan);
        view.findViewById(R.id.btn_selesai_filter).setOnClickListener(v -> {
            // Saat selesai Filter, inisialisasi iklan layar penuh
            MainActivity.main().admobHelper.initializeAdFullscreen(context.getString(R.string.export_full_ads));
            // Closing does not reload anything; each change has already notified the listener.
            customDialog.dismiss();
        });

        // The custom range starts as the first and last day of the current month, in yyyy-MM-dd.
        tvStartCustomInterval.setText(DateTimeHelper.convertFormatDate(DateTimeHelper.getStartDateMonth(), "yyyy-MM-dd"));
        tvEndCustomInterval.setText(DateTimeHelper.convertFormatDate(DateTimeHelper.getEndDateMonth(), "yyyy-MM-dd"));

        startPicker = new TextDateTimePicker(context, tvStartCustomInterval, TextDateTimePicker.DATE_TYPE, "yyyy-MM-dd");
        endPicker = new TextDateTimePicker(context, tvEndCustomInterval, TextDateTimePicker.DATE_TYPE, "yyyy-MM-dd");
        // Keeps the end date from being picked before the start date.
        endPicker.setMinDate(DateTimeHelper.convertStringToDate(tvStartCustomInterval.getText().toString(), "yyyy-MM-dd"));
        startPicker.setListener(s -> {
            endPicker.setMinDate(DateTimeHelper.convertStringToDate(startPicker.getTextView().getText().toString(), "yyyy-MM-dd"));
            // Both texts are yyyy-MM-dd, so string order equals date order; a start later than the
            // end moves the end up to the start.
            if (startPicker.getTextView().getText().toString().compareTo(endPicker.getTextView().getText().toString()) > 0)
                endPicker.getTextView().setText(startPicker.getTextView().getText().toString());
            loadData();
            filterReportListener.onLoadReport(categoryReport);
        });
        endPicker.setListener(s -> {
            loadData();
            filterReportListener.onLoadReport(categoryReport);
        });

        spinnerNeedOutcome.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Skips only the first onItemSelected call this listener ever gets, which comes from
            // the adapter and saved selection being set, so that first fill does not trigger a
            // reload.
            int count = 0;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (count++ > 0) {
                    loadData();
                    filterReportListener.onLoadReport(categoryReport);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        spinnerFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            int count = 0;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (count++ > 0) {
                    loadData();
                    filterReportListener.onLoadReport(categoryReport);
                }
                // Runs even on the skipped first call, so the date row matches a restored Custom
                // choice.
                customIntervalView.setVisibility(position == DATE_CUSTOM ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        customDialog = new DialogHelper.CustomDialog(context, view);
    }

    /**
     * Takes a snapshot of the spinners for the getters; the custom bounds are updated only while
     * Custom is selected and otherwise keep their older values.
     */
    private void loadData() {
        spinnerIndexNeedOutcome = spinnerNeedOutcome.getSelectedItemPosition();
        spinnerFilterItem = spinnerFilter.getSelectedItemPosition();
        // The adapter holds strings, so this is the selected name, not a SourceNeed or
        // BankAccount.
        objectSourceIncome = spinnerNeedOutcome.getSelectedItem();
        if (spinnerFilterItem == DATE_CUSTOM) {
            startCustomInterval = startPicker.getTextView().getText().toString();
            endCustomInterval = endPicker.getTextView().getText().toString();
        }
    }

    /**
     * Clears and rebuilds the names of the second spinner for the given category, then restores
     * the last saved position.
     */
    private void refreshSourceNeedMutation(int type) {
        listNeedOutcomeStr.clear();
        listSourceNeed.clear();
        if (type == HistoryData.CATEGORY_INCOME) {
            // Each list starts with an "all" entry. Only the entries after it are sorted, so it
            // stays first.
            listSourceNeed.add(new SourceNeed().setName("-Semua Asal Pemasukan-"));
            listSourceNeed.addAll(DBQuery.getNeedsOrSource(HistoryData.CATEGORY_INCOME));
            for (SourceNeed needSource : listSourceNeed) {
                listNeedOutcomeStr.add(needSource.getName());
            }
        } else if (type == HistoryData.CATEGORY_OUTCOME) {
            listSourceNeed.add(new SourceNeed().setName("-Semua Keperluan-"));
            listSourceNeed.addAll(DBQuery.getNeedsOrSource(HistoryData.CATEGORY_OUTCOME));
            for (SourceNeed needSource : listSourceNeed) {
                listNeedOutcomeStr.add(needSource.getName());
            }
        } else if (type == HistoryData.CATEGORY_MUTATION) {
            // Bank account names go in the spinner while their ids go into listBankAccount at the
            // same index.
            spinnerNeedOutcome.setPrompt("-Semua Mutasi-");
            listBankAccount.clear();
            listNeedOutcomeStr.add("-Semua Mutasi-");
            listBankAccount.add("-Semua Mutasi-");
            for (BankAccount bankAccount : DBQuery.getAllBankAccounts()) {
                listNeedOutcomeStr.add(bankAccount.getName());
                listBankAccount.add(bankAccount.getIdBankAccount());
            }
        }
        // Mutation names are not sorted, so their positions stay aligned with the ids in
        // listBankAccount, which getSelectedBankAccountId reads by index.
        if (type != HistoryData.CATEGORY_MUTATION)
            Collections.sort(listNeedOutcomeStr.subList(1, listNeedOutcomeStr.size()), String.CASE_INSENSITIVE_ORDER);
        ArrayAdapter<String> adapterSpinner = new ArrayAdapter<>(context, R.layout.list_item_checked, listNeedOutcomeStr);
        adapterSpinner.notifyDataSetChanged();
        spinnerNeedOutcome.setAdapter(adapterSpinner);
        spinnerNeedOutcome.invalidate();
        // The saved position is restored only if it still exists; for example, a saved index 5
        // with three entries leaves the spinner at its default.
        if (listNeedOutcomeStr.size() > spinnerIndexNeedOutcome)
            spinnerNeedOutcome.setSelection(spinnerIndexNeedOutcome);
    }

    private void refreshSpinnerFilters() {
        String[] arr = {"Hari ini", "7 Hari ini", "Bulan ini", "Tahun ini", "Custom"};
        ArrayAdapter<String> adapterSpinner = new ArrayAdapter<>(context, R.layout.list_item_checked, arr);
        adapterSpinner.notifyDataSetChanged();
        spinnerFilter.setAdapter(adapterSpinner);
        spinnerFilter.invalidate();
        spinnerFilter.setSelection(spinnerFilterItem);
    }

    public String getEndCustomInterval() {
        return endCustomInterval;
    }

    public String getSelectedBankAccountId() {
        // Reads the id at the index saved by the last loadData, so it matches the spinner only for
        // the mutation list.
        return listBankAccount.get(getSpinnerIndexNeedOutcome());
    }

    public Object getObjectSourceIncome() {
        return objectSourceIncome;
    }

    public int getSpinnerFilterItem() {
        return spinnerFilterItem;
    }

    public int getSpinnerIndexNeedOutcome() {
        return spinnerIndexNeedOutcome;
    }

    public String getStartCustomInterval() {
        return startCustomInterval;
    }

    /**
     * Categories 0, 1 and 2 map to income, outcome and mutation; any other value keeps the second
     * spinner's previous adapter.
     */
    public void showFilterDialog(int categoryReport) {
        this.categoryReport = categoryReport;
        refreshSpinnerFilters();
        if (categoryReport == 0) refreshSourceNeedMutation(HistoryData.CATEGORY_INCOME);
        else if (categoryReport == 1) refreshSourceNeedMutation(HistoryData.CATEGORY_OUTCOME);
        else if (categoryReport == 2) refreshSourceNeedMutation(HistoryData.CATEGORY_MUTATION);
        if (customDialog != null)
            if (!customDialog.isShowing())
                customDialog.show();
    }

    public interface FilterReportListener {
        /**
         * Called with the categoryReport value given to showFilterDialog.
         */
        void onLoadReport(int oldIndex);
    }

}

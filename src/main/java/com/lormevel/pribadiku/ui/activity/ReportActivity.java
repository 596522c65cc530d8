/*
 * Shows a filterable table of income, outgoing or transfer records, with a grand total, and can
 * export that table to a spreadsheet. onCreate binds the views and starts an income report. A
 * toolbar spinner or the filter dialog's callback can then call loadReport with another category.
 * Each load reads the dialog's date range and filter, relabels the eight column headers, queries
 * the database in the background, and then swaps the results into one shared list. The adapter and
 * the export dialog both read that list, along with headersTable.
 */
package com.lormevel.pribadiku.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.AdmobHelper;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.BankAccount;
import com.lormevel.pribadiku.model.HistoryData;
import com.lormevel.pribadiku.model.Income;
import com.lormevel.pribadiku.model.Outcome;
import com.lormevel.pribadiku.model.WalletInOut;
import com.lormevel.pribadiku.ui.adapters.AdapterReportList;
import com.lormevel.pribadiku.ui.dialog.DialogExportToExcel;
import com.lormevel.pribadiku.ui.dialog.DialogFilterReport;
import com.lormevel.pribadiku.ui.uihelper.DialogHelper;
import com.lormevel.pribadiku.viewmodel.AsyncTaskHelper;

import java.util.ArrayList;
import java.util.Date;

public class ReportActivity extends AppCompatActivity {
    private static final String TAG = "ReportActivity";

    /**
     * The three category codes equal the spinner positions built in refreshMenuToolbar, so a
     * selected position is passed straight to loadReport as a category.
     */
    private static final int REPORT_INCOME = 0;
    private static final int REPORT_OUTCOME = 1;
    private static final int REPORT_MUTATION = 2;

    private AdapterReportList adapterReportList;

    /**
     * The final reference is handed to the adapter and to the export dialog, so loads must change
     * its contents in place and never replace the list itself.
     */
    private final ArrayList<HistoryData> listData = new ArrayList<>();

    private Spinner spinnerReport;

    private TextView
            tvReportTitle,
            tvReportFilterTime,
            tvHeaderNumber,
            tvTitleHeader,
            tvDateHeader,
            tvSourceNeedHeader, tvPaymentTypeHeader, tvBankNameHeader, tvDescHeader, tvTotalAmountHeader,
            tvTotalAmountAllReport;

    private LinearLayout vNoData;

    /**
     * Holds the current time range and source, need or bank filter, which every loadReport call
     * reads. Its callback is loadReport itself.
     */
    private DialogFilterReport dialogFilterReport;

    // Variable untuk filter laporna keuangan
    private String startDate;
    /**
     * Set by onPrepare before each query, normally as yyyy-MM-dd strings. For the custom range
     * they are passed on from the dialog exactly as it gives them, and both stay null until the
     * first load prepares them.
     */
    private String endDate;

    private DialogExportToExcel exportToExcelDialog;
    /**
     * Eight column titles matching the eight header TextViews, rebuilt for each category and
     * passed to the export dialog. It is null until the first load has prepared.
     */
    private String[] headersTable;

    private AdmobHelper admobHelper;

    /**
     * The steps run in this order because loadReport, called last, reads dialogFilterReport and
     * writes to the header views, so both must exist before the first income report is requested.
     */
    private void initViews() {
        ((ImageView)findViewById(R.id.iv_no_data)).setImageResource(Helper.isProVersion() ? R.drawable.image_uang_pro : R.drawable.image_money );

        admobHelper = new AdmobHelper(this);
        admobHelper.loadAdsBanner(R.id.adView_report, getString(R.string.report_activity_banner));

        this.tvReportTitle = findViewById(R.id.tv_report_type_title);
        this.tvReportFilterTime = findViewById(R.id.tv_report_filter_time);
        this.vNoData = findViewById(R.id.ll_no_data_report);
        this.tvHeaderNumber = findViewById(R.id.tv_number_report_header);
        this.tvTitleHeader = findViewById(R.id.tv_title_report_header);
        this.tvDateHeader = findViewById(R.id.tv_date_report_header);
        this.tvSourceNeedHeader = findViewById(R.id.tv_source_need_report_header);
        this.tvPaymentTypeHeader = findViewById(R.id.tv_payment_type_report_header);
        this.tvBankNameHeader = findViewById(R.id.tv_bank_name_report_header);
        this.tvDescHeader = findViewById(R.id.tv_desc_report_header);
        this.tvTotalAmountHeader = findViewById(R.id.tv_total_amount_report_header);
        this.tvTotalAmountAllReport = findViewById(R.id.tv_total_amount_all_report);

        RecyclerView rvInOut = findViewById(R.id.rv_list_report_data);
        // The adapter is built once over listData, so later loads only need notifyDataSetChanged
        // instead of a new adapter.
        rvInOut.setAdapter(adapterReportList = new AdapterReportList(listData));

        dialogFilterReport = new DialogFilterReport(this, this::loadReport);
        exportToExcelDialog = new DialogExportToExcel(this);

        loadReport(REPORT_INCOME);
    }

    /**
     * Runs onPrepare to work out the date range, headers and progress dialog, then doInBackground
     * to query, then onFinished to publish rows and the total. The queries in doInBackground read
     * startDate and endDate, so onPrepare has to have set them first.
     */
    private void loadReport(int category) {
        Utils.LoggingError("loadLaporan", "category : "+category);

        new AsyncTaskHelper() {
            private DialogHelper.WaitDialog progressDialog;
            private final ArrayList<BankAccount> listBanks = new ArrayList<>();
            private final ArrayList<HistoryData> rows = new ArrayList<>();

            @Override
            public void doInBackground() {
                // listData is the same list the adapter and the export dialog hold, so the rows are
                // gathered here and put into it on the main thread in onFinished.
                listBanks.clear();
                listBanks.addAll(DBQuery.getAllBankAccounts());

                // For every category, a filter index of zero means no source, need or bank filter,
                // so an empty string is passed. Any other index passes the lowercased selection.
                if (category == REPORT_INCOME) {
                    ArrayList<Income> listCurrent = DBQuery.getListIncome(
                            dialogFilterReport.getSpinnerIndexNeedOutcome() > 0 ? dialogFilterReport.getObjectSourceIncome().toString().toLowerCase() : "", startDate, endDate);

                    if (listCurrent.size() > 0) {
                        for (Income income: listCurrent) {
                            rows.add(new HistoryData(income));
                        }
                    }
                } else if (category == REPORT_OUTCOME) {
                    ArrayList<Outcome> listCurrent = DBQuery.getListOutcome(
                            dialogFilterReport.getSpinnerIndexNeedOutcome() > 0 ? dialogFilterReport.getObjectSourceIncome().toString().toLowerCase() : "", startDate, endDate);

                    if (listCurrent.size() > 0) {
                        for (Outcome outcome: listCurrent) {
                            rows.add(new HistoryData(outcome));
                        }
                    }
                } else if (category == REPORT_MUTATION) {
                    // Transfers are filtered by the selected bank account id rather than by an
                    // income source.
                    ArrayList<WalletInOut> listCurrent = DBQuery.getListWalletInOut(
                            dialogFilterReport.getSpinnerIndexNeedOutcome() > 0 ? dialogFilterReport.getSelectedBankAccountId().toLowerCase() : "", startDate, endDate);

                    if (listCurrent.size() > 0) {
                        for (WalletInOut walletInOut: listCurrent) {
                            rows.add(new HistoryData(walletInOut));
                        }
                    }
                }
            }

            @Override
            public void onFinished() {
                // Clearing and refilling the shared list, rather than assigning a new one, keeps
                // the adapter and the export dialog pointing at the current rows.
                listData.clear();
                listData.addAll(rows);
                // An empty result shows the no-data view and hides the total line instead of
                // showing a zero total.
                if (listData.size() > 0) {
                    vNoData.setVisibility(View.GONE);
                    tvTotalAmountAllReport.setVisibility(View.VISIBLE);
                    long total = 0;
                    for (HistoryData data: listData) {
                        // Each amount must be a plain integer string, or parseLong throws. The
                        // long sum is then formatted as rupiah, so three rows of 1000, 2500 and
                        // 500 display a total of 4000.
                        total += Long.parseLong(data.getAmount());
                    }
                    tvTotalAmountAllReport.setText(getString(R.string.total_, CurrencyHelper.convertToRupiah(String.valueOf(total))));
                } else {
                    vNoData.setVisibility(View.VISIBLE);
                    tvTotalAmountAllReport.setVisibility(View.GONE);
                }
                adapterReportList.notifyDataSetChanged();
                // The null and isShowing checks cover the case where the wait dialog could not be
                // created or shown in onPrepare.
                if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
            }

            @Override
            public void onPrepare() {
                // Filter untuk waktu laporan
                String filterString = "";
                // Today's range uses the same date for start and end.
                if (dialogFilterReport.getSpinnerFilterItem() == DialogFilterReport.DATE_TODAY) {
                    filterString = " Per-Hari ini (" + DateTimeHelper.getDateNowCustomString("dd MMM yyyy") + ")";
                    startDate = DateTimeHelper.getDateNowCustomString("yyyy-MM-dd");
                    endDate = DateTimeHelper.getDateNowCustomString("yyyy-MM-dd");
                } else if (dialogFilterReport.getSpinnerFilterItem() == DialogFilterReport.DATE_7_DAYS) {
                    // Six days in milliseconds is 518400000, which still fits in an int before it
                    // is subtracted. Going back six days and counting today gives seven calendar
                    // days: if today is the 10th, the range is the 4th to the 10th.
                    long time7Days = 1000 * 60 * 60 * 24 * 6;
                    filterString =
                            " Per-7 Hari ini \n" +
                                    "(" +
                                    DateTimeHelper.convertMilisToDate(System.currentTimeMillis() - time7Days, "dd MMM yyyy") +
                                    " s/d " + DateTimeHelper.getDateNowCustomString("dd MMM yyyy") + ")";
                    startDate = DateTimeHelper.convertMilisToDate(System.currentTimeMillis() - time7Days, "yyyy-MM-dd");
                    endDate = DateTimeHelper.getDateNowCustomString("yyyy-MM-dd");
                } else if (dialogFilterReport.getSpinnerFilterItem() == DialogFilterReport.DATE_THIS_MONTH) {
                    filterString = " Per-Bulan ini (" + DateTimeHelper.getDateNowCustomString("MMMM yyyy") + ")";
                    // These locals shadow the fields of the same name, which is why the
                    // assignments below have to qualify the fields with ReportActivity.this.
                    Date startDate = DateTimeHelper.getStartDateMonth();
                    Date endDate = DateTimeHelper.getEndDateMonth();
                    ReportActivity.this.startDate = DateTimeHelper.convertMilisToDate( startDate.getTime(), "yyyy-MM-dd");
                    ReportActivity.this.endDate = DateTimeHelper.convertMilisToDate(endDate.getTime(), "yyyy-MM-dd");
                } else if (dialogFilterReport.getSpinnerFilterItem() == DialogFilterReport.DATE_THIS_YEAR) {
                    filterString = " Per-Tahun ini (" + DateTimeHelper.getDateNowCustomString("yyyy") + ")";
                    Date startDate = DateTimeHelper.getStartDateYear();
                    Date endDate = DateTimeHelper.getEndDateYear();
                    ReportActivity.this.startDate = DateTimeHelper.convertMilisToDate( startDate.getTime(), "yyyy-MM-dd");
                    ReportActivity.this.endDate = DateTimeHelper.convertMilisToDate(endDate.getTime(), "yyyy-MM-dd");
                } else if (dialogFilterReport.getSpinnerFilterItem() == DialogFilterReport.DATE_CUSTOM) {
                    // The custom range is displayed and queried using the dialog's interval
                    // strings unchanged.
                    filterString = " Diantara Tanggal \n" + dialogFilterReport.getStartCustomInterval() + " s/d " + dialogFilterReport.getEndCustomInterval();

                    ReportActivity.this.startDate = dialogFilterReport.getStartCustomInterval();
                    ReportActivity.this.endDate = dialogFilterReport.getEndCustomInterval();
                }

                // If the selected filter matches none of the branches, the label is cleared and
                // the previous start and end dates are reused.
                tvReportFilterTime.setText(filterString);
                if (category == REPORT_INCOME) {
                    tvReportTitle.setText(R.string.report_income);
                    tvHeaderNumber.setText(R.string.no);
                    tvTitleHeader.setText(R.string.title);
                    tvDateHeader.setText(R.string.date_income);
                    tvSourceNeedHeader.setText(R.string.source_income);
                    tvPaymentTypeHeader.setText(R.string.payment_type);
                    tvBankNameHeader.setText(R.string.bank_name);
                    tvDescHeader.setText(R.string.description);
                    tvTotalAmountHeader.setText(R.string.amount);
                    // The export titles are fixed Indonesian strings, separate from the localized
                    // resources used for the on-screen headers, except for the need column in the
                    // outgoing report.
                    headersTable = new String[] {"No", "Judul", "Tanggal Pemasukan", "Asal Pemasukan", "Jenis Pembayaran", "Nama Bank", "Keterangan", "Jumlah"};
                } else if (category == REPORT_OUTCOME) {
                    tvReportTitle.setText(R.string.report_outcome);
                    tvHeaderNumber.setText(R.string.no);
                    tvTitleHeader.setText(R.string.title);
                    tvDateHeader.setText(R.string.outcome_date);
                    tvSourceNeedHeader.setText(R.string.need);
                    tvPaymentTypeHeader.setText(R.string.payment_type);
                    tvBankNameHeader.setText(R.string.bank_name);
                    tvDescHeader.setText(R.string.description);
                    tvTotalAmountHeader.setText(R.string.amount);
                    headersTable = new String[] {"No", "Judul", "Tanggal Pengeluaran", getString(R.string.need), "Jenis Pembayaran", "Nama Bank", "Keterangan", "Jumlah"};
                } else if (category == REPORT_MUTATION) {
                    tvReportTitle.setText(R.string.report_mutation);
                    tvHeaderNumber.setText(R.string.no);
                    tvTitleHeader.setText(R.string.transaction_type);
                    tvDateHeader.setText(R.string.date);
                    tvSourceNeedHeader.setText(R.string.status);
                    tvPaymentTypeHeader.setText(R.string.source_mutation);
                    tvBankNameHeader.setText(R.string.destination_mutation);
                    tvDescHeader.setText(R.string.description);
                    tvTotalAmountHeader.setText(R.string.amount);
                    headersTable = new String[] {"No", "Jenis Transaksi", "Tanggal Mutasi", "Status", "Asal Mutasi", "Tujuan Mutasi", "Keterangan", "Jumlah"};
                }

                // If creating or showing the wait dialog fails, the error is only printed and the
                // load still goes ahead.
                try {
                    progressDialog = new DialogHelper.WaitDialog(ReportActivity.this);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The file name is the spinner's current label followed by a day-month-year hour:minute
     * timestamp. The method relies on the menu having set spinnerReport and on a load having set
     * headersTable.
     */
    public void actionExport() {
        exportToExcelDialog.setFileNameString(spinnerReport.getSelectedItem().toString()+" "+DateTimeHelper.getDateNowCustomString("dd-MM-yyyy HH:mm"));
        exportToExcelDialog.showExportDialog(headersTable, listData);
    }

    /**
     * The spinner position is passed so the dialog can show the filter options for the category on
     * screen.
     */
    public void actionFilterReport() {
        dialogFilterReport.showFilterDialog(spinnerReport.getSelectedItemPosition());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The export dialog receives the current headers and rows again, so a result that comes
        // back later still exports what the table is showing now.
        exportToExcelDialog.onActivityResult(requestCode, resultCode, data, headersTable, listData);
        // A full-screen ad is prepared after every activity result, whatever the request code.
        admobHelper.initializeAdFullscreen(getString(R.string.export_full_ads));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_view);

        // Set Soft keyboard biar tidak muncul secara otomatis
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Must follow setContentView because initViews looks up views in this layout.
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.laporan_keuangan_menu, menu);

        // This call is what assigns spinnerReport, so the export and filter actions can only work
        // after the options menu has been created.
        refreshMenuToolbar(menu);

        //Show BACK Button
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle item selection

        if (item.getItemId() == R.id.action_export_excel) {
            actionExport();
            return true;
        } else if (item.getItemId() == R.id.action_filter_laporan) {
            actionFilterReport();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void refreshMenuToolbar(Menu menu) {
        // The spinner is the action view of a menu item. If that item has no action view,
        // spinnerReport stays null and no listener is attached.
        spinnerReport = (Spinner) menu.findItem(R.id.action_spinner_laporan).getActionView();
        if (spinnerReport != null) {
            // TableRow layout params with wrap content on both axes size the spinner to its label
            // inside the toolbar.
            spinnerReport.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
            // The order income, outcome, mutation must stay aligned with REPORT_INCOME,
            // REPORT_OUTCOME and REPORT_MUTATION.
            String[] listReport = {getString(R.string.income), getString(R.string.outcome), getString(R.string.mutation)};
            ArrayAdapter<String> adapters = new ArrayAdapter<>(ReportActivity.this, R.layout.spinner_dropdown_item_text_white, listReport);
            spinnerReport.setAdapter(adapters);
            spinnerReport.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Position 0, 1 or 2 reloads the income, outgoing or transfer report using the
                    // current filter settings.
                    loadReport(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }
}

/*
 * Turns a list of HistoryData records into string rows and writes them as a CSV file into an app
 * export folder, from a dialog where the user names the file. showExportDialog stores the headers,
 * converts the records into the shared listData field and shows the dialog. The export button then
 * runs exportToExcel, which refuses existing names, writes through ExportToExcel, retries once
 * after resolving the folder again, and reports through exportStatus. If the write throws with the
 * message "create new file", a system save picker opens with request code 1259, and the hosting
 * activity must pass its result to onActivityResult, which writes the rows to the picked document.
 */
package com.lormevel.pribadiku.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.ExportToExcel;
import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.model.BankAccount;
import com.lormevel.pribadiku.model.HistoryData;
import com.lormevel.pribadiku.model.Income;
import com.lormevel.pribadiku.model.Outcome;
import com.lormevel.pribadiku.model.WalletInOut;
import com.lormevel.pribadiku.ui.uihelper.DialogHelper;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class DialogExportToExcel {
    private Activity activity;
    private DialogHelper.CustomDialog customDialog;
    /**
     * Only one format is offered, and the spinner's choice is never read, so output is always CSV.
     */
    private String[] excelFormatType = {"Comma-Separated Values (CSV)"};

    private File exportDir;
    private EditText etFileName;
    /**
     * Starts empty and is set by setFileNameString or the text field; every message and file path
     * is built from it, including after the picker returns.
     */
    private String fileNameString = "";
    private String[] headersTable;
    /**
     * Rows built by convertListData, one eight-column String[] per record, read by both
     * exportToExcel and onActivityResult.
     */
    private ArrayList<String[]> listData = new ArrayList<>();
    private ExportToExcel exportToExcel;
    private Toast toast;
    private TextView tvPath;

    public DialogExportToExcel(Activity activity) {
        this.activity = activity;
        exportToExcel = new ExportToExcel(activity);
        // The folder is created if missing; the mkdirs result is only logged, so construction goes
        // on even if it fails.
        exportDir = FileHelper.makeDirInternalStorage("/KeuanganPribadi/export/", null);
        if (!exportDir.exists())
            Utils.LoggingError("ExportToExcelView", "mkdirs : " + exportDir.mkdirs() + " ," + exportDir.getPath());
        // Runs after exportDir is set so the path label can show it.
        initViews();
    }

    /**
     * Rebuilds the rows from scratch, so an empty input leaves listData empty. Income and outcome
     * records take origin or need and type from the record and the bank account name from their
     * Income or Outcome; other records use the wallet's status name, origin account and
     * destination account, or, with no wallet, the record's own fields and its raw bank account
     * id.
     */
    private void convertListData(ArrayList<HistoryData> listData) {
        this.listData.clear();
        if (listData.size() > 0)
            for (int i = 0; i < listData.size(); i++) {
                HistoryData historyData = listData.get(i);
                String originOrNeed = "", type = "", bankAccountName = "";
                if (historyData.getCategory() == HistoryData.CATEGORY_INCOME || historyData.getCategory() == HistoryData.CATEGORY_OUTCOME) {
                    originOrNeed = historyData.getOriginOrNeed();
                    type = historyData.getType();
                    if (historyData.getCategory() == HistoryData.CATEGORY_INCOME) {
                        Income income = historyData.getIncome();
                        if (income != null) {
                            BankAccount bankAccount = income.getBankAccount();
                            bankAccountName = bankAccount.getName();
                        }
                    } else if (historyData.getCategory() == HistoryData.CATEGORY_OUTCOME) {
                        Outcome outcome = historyData.getOutcome();
                        if (outcome != null) {
                            BankAccount bankAccount = outcome.getBankAccount();
                            bankAccountName = bankAccount.getName();
                        }
                    }
                } else {
                    WalletInOut wallet = historyData.getWallet();
                    if (wallet == null) {
                        originOrNeed = historyData.getOriginOrNeed();
                        type = historyData.getType();
                        bankAccountName = historyData.getIdBankAccount();
                    } else {
                        originOrNeed = wallet.getStatusName();
                        type = wallet.getOriginAccount().getName();
                        BankAccount bankAccount = wallet.getDestinationAccount();
                        bankAccountName = bankAccount.getName();
                    }
                }
                // The first column is 1-based, so the third record gets "3"; the column order
                // (number, title, date, origin or need, type, account, description, rupiah amount)
                // has to line up with the headers passed in.
                String[] arrData = new String[]{
                        String.valueOf((i + 1)),
                        historyData.getTitle(),
                        historyData.getDate(),
                        originOrNeed,
                        type,
                        bankAccountName,
                        historyData.getDesc(),
                        CurrencyHelper.convertToRupiah(historyData.getAmount())
                };
                this.listData.add(arrData);
            }
    }

    /**
     * On success an alert offers to share or open the file; the toast at the end is shown in both
     * cases, with either the success text or the failure text naming the file.
     */
    private void exportStatus(boolean status) {
        String message = "Gagal Export Data '" + fileNameString + "'";
        if (status)
            message = activity.getString(R.string.export_success_message, fileNameString, exportDir.getPath());

        if (status) {
            new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                    .setTitle(R.string.export_success)
                    .setMessage(activity.getString(R.string.export_success_message, fileNameString, exportDir.getPath()))
                    .setNegativeButton(android.R.string.ok, null)
                    .setNeutralButton(activity.getString(R.string.send_file), (dialog, which) -> {
                        // The path is rebuilt from the current exportDir and fileNameString, so it
                        // names the written file only while neither has changed.
                        File openFile = new File(exportDir.getPath() + "/" + fileNameString + ".csv");
                        FileHelper.shareCSVFile(activity, openFile, "Kirim file " + fileNameString);
                    })
                    .setPositiveButton(activity.getString(R.string.open_file), (dialog, which) -> {
                        File openFile = new File(exportDir.getPath() + "/" + fileNameString + ".csv");
                        // Opening throws when no installed app handles CSV; the catch explains
                        // this and shows where the file was saved.
                        try {
                            FileHelper.openFile(activity, openFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            showToast("File +" + fileNameString + ".csv gagal dibuka");
                            Helper.showDialog(activity,
                                    activity.getString(R.string.failed_open_file),
                                    "Tidak ada aplikasi yang cocok untuk membuka File CSV di device anda.\nFile Export telah tersimpan di " + exportDir.getPath() + "/" + fileNameString + ".csv");
                        }
                    }).show();
        }
        showToast(message);
    }

    private void exportToExcel() {
        // An empty field keeps the previous fileNameString, such as one set through
        // setFileNameString.
        if (etFileName.getText().toString().length() > 0) {
            fileNameString = etFileName.getText().toString();
        }
        try {
            File csvFile = new File(exportDir, fileNameString + ".csv");
            // Existing files are never overwritten; the user has to choose another name.
            if (csvFile.exists()) {
                showToast("Nama file '" + fileNameString + ".csv" + "' Sudah ada");
                return;
            }
            boolean status = exportToExcel.exportDataBaseIntoCSV(exportDir, fileNameString, headersTable, listData);
            // After a failed write the folder is resolved again and the write tried once more, and
            // the path label is updated to that folder.
            if (!status) {
                exportDir = FileHelper.makeDirInternalStorage("/KeuanganPribadi/export/", null);
                status = exportToExcel.exportDataBaseIntoCSV(exportDir, fileNameString, headersTable, listData);
                try {
                    tvPath.setText(exportDir.getPath());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            exportStatus(status);
        } catch (Exception e) {
            e.printStackTrace();
            // Only this message, compared ignoring case, switches to the save-as picker; no status
            // dialog is shown here, because the result comes back later through onActivityResult
            // with code 1259.
            if (e.getMessage() != null && e.getMessage().equalsIgnoreCase("create new file")) {
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                File csvFile = new File(exportDir, fileNameString + ".csv");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("text/csv");
                intent.putExtra(Intent.EXTRA_TITLE, csvFile.getName());
                activity.startActivityForResult(intent, 1259);
                return;
            }

            // Any other exception shows the failure toast, followed by a separate short toast
            // carrying the raw exception message.
            showToast("Gagal Export Data '" + fileNameString + "'");
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets etFileName, tvPath and customDialog, which every other method uses, so it has to run
     * from the constructor before showExportDialog.
     */
    private void initViews() {
        View view = View.inflate(activity, R.layout.export_to_excel_dialog, null);

        Spinner spinnerExportFormat = view.findViewById(R.id.spinner_export_format);
        tvPath = view.findViewById(R.id.tv_export_path);
        etFileName = view.findViewById(R.id.et_export_file_name);

        tvPath.setSelected(true);
        view.findViewById(R.id.btn_batalkan_export).setOnClickListener(v -> customDialog.dismiss());
        view.findViewById(R.id.btn_export_data).setOnClickListener(v -> exportToExcel());

        spinnerExportFormat.setAdapter(new ArrayAdapter<>(activity, R.layout.list_item_checked, excelFormatType));

        tvPath.setText(exportDir.getPath());

        customDialog = new DialogHelper.CustomDialog(activity, view);
    }

    /**
     * Cancels the previous toast so a new message replaces it instead of waiting in a queue.
     */
    private void showToast(String message) {
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(activity, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * The first argument is compared with request code 1259 and the second with RESULT_OK; data
     * holds the document the user picked. Rows are rebuilt from the list passed here, not from the
     * list given to showExportDialog.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, String[] headers, ArrayList<HistoryData> listData) {
        Utils.LoggingError("OnActivityResult", "RequestCode : " + requestCode);
        if (requestCode == 1259) {
            if (resultCode == Activity.RESULT_OK) {
                // The stream is closed by try-with-resources once the rows are written.
                try (OutputStream out = activity.getContentResolver().openOutputStream(data.getData())) {
                    convertListData(listData);
                    // Writes to the picked document, which lies outside the export folder.
                    if (exportToExcel.csvWriter(headers, this.listData, out))
                        showToast(activity.getString(R.string.export_success_in_, fileNameString + ".csv"));
                } catch (IOException e) {
                    e.printStackTrace();
                    // An I/O failure reuses exportStatus(false), which only shows the failure
                    // toast.
                    exportStatus(false);
                }
            } else {
                showToast("Gagal Export Data '" + fileNameString + "'");
            }
        }
    }

    public void setFileNameString(String fileNameString) {
        this.fileNameString = fileNameString;
    }

    /**
     * Rows are converted first, then the field gets the current fileNameString as both hint and
     * text; the dialog is shown only if it is not already visible.
     */
    public void showExportDialog(String[] headersTable, ArrayList<HistoryData> listData) {
        this.headersTable = headersTable;
        convertListData(listData);
        etFileName.setHint(fileNameString);
        etFileName.setText(fileNameString);
        if (customDialog != null)
            if (!customDialog.isShowing())
                customDialog.show();
    }
}

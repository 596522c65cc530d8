/*
 * Copies rows from a backup database file into the app's live database on a background thread,
 * showing a spinner while it works and a toast with the outcome. onPreExecute shows the spinner,
 * doInBackground opens the backup through DBLocalHelper and copies six tables one after another,
 * and onPostExecute reads the missingTables builder filled in the background to choose the
 * message. Each table is copied by reading every row and replaying it as an INSERT built from
 * text, with values quoted or left bare depending on their column type. The activity is held
 * through a WeakReference and used for the dialog, the toast and the backup helper.
 */
package com.lormevel.pribadiku.ui.uihelper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.helper.db.DBLocalHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Types;

public class RestoreDataFromFile extends AsyncTask<Void, Void, Void> {
    private final WeakReference<Activity> wr;
    private Toast toast;
    public ProgressDialog progressDialog;
    private final File path;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order, so
     * it is always set before it is read.
     */
    StringBuilder missingTables;

    public RestoreDataFromFile(WeakReference<Activity> wr, File path){
        this.wr = wr;
        this.path = path;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        boolean tablePemasukan;
        boolean tablePengeluaran;
        boolean tableDompet;
        boolean tableCategory;
        boolean tableRekening;
        boolean tableAnggaran;
        File file = new File(path.getPath());
        if (file.exists()) {
            // Each restoreFromTable call catches its own errors, so a failure reading one table
            // does not stop the rest.
            DBLocalHelper dbLocalHelper = new DBLocalHelper(wr.get(), file);
            tablePemasukan = restoreFromTable(dbLocalHelper, "tbl_pemasukan");
            tablePengeluaran = restoreFromTable(dbLocalHelper, "tbl_pengeluaran");
            tableDompet = restoreFromTable(dbLocalHelper, "tbl_dompet");
            tableCategory = restoreFromTable(dbLocalHelper, "tbl_custom_category");
            tableRekening = restoreFromTable(dbLocalHelper, "tbl_rekening");
            tableAnggaran = restoreFromTable(dbLocalHelper, "tbl_rencana_anggaran");

            // The backup database is released once all six tables have been processed.
            dbLocalHelper.unregisterDatabase();
        }else{
            tablePemasukan = false;
            tablePengeluaran = false;
            tableDompet = false;
            tableCategory = false;
            tableRekening = false;
            tableAnggaran = false;
        }

        // Collects the names of tables whose read failed; an empty builder means every table was
        // read, though single rows may still have failed to insert.
        missingTables = new StringBuilder();
        if (!tablePemasukan){
            missingTables.append("Pemasukan ");
        }
        if (!tablePengeluaran){
            missingTables.append("pengeluaran ");
        }
        if (!tableDompet){
            missingTables.append("dompet ");
        }
        if (!tableCategory){
            missingTables.append("kategori ");
        }
        if (!tableRekening){
            missingTables.append("rekening ");
        }
        if (!tableAnggaran){
            missingTables.append("anggaran ");
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // No spinner is created when the file is missing, which is why onPostExecute checks for
        // null before dismissing.
        if (path.exists()){
            progressDialog = new ProgressDialog(wr.get(),AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Mengembalikan data dari " + path.getName());
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Void unused) {
        super.onPostExecute(unused);
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        if (path.exists()){
            // A table that could not be read from the backup is named instead of reporting success.
            showToastMessage(missingTables.length() > 0
                    ? "Data " + path.getName() + " gagal dikembalikan: " + missingTables.toString().trim()
                    : "Data " + path.getName() + " berhasil dikembalikan");
        }else{
            showToastMessage("Data " + path.getName() + " tidak ada");
        }
        // Called in every case, including a missing file or failed tables, so observers are
        // notified after any restore attempt.
        App.app().vmBackupRestore.notifyRestoreSuccess();
    }

    private void fixErrorRestore(Exception e){
        String errMessage = e.getMessage();

        if (errMessage.contains("table tbl_dompet has no column named keperluan_dompet")){

        }
    }


    /**
     * Returns false only when reading the backup table or its metadata throws; a failed INSERT for
     * one row is logged and skipped while the table still counts as restored.
     */
    private boolean restoreFromTable(DBLocalHelper dbLocalHelper, String tableName) {
        Utils.LoggingError("DataBck", "tableName " + tableName);
        try {
            ResultSet rows = dbLocalHelper.executeQuery("select * from " + tableName);
            if (rows != null) {
                StringBuilder columnBuilder = new StringBuilder();
                // Starts at index 2, so the first column of every table is never copied.
                for (int i = 2; i <= rows.getMetaData().getColumnCount(); i++) {
                    String columnName = rows.getMetaData().getColumnName(i);

                    // The keperluan_dompet column of tbl_dompet is left out of both the column
                    // list and each row's values, which keeps the two lists the same length.
                    if (tableName.equalsIgnoreCase("tbl_dompet") && columnName.equalsIgnoreCase("keperluan_dompet")){
                        Utils.LoggingError("DataBck", "keperluan_dompet not included");
                    }else {

                        columnBuilder.append(quoteIdentifier(columnName));
                        if (i != rows.getMetaData().getColumnCount()) {
                            columnBuilder.append(",");
                        }
                        Utils.LoggingError("DataBck", "Column Name" + columnName);
                    }
                }

                Utils.LoggingError("DataBck", "Column : " + columnBuilder.toString());

                while (rows.next()) {

                    StringBuilder columnValueBuilder = new StringBuilder();
                    // The table name is inserted as given, unquoted, while column names go through
                    // quoteIdentifier.
                    columnValueBuilder.append("INSERT INTO ").append(tableName).append(" (").append(columnBuilder.toString()).append(") VALUES (");
                    StringBuilder valueBuilder = new StringBuilder();
                    for (int i = 2; i <= rows.getMetaData().getColumnCount(); i++) {

                        if (tableName.equalsIgnoreCase("tbl_dompet") && rows.getMetaData().getColumnName(i).equalsIgnoreCase("keperluan_dompet")){
                            Utils.LoggingError("DataBck", "keperluan_dompet not included");
                        }else {


                            // Non-text columns go through toNumericLiteral, so a value that parses
                            // as a number is inserted bare and anything else falls back to a
                            // quoted string.
                            if (rows.getMetaData().getColumnType(i) != Types.VARCHAR) {
                                valueBuilder.append(toNumericLiteral(rows.getString(i)));
                            } else {
                                // escape single quotes so text values cannot break the statement
                                String value = rows.getString(i);
                                // For example O'Neil becomes 'O''Neil', and a SQL NULL becomes the
                                // keyword null rather than the text 'null'.
                                valueBuilder.append(value == null ? "null" : "'" + value.replace("'", "''") + "'");
                            }
                            if (i != rows.getMetaData().getColumnCount()) {
                                valueBuilder.append(",");
                            }
                        }
                    }
                    columnValueBuilder.append(valueBuilder.toString()).append(")");
                    Utils.LoggingError("DataBck", columnValueBuilder.toString());
                    try {
                        App.app().dbLocalHelper.executeQuery(columnValueBuilder.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        Utils.LoggingError("DataBck", "error 1: " + e.getMessage());
                        fixErrorRestore(e);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LoggingError("DataBck", "error 2: " + e.getMessage());
            return false;
        }
        return true;
    }



    /**
     * Wraps the name in double quotes and doubles any embedded quote, so a"b becomes "a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * BigDecimal is used only to test the text: "12.5" and "-3" come back unchanged, "1e3" is also
     * accepted, while "abc" or " 12" with a space becomes a quoted string.
     */
    private static String toNumericLiteral(String value) {
        if (value == null) {
            return "null";
        }
        try {
            new BigDecimal(value);
            return value;
        } catch (NumberFormatException e) {
            return "'" + value.replace("'", "''") + "'";
        }
    }

    /**
     * Cancels the previous toast so a newer message replaces it instead of waiting behind it.
     */
    private void showToastMessage(String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(wr.get(), text, Toast.LENGTH_LONG);
        toast.show();
    }
}

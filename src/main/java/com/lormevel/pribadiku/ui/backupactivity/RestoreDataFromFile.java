/*
 * Copies rows from a backup database file into the app's live database on a background thread.
 * onPreExecute shows a non-cancellable spinner when the file exists. doInBackground opens the file
 * with DBLocalHelper and calls restoreFromTable for six tables in a fixed order, inserting each
 * row through App.app().dbLocalHelper. onPostExecute dismisses the spinner, shows a toast and
 * broadcasts a refresh. missingTables is filled in the background and read afterwards, naming each
 * table whose read failed.
 */
package com.lormevel.pribadiku.ui.backupactivity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.helper.BroadcastHelper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.helper.database.DBLocalHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.ResultSet;
import java.sql.Types;

public class RestoreDataFromFile extends AsyncTask<Void, Void, Void> {

    /**
     * Held weakly so a finished or destroyed activity can be collected; every use goes through
     * get().
     */
    private final WeakReference<Activity> wr;
    public ProgressDialog progressDialog;
    StringBuilder missingTables;

    private final File path;

    private Toast toast;

    public RestoreDataFromFile(WeakReference<Activity> wr, File path) {
        this.wr= wr;
        this.path = path;
    }


    /**
     * Wraps a name in double quotes and doubles any embedded quote, so my"col becomes "my""col".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Text that parses as a BigDecimal is written bare, e.g. "12.50" stays 12.50. Other text is
     * quoted with its quotes doubled, so "abc" becomes 'abc' and O'Neil becomes 'O''Neil'. A null
     * column becomes the SQL keyword null.
     */
    private static String toSqlValue(String text) {
        if (text == null)
            return "null";
        try {
            new java.math.BigDecimal(text);
            return text;
        } catch (NumberFormatException ignored) {
        }
        return "'" + text.replace("'", "''") + "'";
    }

    private void fixErrorRestore(Exception e) {
     if (e.getMessage().contains("table tbl_dompet has no column named keperluan_dompet")) {
        }
    }

    /**
     * Returns true once the source query gives a result set, even if some row inserts fail; only
     * an exception while reading the backup yields false.
     */
    private boolean restoreFromTable(DBLocalHelper db, String tableName) {
        boolean result = false;
        Utils.LoggingError("DataBck","tableName "+tableName);

        try {
            ResultSet rs = db.executeQuery("select * from " + tableName);

            if (rs != null) {
                // column 1 is skipped so the target table assigns its own key
                StringBuilder column = new StringBuilder();
                // The column list is built once from the metadata and reused in every row's
                // INSERT.
                for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                    String columnName = rs.getMetaData().getColumnName(i);
                    // keperluan_dompet in tbl_dompet is left out of the column list, and the same
                    // test below drops its value so both lists stay aligned.
                    if(tableName.equalsIgnoreCase("tbl_dompet") && columnName.equalsIgnoreCase("keperluan_dompet")) {
                        Utils.LoggingError("DataBck","keperluan_dompet not included");
                    } else  {
                        column.append(quoteIdentifier(columnName));
                        if (i != rs.getMetaData().getColumnCount())
                            column.append(",");
                        Utils.LoggingError("DataBck","Column Name"+columnName);
                    }
                }
                Utils.LoggingError("DataBck","Column : " +column.toString());
                while (rs.next()) {
                    StringBuilder queryInsert = new StringBuilder();

                    queryInsert.append("INSERT INTO ").append(tableName).append(" (").append(column.toString()).append(")").append(" VALUES (");

                    StringBuilder values = new StringBuilder();
                    for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                        if (tableName.equalsIgnoreCase("tbl_dompet") && rs.getMetaData().getColumnName(i).equalsIgnoreCase("keperluan_dompet")) {
                            Utils.LoggingError("DataBck","keperluan_dompet not included");
                        } else {
                            // Non-VARCHAR columns go through toSqlValue; VARCHAR text is always
                            // quoted, so a stored "007" stays '007' instead of becoming the number
                            // 7.
                            if (rs.getMetaData().getColumnType(i) != Types.VARCHAR) {
                                values.append(toSqlValue(rs.getString(i)));
                            } else {
                                String text = rs.getString(i);
                                values.append(text == null ? "null" : "'" + text.replace("'", "''") + "'");
                            }

                            if (i != rs.getMetaData().getColumnCount())
                                values.append(",");
                        }
                    }
                    queryInsert.append(values.toString()).append(")");
                    Utils.LoggingError("DataBck",queryInsert.toString());
                    try {
                        // Inserts go to the app's own database, not to the backup opened as db.
                        App.app().dbLocalHelper.executeQuery(queryInsert.toString());
                    } catch (Exception e) {
                        // A failing row is logged and skipped, so the remaining rows and tables
                        // are still copied.
                        e.printStackTrace();
                        Utils.LoggingError("DataBck","error 1: " + e.getMessage());

                        fixErrorRestore(e);
                    }
                }
                result = true;

            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.LoggingError("DataBck","error 2: " + e.getMessage());
        }
        return result;
    }

    private void showToastMessage(String message) {
        // Cancelling the previous toast keeps consecutive messages from piling up.
        if (toast != null)
            toast.cancel();

        toast = Toast.makeText(wr.get(), message, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    protected Void doInBackground(Void... voids) {
        File file = new File(path.getPath());
        boolean pemasukan = false;
        boolean pengeluaran = false;
        boolean dompet = false;
        boolean kategori = false;
        boolean rekening = false;
        boolean anggaran = false;
        // If the file is missing no table is read and every flag stays false.
        if (file.exists()) {
            DBLocalHelper resDb = new DBLocalHelper(wr.get(), file);
            pemasukan = this.restoreFromTable(resDb, "tbl_pemasukan");
            pengeluaran = this.restoreFromTable(resDb, "tbl_pengeluaran");
            dompet = this.restoreFromTable(resDb, "tbl_dompet");
            kategori = this.restoreFromTable(resDb, "tbl_custom_category");
            rekening = this.restoreFromTable(resDb, "tbl_rekening");
            anggaran = this.restoreFromTable(resDb, "tbl_rencana_anggaran");
            // The backup database is released only after all six tables have been copied.
            resDb.unregisterDatabase();
        }


        missingTables = new StringBuilder();
        if (!pemasukan) missingTables.append("Pemasukan ");
        if (!pengeluaran) missingTables.append("pengeluaran ");
        if (!dompet) missingTables.append("dompet ");
        if (!kategori) missingTables.append("kategori ");
        if (!rekening) missingTables.append("rekening ");
        if (!anggaran) missingTables.append("anggaran ");

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();


        // A table that could not be read from the backup is named instead of reporting success.
        String message = (path.exists())
                ? (missingTables.length() > 0
                        ? "Data " + path.getName() + " gagal dikembalikan: " + missingTables.toString().trim()
                        : "Data " + path.getName() + " berhasil dikembalikan")
                : "Data " + path.getName() + " tidak ada";
        // The message tests for a missing file before consulting missingTables, so the six names
        // collected in that case are never shown.
        this.showToastMessage(message);

        // Broadcast after the toast so open screens reload the restored data.
        BroadcastHelper.refreshAll(wr.get());
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (path.exists()) {
            // Created only for an existing file, which is why onPostExecute checks for null before
            // dismissing it.
            progressDialog = new ProgressDialog(wr.get(), 5);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Mengembalikan data dari " + path.getName());

            progressDialog.show();
        }
    }
}

/*
 * Runs the screen for adding or editing one monthly budget plan in the local tbl_rencana_anggaran
 * table. onCreate binds the views and fills the category spinner from the user's custom
 * categories. When the intent extra is "update", it also loads the row with the given id into the
 * form. The submit button checks month, category and amount, then the duplicate rule and the
 * free-tier monthly limit, and leads to a confirmation dialog before the insert or update runs.
 * Every query is built as a string with text values passed through sqlText, and each successful
 * write calls BroadcastHelper.refreshBudgetPlan.
 */
package com.lormevel.pribadiku.ui.rencanaanggaran;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.BroadcastHelper;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.CustomDialogHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.uihelper.CurrencyWatcher;
import com.lormevel.pribadiku.uihelper.MonthYearPickerDialog;

import java.sql.ResultSet;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * The activity holds its form state in fields: the spinner lists, the parsed amount, the chosen
 * month and year, and the edited row id. Click handlers and the helper methods read those fields
 * instead of passing values around.
 */
public class RencanaAnggaranDialog extends AppCompatActivity {
    private Activity activity;
    private Spinner keperluanSpinner;
    /**
     * keperluanList backs the spinner adapter, and customKeperluanList holds the rows just read
     * from the database. Both are cleared and refilled on each refresh.
     */
    private ArrayList<String> keperluanList = new ArrayList<>();
    private ArrayList<String> customKeperluanList = new ArrayList<>();
    private EditText edittextJumlahAnggaran;
    private EditText edittextKeteranganAnggaran;
    private ArrayAdapter<String> adapterKeperluan;
    /**
     * Parsed from the amount field on every submit click, so it always reflects the text at the
     * moment of the click, never an earlier value.
     */
    private long jumlah_anggaran = 0;
    /**
     * Stays 0 in "baru" mode. In "update" mode it takes the intent's idAnggaran and is used in the
     * WHERE clause of the update and its duplicate check.
     */
    private int idAnggaranUpdate = 0;
    private TextView textBulanTahun;
    private String kategoriInput;
    /**
     * month is a two-digit string such as "03", and year is a plain int. Every query builds the
     * plan date from them as year-month-01, so a plan always points at the first day of its month.
     */
    private String month;
    private int year;

    private CustomDialogHelper customDialogHelper;

    /**
     * Doubles each single quote so the value stays inside one SQL string literal. For example,
     * Bu'de becomes Bu''de. A null value is returned as null.
     */
    private static String sqlText(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Counts rows that have the selected spinner text as category and the chosen month as date.
     * The text is used with its case unchanged. Any exception is printed and treated as "no
     * duplicate".
     */
    private boolean anggaranDuplicate() {
        ResultSet resultSet = null;
        try {
            // Calling first() with no check of its result is enough here, because count(*) always
            // yields exactly one row.
            resultSet = App.app().dbLocalHelper.executeQuery("select count(*) as count from tbl_rencana_anggaran where " +
                    "category ='" + sqlText(keperluanSpinner.getSelectedItem().toString()) + "' and tanggal_rencana ='" + year + "-" + month + "-01'");
            if (resultSet != null) {
                resultSet.first();
                int count = resultSet.getInt("count");
                if (count > 0)
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Returns true when the current user already has five or more plans dated in the current
     * calendar month, from DateTimeHelper's yyyy-MM. This is the month of today, not the month
     * picked in the form. Errors count as "under the limit".
     */
    private boolean isMax5Add() {
        ResultSet resultSet;
        try {
            resultSet = App.app().dbLocalHelper.executeQuery("select count(*) as count from tbl_rencana_anggaran " +
                    "where username ='" + sqlText(App.USER_DATA.getUsername()) + "' and strftime('%Y-%m', tanggal_rencana) ='" + DateTimeHelper.getDateNowCustomString("yyyy-MM") + "'");
            if (resultSet != null && resultSet.first()) {
                int count = resultSet.getInt("count");
                Utils.LoggingError("isMax5Add", "count : " + count);
                if (count >= 5)
                    return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;

    }

    /**
     * Rebuilds the spinner from scratch. It is called once from onCreate and again through the
     * CustomDialogHelper callback after a category is added.
     */
    private void refreshKeperluanPengeluaran() {
        ResultSet customCategory;
        try {
            keperluanList.clear();
            customKeperluanList.clear();

            // GROUP BY added_time keeps one row for each added_time value. The id ordering has no
            // effect on the final order, because the list is sorted afterwards.
            customCategory = App.app().dbLocalHelper.executeQuery("select * from tbl_custom_category where category ='keperluan_pengeluaran' and username ='" + sqlText(App.USER_DATA.getUsername()) + "' GROUP BY added_time order by id desc");
            if (customCategory != null) {
                while (customCategory.next()) {
                    Utils.LoggingError("customCategory", "name : " + customCategory.getString("name"));
                    customKeperluanList.add(customCategory.getString("name"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        keperluanList.addAll(customKeperluanList);

        // With no custom categories, the spinner shows only the tidak_ada placeholder. The submit
        // handler checks for this exact text to block saving until a category exists.
        if (keperluanList.size() == 0)
            keperluanList.add(activity.getString(R.string.tidak_ada));

        // Sorts case-insensitively, so "makan" and "Belanja" come out as Belanja, makan. Spinner
        // positions therefore follow alphabetical order, which the update-mode lookup in onCreate
        // relies on.
        Collections.sort(keperluanList, String.CASE_INSENSITIVE_ORDER);

        // A new adapter is created on every refresh, so the spinner's selection goes back to
        // position 0.
        adapterKeperluan = new ArrayAdapter<String>(this, R.layout.list_item_checked, keperluanList);
        adapterKeperluan.notifyDataSetChanged();
        keperluanSpinner.setAdapter(adapterKeperluan);
        keperluanSpinner.invalidate();
    }

    /**
     * Picks the title, message and OK action from kategoriInput. Any value other than "baru" or
     * "update" returns before a dialog is built, so nothing is saved.
     */
    private void tambahUpdateAnggaran() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        DialogInterface.OnClickListener onClickListener = null;
        if (kategoriInput.equalsIgnoreCase("baru")) {
            builder.setTitle("Tambahkan Baru?");
            builder.setMessage("Apakah Anda yakin akan menambahkan Anggaran Baru?");

            onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tambahkanRencanaAnggaran();
                }
            };
        } else if (kategoriInput.equalsIgnoreCase("update")) {
            builder.setTitle("Update Anggaran?");
            builder.setMessage("Apakah Anda yakin akan mengubah Anggaran ini?");
            onClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    updateAnggaran();
                }
            };
        } else
            return;

        builder.setPositiveButton(android.R.string.ok, onClickListener);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

    /**
     * Inserts a new plan, using lower-cased category text in both the checks and the stored row.
     */
    private void tambahkanRencanaAnggaran() {
        ResultSet resultSet;
        try {
            // Pre-check for an existing plan with this category and month. If the query throws,
            // the catch below swallows it and the insert still runs, relying on the NOT EXISTS
            // guard inside it.
            resultSet = App.app().dbLocalHelper.executeQuery("select count(*) as count from tbl_rencana_anggaran where category='"
                    + sqlText(keperluanSpinner.getSelectedItem().toString().toLowerCase()) + "' and tanggal_rencana ='" + year + "-" + month + "-01'");
            if (resultSet != null && resultSet.first()) {
                int count = resultSet.getInt("count");
                if (count > 0) {
                    Helper.showDialog(activity, "Duplikat!", "Data Anggaran sudah ada. Perhatikan Bulan dan Kategori.", null);
                    return;
                }
            }
        } catch (Exception e) {

        }

        // id_anggaran is built as username_year-month-01_category. For user "user1", month "03"
        // and category "makan", it becomes user1_<year>-03-01_makan.
        try {
            // quotes in the text values are escaped so they cannot break the SQL literal
            App.app().dbLocalHelper.executeQuery("insert into tbl_rencana_anggaran (id_anggaran,category, tanggal_rencana, total_rencana, tanggal_input,keterangan, username) SELECT '"
                    + sqlText(App.USER_DATA.getUsername()) + "_" + year + "-" + month + "-01_" + sqlText(keperluanSpinner.getSelectedItem().toString().toLowerCase()) + "','" + sqlText(keperluanSpinner.getSelectedItem()
                    .toString().toLowerCase()) + "','" + year + "-" + month + "-01'," + jumlah_anggaran + ",'" + System.currentTimeMillis() + "','" +
                    edittextKeteranganAnggaran.getText().toString().replace("'", "''") + "','" + sqlText(App.USER_DATA.getUsername()) + "' where" +
                    " not exists (select 1 from tbl_rencana_anggaran where category='"
                    + sqlText(keperluanSpinner.getSelectedItem().toString().toLowerCase()) + "' and tanggal_rencana ='" + year + "-" + month + "-01')");

            // Sent before the success dialog, so other screens can reload their budget plans even
            // if the user leaves without tapping OK.
            BroadcastHelper.refreshBudgetPlan(activity);

            Helper.showDialog(activity, "Berhasil!", "Data Anggaran baru berhasil di tambahkan.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // finishAfterTransition exists only from API 21, so older devices fall back to
                    // a plain finish.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        finishAfterTransition();
                    } else {
                        finish();
                    }
                }
            });

        } catch (Exception ef) {
            ef.printStackTrace();
            Toast.makeText(activity, "Gagal menambahkan anggaran baru", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Writes the form values onto the row with idAnggaranUpdate. Failures are only printed, with
     * no message shown to the user.
     */
    private void updateAnggaran() {
        try {
            // Rows are matched by id only. The click handler skips the duplicate check for
            // "update", so another plan with the same category and month is looked up here.
            ResultSet resultSet = App.app().dbLocalHelper.executeQuery("select count(*) as count from tbl_rencana_anggaran where category='"
                    + sqlText(keperluanSpinner.getSelectedItem().toString().toLowerCase()) + "' and tanggal_rencana ='" + year + "-" + month + "-01' and id <> " + idAnggaranUpdate);
            if (resultSet != null && resultSet.first() && resultSet.getInt("count") > 0) {
                Helper.showDialog(activity, "Duplikat!", "Data Anggaran sudah ada. Perhatikan Bulan dan Kategori.", null);
                return;
            }
            App.app().dbLocalHelper.executeQuery("update tbl_rencana_anggaran set category ='" + sqlText(keperluanSpinner.getSelectedItem().toString().toLowerCase()) + "'," +
                    "tanggal_rencana='" + year + "-" + month + "-01',total_rencana = " + jumlah_anggaran + ", tanggal_input='" + System.currentTimeMillis() + "'," +
                    "keterangan='" + edittextKeteranganAnggaran.getText().toString().replace("'", "''") + "' where id=" + idAnggaranUpdate);
            // Unlike the add path, the success dialog here has no listener, so the screen stays
            // open after the update.
            BroadcastHelper.refreshBudgetPlan(activity);
            Helper.showDialog(activity, "Berhasil!", "Data Anggaran berhasil di Update.");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Opens the shared dialog for a new "keperluan_pengeluaran" category. Its callback refreshes
     * the spinner.
     */
    public void onCLickTambahKeperluan(View view) {
        customDialogHelper.showCustomDialog();
    }

    /**
     * Closes the screen without saving, using the transition-aware finish where the API level
     * allows it.
     */
    public void onClickBatalkanTambahAnggaran(View view) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            activity.finishAfterTransition();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rencana_anggaran_dialog);
        // Saved before any listener is created, because the anonymous classes below and the helper
        // methods use activity as their context.
        activity = this;

        TextView textViewTitle = (TextView) findViewById(R.id.textview_title_anggaran);
        textBulanTahun = (TextView) findViewById(R.id.bulan_tambahkan_anggaran);
        Button buttonTambahkan = (Button) findViewById(R.id.TambahkanRencanaAnggaran);
        edittextJumlahAnggaran = (EditText) findViewById(R.id.jumlah_pengeluaran_edittext_anggaran);
        edittextKeteranganAnggaran = (EditText) findViewById(R.id.keterangan_pengeluaran_edittext_anggaran);
        keperluanSpinner = (Spinner) findViewById(R.id.keperluan_pengeluaran_edittext_anggaran);

        // Only beforeTextChanged and afterTextChanged are forwarded to CurrencyWatcher.
        // onTextChanged is left empty.
        CurrencyWatcher currencyWatcher = new CurrencyWatcher(edittextJumlahAnggaran);
        edittextJumlahAnggaran.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                currencyWatcher.beforeTextChanged(s, start, count, after);
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                currencyWatcher.afterTextChanged(s);
            }
        });

        // The category key must match the category filter in refreshKeperluanPengeluaran, or new
        // entries would not appear in the spinner.
        customDialogHelper = new CustomDialogHelper(activity, "keperluan_pengeluaran", new CustomDialogHelper.CustomDialogHelperListener() {
            @Override
            public void onRefreshData() {
                refreshKeperluanPengeluaran();
            }
        });

        // The month can only be chosen through the picker. The label text it sets is also what the
        // submit handler checks to decide whether a month was chosen.
        textBulanTahun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MonthYearPickerDialog pickerDialog = new MonthYearPickerDialog();
                pickerDialog.setListener(new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Pads to two digits, so 3 becomes "03" and 10 stays "10". Dates are built
                        // and compared as text, so "2024-3-01" would never match a stored
                        // "2024-03-01".
                        month = monthOfYear <= 9 ? "0" + monthOfYear : String.valueOf(monthOfYear);
                        RencanaAnggaranDialog.this.year = year;
                        // Uses the Indonesian month names. With month "03", index 2 gives the
                        // third name, shown with the year.
                        textBulanTahun.setText(new DateFormatSymbols(new Locale("in")).getMonths()[Integer.valueOf(month) - 1] + " " + RencanaAnggaranDialog.this.year);
                    }
                });
                pickerDialog.show(getSupportFragmentManager(), "MonthYearPickerDialog");
            }
        });

        keperluanSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Checks run in this order: month chosen, real category, non-zero amount, duplicate (for
        // "baru" only), and then the free-tier limit. The first check that fails shows a dialog
        // and stops the click.
        buttonTambahkan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The formatted rupiah text is converted back to a number before it is validated
                // and stored.
                jumlah_anggaran = CurrencyHelper.convertRupiahToNumber(edittextJumlahAnggaran.getText().toString());
                if (textBulanTahun.getText().toString().equalsIgnoreCase("")) {
                    Helper.showDialog(activity, "Gagal", "Pilih Bulan dan Tahun Anggaran!");
                    return;
                }

                if (keperluanSpinner.getSelectedItem().toString().equalsIgnoreCase(activity.getString(R.string.tidak_ada))) {
                    Helper.showDialog(activity, "Gagal", "Tambahkan keperluan pengeluaran terlebih dahulu!");
                    return;
                }

                if (jumlah_anggaran == 0) {
                    Helper.showDialog(activity, "Gagal", "Jumlah tidak bisa Rp. 0!");
                    edittextJumlahAnggaran.requestFocus();
                    return;
                }

                // Update mode skips this check here. updateAnggaran runs its own duplicate query,
                // which excludes the row being edited.
                if (anggaranDuplicate() && kategoriInput.equalsIgnoreCase("baru")) {
                    Helper.showDialog(activity, "Gagal!", "Data anggaran sudah ada. Perhatikan kategori dan Bulan anggaran");
                    return;
                }

                // Only non-pro users hit the limit. The "Free" button still adds the plan
                // directly, skipping the confirmation dialog.
                if (!Helper.isProVersion() && isMax5Add()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    builder.setTitle("Upgrade Versi Pro");
                    builder.setMessage("Anda sudah melakukan 5x aktifitas pada bulan ini. Silahkan upgrade ke versi pro tanpa iklan.");
                    builder.setPositiveButton("Upgrade Pro", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Helper.startActivityPro(activity);
                        }
                    });
                    builder.setNegativeButton("Batal", null);
                    builder.setNeutralButton("Free", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tambahkanRencanaAnggaran();
                        }
                    });
                    builder.show();
                } else {
                    // Under the limit, or for pro users, the user confirms through
                    // tambahUpdateAnggaran before anything is written.
                    tambahUpdateAnggaran();
                }
            }
        });

        // Must run before the update branch below, because finding the stored category's spinner
        // position needs keperluanList filled.
        refreshKeperluanPengeluaran();

        // The "dataAnggaran" extra chooses the mode. "baru" adds a plan, "update" edits the row
        // named by "idAnggaran", and any other value leaves the default title and button text.
        kategoriInput = getIntent().getStringExtra("dataAnggaran");
        if (kategoriInput.equalsIgnoreCase("baru")) {
            buttonTambahkan.setText("Tambahkan");
        } else if (kategoriInput.equalsIgnoreCase("update")) {

            buttonTambahkan.setText("Update");
            textViewTitle.setText("Update Anggaran");
            try {
                // The id defaults to 0 when the extra is absent. The query below then finds no row
                // and the form stays empty.
                idAnggaranUpdate = getIntent().getIntExtra("idAnggaran", 0);
                ResultSet resultSet = App.app().dbLocalHelper.executeQuery("select * from tbl_rencana_anggaran where id =" + idAnggaranUpdate);
                if (resultSet != null) {
                    while (resultSet.next()) {
                        String tanggal_rencana = resultSet.getString("tanggal_rencana");
                        String category = resultSet.getString("category");
                        String keterangan = resultSet.getString("keterangan");
                        long totalAnggaran = resultSet.getLong("total_rencana");
                        edittextJumlahAnggaran.setText(CurrencyHelper.convertToRupiah(String.valueOf(totalAnggaran)));
                        edittextKeteranganAnggaran.setText(keterangan);
                        // The stored date has the form year-month-01. Splitting it on "-" gives
                        // the year as a number and the month as its two-digit string, the same
                        // form the picker produces.
                        year = Integer.valueOf(tanggal_rencana.split("-")[0]);
                        month = tanggal_rencana.split("-")[1];
                        textBulanTahun.setText(new DateFormatSymbols(new Locale("in")).getMonths()[Integer.valueOf(month) - 1] + " " + year);
                        // Walks the sorted list and stops at the first case-insensitive match.
                        // Stored categories are lower case, so "makan" matches the "Makan" entry.
                        int position = 0;
                        for (String kat : keperluanList) {
                            if (kat.equalsIgnoreCase(category)) {
                                break;
                            }
                            position++;
                        }
                        keperluanSpinner.setSelection(position);
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

        }
    }
}

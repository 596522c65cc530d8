/*
 * Edits one stored expense record through an already inflated form view. The constructor looks up
 * the widgets, wires their listeners, loads the user's expense categories from the local database
 * and then fills the form from the record. Spinner listeners keep the shared fields id_rekening
 * and totalRekening in step with the chosen payment type and account. updatePengeluaran copies the
 * inputs into fields, checks the amount, the date and the wallet or account balance, and asks for
 * confirmation. After that, updateDataPengeluaran writes those fields back with an SQL update and
 * reports the result in a dialog.
 */
package com.lormevel.pribadiku.ui.editactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.fragments.EditFragment;
import com.lormevel.pribadiku.fragments.RekeningFragment;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.CustomDialogHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.ui.MainActivity;
import com.lormevel.pribadiku.ui.riwayat.RiwayatObjectHelper;
import com.lormevel.pribadiku.uihelper.CurrencyWatcher;
import com.lormevel.pribadiku.uihelper.DateTimePickerDialog;
import com.lormevel.pribadiku.uihelper.SpinnerListRekening;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class EditPengeluaran {

    /**
     * keperluanList backs the category spinner and is rebuilt on each refresh. customKeperluanList
     * holds only the names read from tbl_custom_category during that refresh.
     */
    private ArrayList<String> keperluanList = new ArrayList<>();
    private ArrayList<String> customKeperluanList = new ArrayList<>();

    private TextView tanggalPickerText;
    private EditText keteranganEdittext, jmlPengeluaranEdittext, judulPengeluaranEdittext;
    private CustomDialogHelper customDialogHelper;
    private ArrayAdapter<String> adapterKeperluan;
    private Spinner keperluanSpinner, jenisPembayaranSpinner;
    private LinearLayout jenisRekeningView;

    private View mainView;

    /**
     * These strings are copied from the inputs by updatePengeluaran and read later by the confirm
     * dialog and updateDataPengeluaran. id_rekening is also written by the spinner listeners, and
     * the value tunai stands for cash.
     */
    private String id_rekening,
            tanggal_pengeluaran, keterangan, keperluan, jenis_pembayaran, judul_pengeluaran;

    /**
     * totalDompet is read from Helper.getJmlDompet at check time. jumlah_pengeluaran is the parsed
     * amount from the input.
     */
    private long jumlah_pengeluaran, totalDompet;
    private EditFragment.EditListener editListener;
    private RiwayatObjectHelper rincian;
    /**
     * Balance of the chosen account, set by the spinner listeners and reset by updatePengeluaran
     * for transfers.
     */
    private long totalRekening = 0;

    private SpinnerListRekening refreshSPinnerRekening;

    /**
     * The view must contain every id that initPengeluaranEdit looks up. Otherwise findViewById
     * returns null and the first listener call on that widget throws.
     */
    public EditPengeluaran(View view, RiwayatObjectHelper rincian, EditFragment.EditListener editListener) {
        this.mainView = view;
        this.rincian = rincian;
        this.editListener = editListener;
        initPengeluaranEdit();
    }

    private void initPengeluaranEdit() {
        // When a category is added through this dialog, its refresh callback rebuilds the category
        // list so the new name appears in the spinner.
        customDialogHelper = new CustomDialogHelper(mainView.getContext(),
                "keperluan_pengeluaran", new CustomDialogHelper.CustomDialogHelperListener() {
            @Override
            public void onRefreshData() {
                refreshKeperluanPengeluaran();
            }
        });
        judulPengeluaranEdittext = mainView.findViewById(R.id.judul_pengeluaran_edittext);
        keperluanSpinner = mainView.findViewById(R.id.keperluan_pengeluaran_edittext);
        jmlPengeluaranEdittext = mainView.findViewById(R.id.jumlah_pengeluaran_edittext);
        tanggalPickerText = mainView.findViewById(R.id.tanggal_pengeluaran_edittext);
        tanggalPickerText.setOnClickListener(new View.OnClickListener() {

            // The date picker is built on the first tap and reused on later taps, so its listener
            // is attached only once.
            private DateTimePickerDialog dateTimePickerDialog;

            @Override
            public void onClick(View view) {
                if (dateTimePickerDialog == null) {
                    dateTimePickerDialog = new DateTimePickerDialog(view.getContext());
                    dateTimePickerDialog.setDateListener(new DateTimePickerDialog.DatePickerListener() {

                        @Override
                        public void onDateConfirmed(Calendar calendar, int year, int month, int day, String dateString) {
                            tanggalPickerText.setText(dateString);
                        }
                    });
                }
                dateTimePickerDialog.showDatePicker();
            }
        });
        jenisPembayaranSpinner = mainView.findViewById(R.id.jenis_pembayaran_edittext);
        ImageButton addKeperluanButton = mainView.findViewById(R.id.btn_add_keperluan_pengeluaran),
                imagePicker = mainView.findViewById(R.id.btn_camera_pengeluaran);
        // The camera button is hidden on this edit form.
        imagePicker.setVisibility(View.GONE);
        keteranganEdittext = mainView.findViewById(R.id.keterangan_pengeluaran_edittext);

        jenisRekeningView = mainView.findViewById(R.id.pilih_rekening_view_pengeluaran);
        Spinner spinnerJenisRekening = mainView.findViewById(R.id.edittext_rekening_pengeluaran);
        ImageButton showRekeningAddButton = mainView.findViewById(R.id.btn_add_rekening_baru_pengeluaran);
        showRekeningAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the account screen so the user can add a new account from this form.
                MainActivity main = MainActivity.main();
                main.addFragment(new RekeningFragment());
            }
        });
        refreshSPinnerRekening = new SpinnerListRekening(spinnerJenisRekening, null);
        refreshSPinnerRekening.getJenisRekeningSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // This keeps totalRekening and id_rekening matched to the selected account for the balance check.
                totalRekening = refreshSPinnerRekening.getListRekening().get(i).getJumlahSaldo();
                // id_rekening changes only while transfer is chosen, so a cash payment keeps tunai
                // even when the account spinner moves.
                if (jenisPembayaranSpinner.getSelectedItemPosition() == 1)
                    id_rekening = refreshSPinnerRekening.getListRekening().get(i).getIdRekening();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });


        // The watcher below forwards only the before and after callbacks to this CurrencyWatcher,
        // which acts on the amount field.
        final CurrencyWatcher currencyWatcher = new CurrencyWatcher(jmlPengeluaranEdittext);

        // The same Helper.filter array is shared by the title and notes fields.
        InputFilter[] eFilters = new InputFilter[1];
        eFilters[0] = Helper.filter;

        judulPengeluaranEdittext.setFilters(eFilters);
        keteranganEdittext.setFilters(eFilters);
        // Today's date is only a default, because refreshRincian then writes the stored date over
        // it.
        tanggalPickerText.setText(DateTimeHelper.getDateNowCustomString("yyyy-MM-dd"));

        addKeperluanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialogHelper.showCustomDialog();

            }
        });
        keperluanSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });


        // The order of App.jenisPembayaran sets the meaning of each position, which the listener
        // and updatePengeluaran read as 0 for cash and 1 for transfer.
        ArrayAdapter<String> aAdapter = new ArrayAdapter<>(mainView.getContext(), R.layout.list_item_checked, App.jenisPembayaran);
        jenisPembayaranSpinner.setAdapter(aAdapter);
        jenisPembayaranSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // i2 is -1 when no account is selected, and the code then uses the first account.
                // If the list is empty, id_rekening and totalRekening keep their earlier values.
                int i2 = refreshSPinnerRekening.getJenisRekeningSpinner().getSelectedItemPosition();
                // position 0 is cash, position 1 is a bank account transfer
                if (i == 0) {
                    jenisRekeningView.setVisibility(View.GONE);
                    id_rekening = "tunai";
                } else if (i == 1) {
                    jenisRekeningView.setVisibility(View.VISIBLE);
                    if (refreshSPinnerRekening.getListRekening().size() > 0) {
                        id_rekening = refreshSPinnerRekening.getListRekening().get(i2 == -1 ? 0 : i2).getIdRekening();
                        totalRekening = refreshSPinnerRekening.getListRekening().get(i2 == -1 ? 0 : i2).getJumlahSaldo();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // onTextChanged is not forwarded to the CurrencyWatcher.
        jmlPengeluaranEdittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                currencyWatcher.afterTextChanged(editable);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                currencyWatcher.beforeTextChanged(charSequence, i, i1, i2);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        });

        // Categories must be loaded before refreshRincian, which searches keperluanList to select
        // the stored category.
        refreshKeperluanPengeluaran();
        refreshRincian();
    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal.
    private static String escapeSql(String value) {
        // A null input comes back as null, and string concatenation then puts the text null
        // between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Rebuilds both lists from the current user's custom categories. If the query or the reading
     * fails, the error is printed and any names already read are still used.
     */
    private void refreshKeperluanPengeluaran() {
        try {
            keperluanList.clear();
            customKeperluanList.clear();
            // GROUP BY added_time merges rows that share the same added time into one row.
            ResultSet customCategory = App.app().dbLocalHelper.executeQuery(
                    "select * from tbl_custom_category where category ='keperluan_pengeluaran' and username ='"
                            + escapeSql(App.USER_DATA.getUsername()) + "' GROUP BY added_time order by id desc");
            if (customCategory != null) {
                while (customCategory.next()) {
                    Utils.LoggingError("customCategory", "name : " + customCategory.getString("name"));
                    customKeperluanList.add(customCategory.getString("name"));
                }
                customCategory.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        keperluanList.addAll(customKeperluanList);
        // The tidak_ada placeholder keeps the spinner from being empty when the user has no
        // categories.
        if (keperluanList.size() == 0) keperluanList.add(mainView.getContext().getString(R.string.tidak_ada));

        // Sorting ignores case and replaces the descending id order from the query.
        Collections.sort(keperluanList, String.CASE_INSENSITIVE_ORDER);

        // A new adapter is created on every refresh instead of updating the old one.
        adapterKeperluan =
                new ArrayAdapter<>(mainView.getContext(), R.layout.list_item_checked, keperluanList);
        adapterKeperluan.notifyDataSetChanged();

        keperluanSpinner.setAdapter(adapterKeperluan);
        keperluanSpinner.invalidate();

    }

    /**
     * Copies the stored record into the inputs. This runs once, at the end of construction.
     */
    private void refreshRincian() {
        judulPengeluaranEdittext.setText(rincian.getJudul());
        // The stored nominal is shown in rupiah format, and updatePengeluaran turns that text back
        // into a number with convertRupiahToNumber.
        jmlPengeluaranEdittext.setText(CurrencyHelper.convertToRupiah(rincian.getNominal()));
        keteranganEdittext.setText(rincian.getKeterangan());
        tanggalPickerText.setText(rincian.getTanggal());

        keperluanSpinner.setSelected(true);
        // first category equal to the stored one, otherwise the first entry
        int pos = 0;
        for (int i = 0; i < keperluanList.size(); i++) {
            // The comparison ignores case because keperluan is saved lowercased. Only an exact
            // name match counts.
            if (keperluanList.get(i).equalsIgnoreCase(rincian.getAsalKeperluan())) {
                pos = i;
                Utils.LoggingError("posAsal", "i : " + keperluanList.get(i));
                Utils.LoggingError("posAsal", "getAsalKeperluan : " + rincian.getAsalKeperluan());
                break;
            }
        }
        Utils.LoggingError("posAsal", "pos : " + pos);
        keperluanSpinner.setSelection(pos);

        jenisPembayaranSpinner.setSelected(true);
        // Any stored payment type other than tunai selects the transfer position.
        if (rincian.getJenis().equalsIgnoreCase("tunai")) {
            jenisPembayaranSpinner.setSelection(0);
        } else {
            jenisPembayaranSpinner.setSelection(1);
        }

        refreshSPinnerRekening.getJenisRekeningSpinner().setSelected(true);
        // The stored account id is mapped to its spinner index by SpinnerListRekening.
        int posRekening = refreshSPinnerRekening.getIndexByIdRekening(rincian.getIdRekening());
        Utils.LoggingError("posRekening", "i rekening " + posRekening);
        refreshSPinnerRekening.getJenisRekeningSpinner().setSelection(posRekening);


    }

    /**
     * Recomputes id_rekening from the account spinner and uses that instead of the value set by
     * the listeners. With an empty account list the get call throws, which is caught and shown as
     * a failed update.
     */
    private void updateDataPengeluaran() {
        try {
            id_rekening = "tunai";
            // The row gets an account id only when the lowercased payment label is exactly
            // transfer. Any other label stores tunai.
            if (jenis_pembayaran.equalsIgnoreCase("transfer")) {
                int i2 = refreshSPinnerRekening.getJenisRekeningSpinner().getSelectedItemPosition();
                id_rekening = refreshSPinnerRekening.getListRekening().get(Math.max(i2, 0)).getIdRekening();
            }

            // keperluan and jenis_pembayaran are stored lowercased, which is why refreshRincian
            // compares them ignoring case. Every text value passes through escapeSql, and the
            // amount is inserted as a bare number.
            String qUpdate = "update tbl_pengeluaran set  judul_pengeluaran" +
                    " ='" + escapeSql(judul_pengeluaran) + "' , " +
                    "tanggal_pengeluaran= '" + escapeSql(tanggal_pengeluaran) + "', " +
                    "keperluan = '" + escapeSql(keperluan.toLowerCase()) + "', " +
                    "jumlah_pengeluaran = " + jumlah_pengeluaran + ", " +
                    "jenis_pembayaran =  '" + escapeSql(jenis_pembayaran.toLowerCase()) + "', " +
                    "keterangan_pengeluaran = '" + escapeSql(keterangan) + "',  " +
                    "id_rekening =  '" + escapeSql(id_rekening) + "'" +
                    " where id_pengeluaran ='" + escapeSql(rincian.getId()) + "'";


            Log.d("updateDataPengeluaran", "update pengeluaran : " + qUpdate);
            // The success dialog appears only if executeQuery returns without throwing. An
            // exception skips it and shows an error dialog instead.
            App.app().dbLocalHelper.executeQuery(qUpdate);

            AlertDialog.Builder builder1 = new AlertDialog.Builder(mainView.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder1.setCancelable(false);
            builder1.setTitle("Update Sukses!");
            builder1.setMessage("Data Berhasil diupdate!");
            builder1.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // editListener may be null, and then only the dialog closes.
                            if (editListener != null)
                                editListener.onEditDone();
                        }
                    });
            builder1.show();
        } catch (Exception e) {
            e.printStackTrace();
            Helper.showDialog(mainView.getContext(), "Perhatian!", "Data gagal diupdate!");
        }

    }

    /**
     * Entry point for saving the form. It copies the inputs into fields, checks the amount first
     * and then the date, checks the balance, and asks for confirmation before writing anything.
     */
    public void updatePengeluaran() {
        judul_pengeluaran = judulPengeluaranEdittext.getText().toString();
        // getSelectedItem is not null here because refreshKeperluanPengeluaran never leaves the
        // category list empty.
        keperluan = keperluanSpinner.getSelectedItem().toString();
        jumlah_pengeluaran = CurrencyHelper.convertRupiahToNumber(jmlPengeluaranEdittext.getText().toString());
        tanggal_pengeluaran = tanggalPickerText.getText().toString();
        jenis_pembayaran = jenisPembayaranSpinner.getSelectedItem().toString().toLowerCase();
        keterangan = keteranganEdittext.getText().toString();

        // For transfers, totalRekening is read again through id_rekening. The index from
        // getIndexByIdRekening is used directly with get.
        if (jenisPembayaranSpinner.getSelectedItemPosition() == 1) {
            int i2 = refreshSPinnerRekening.getIndexByIdRekening(id_rekening);
            totalRekening = refreshSPinnerRekening.getListRekening().get(i2).getJumlahSaldo();

        }

        // The wallet balance is read fresh on each save attempt.
        totalDompet = Helper.getJmlDompet();

        Utils.LoggingError("EditPengeluaran", "jenisPembayaranSpinner.getSelectedItemPosition() : " + jenisPembayaranSpinner.getSelectedItemPosition());
        Utils.LoggingError("EditPengeluaran", "rincian.getIdRekening() : " + rincian.getIdRekening());
        Utils.LoggingError("EditPengeluaran", "id_rekening : " + id_rekening);
        Utils.LoggingError("EditPengeluaran", "totalRekening : " + totalRekening);
        Utils.LoggingError("EditPengeluaran", "rincian.getNominal() : " + rincian.getNominal());
        Utils.LoggingError("EditPengeluaran", "jumlah_pengeluaran : " + jumlah_pengeluaran);

        // An amount of 0 stops the save with an error on the amount field before any other check.
        if (jumlah_pengeluaran == 0) {
            jmlPengeluaranEdittext.setError(mainView.getContext().getString(R.string.tidak_boleh_kosong));
            jmlPengeluaranEdittext.requestFocus();
        } else if (tanggal_pengeluaran.length() == 0) {
            tanggalPickerText.setError(mainView.getContext().getString(R.string.tidak_boleh_kosong));
            tanggalPickerText.requestFocus();
        } else {
            // Example for the balance checks: the wallet holds 50000, the old cash expense was
            // 30000, and the new amount is 70000. Since 50000 + 30000 = 80000 is not below 70000,
            // the edit passes. If the old expense was a transfer, only the 50000 counts and the
            // edit is refused. Accounts work the same way, keyed on id_rekening.
            // rincian.getNominal() must parse as a long here, or parseLong throws.
            String msg = "";

            // when paying from the same source as before, the old amount counts back into the available balance
            if (((jenisPembayaranSpinner.getSelectedItemPosition() == 0) && (!rincian.getJenis().equalsIgnoreCase("tunai")) && (totalDompet < jumlah_pengeluaran)) ||
                    ((jenisPembayaranSpinner.getSelectedItemPosition() == 0) && (rincian.getJenis().equalsIgnoreCase("tunai"))
                            && (totalDompet + Long.parseLong(rincian.getNominal()) < jumlah_pengeluaran))
            ) {
                // Shown when the cash payment is larger than the wallet balance plus any old cash
                // amount from the same record.
                msg = "Pastikan Dompet anda mencukupi";
                Helper.showDialog(mainView.getContext(), "Perhatian!", msg);
            } else if (((jenisPembayaranSpinner.getSelectedItemPosition() == 1) && (!rincian.getIdRekening().equalsIgnoreCase(id_rekening)) && (totalRekening < jumlah_pengeluaran)) ||
                    ((jenisPembayaranSpinner.getSelectedItemPosition() == 1) && (rincian.getIdRekening().equalsIgnoreCase(id_rekening)
                            && ((totalRekening + Long.parseLong(rincian.getNominal())) < jumlah_pengeluaran)))
            ) {
                // Shown when the transfer is larger than the account balance, plus the old amount
                // only if the account is unchanged.
                msg = "Pastikan Saldo Rekening anda mencukupi";
                Helper.showDialog(mainView.getContext(), "Perhatian!", msg);
            } else {

                // Reached only after all checks pass. Nothing is written until the user confirms.
                AlertDialog.Builder alert = new AlertDialog.Builder(mainView.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                alert.setTitle("Edit Pengeluaran");
                alert.setMessage("Apakah Anda yakin akan mengubah pengeluaran?");
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // An empty title is replaced by the category name only at confirm time,
                        // just before the update runs.
                        if (judul_pengeluaran.length() == 0) judul_pengeluaran = keperluan;
                        updateDataPengeluaran();


                    }
                });
                // Batal closes the dialog without saving, and the copied field values stay until
                // the next save attempt.
                alert.setNegativeButton("Batal", null);

                alert.show();
            }
        }
    }

}

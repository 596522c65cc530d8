/*
 * Edits one existing income record inside a given view. The constructor finds the form widgets,
 * attaches their listeners, loads the user's income sources from the local database into a
 * spinner, and then fills every field from the RiwayatObjectHelper record. The outside caller
 * triggers updatePemasukan, which copies the widget values into fields, validates them and asks
 * for confirmation. On confirmation, updateDataPemasukan rewrites the matching rows in
 * tbl_pemasukan and tbl_dompet. When the user presses OK on the success dialog, the EditListener
 * is notified.
 */
package com.lormevel.pribadiku.ui.editactivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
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
import android.widget.Toast;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.fragments.EditFragment;
import com.lormevel.pribadiku.fragments.RekeningFragment;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.CustomDialogHelper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.model.RekeningObjectHelper;
import com.lormevel.pribadiku.ui.MainActivity;
import com.lormevel.pribadiku.ui.riwayat.RiwayatObjectHelper;
import com.lormevel.pribadiku.uihelper.CurrencyWatcher;
import com.lormevel.pribadiku.uihelper.DateTimePickerDialog;
import com.lormevel.pribadiku.uihelper.DialogHelper;
import com.lormevel.pribadiku.uihelper.SpinnerListRekening;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

public class EditPemasukan {

    private View mainView;
    private EditText judul_edittext, jumlah_edittext, keterangan_edittext;
    private TextView tanggal_textview;
    private Spinner asal_pemasukan_spinner, jenisPemasukanSpinner;
    /**
     * Backing list of the source spinner, rebuilt in place on each refresh; spinner positions
     * index into it after sorting.
     */
    private ArrayList<String> asalPemasukanList = new ArrayList<>();
    /**
     * Holds only the names read from tbl_custom_category; they are copied into asalPemasukanList.
     */
    private ArrayList<String> customAsalPemasukan = new ArrayList<>();
    private ArrayAdapter<String> adapterAsalPemasukan;
    /**
     * Set by updatePemasukan from the widgets and read later by updateDataPemasukan when the
     * confirmation is accepted, so they carry the form values from the moment the update was
     * requested.
     */
    private long jumlah = 0;
    private String judul = "", tanggal_pemasukan = "", asal_pemasukan = "", keterangan = "";
    private long tanggal_input;
    private String jenis_pemasukan;
    private Toast toast;


    private LinearLayout jenisRekeningView;
    private SpinnerListRekening refreshSPinnerRekening;
    private CustomDialogHelper customDialogHelper;
    private RiwayatObjectHelper rincian;
    private EditFragment.EditListener editListener;

    public EditPemasukan(View view, RiwayatObjectHelper rincian, EditFragment.EditListener editListener) {
        this.mainView = view;
        this.rincian = rincian;
        this.editListener = editListener;
        this.initPemasukanEdit();
    }

    // doubles single quotes so the value can be embedded in a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }


    private void initPemasukanEdit() {
        // Manages custom entries of the "asal_pemasukan" category; when it reports a data change,
        // the source spinner is reloaded so new entries show up.
        customDialogHelper = new CustomDialogHelper(mainView.getContext(), "asal_pemasukan", new CustomDialogHelper.CustomDialogHelperListener() {
            @Override
            public void onRefreshData() {
                refreshAsalPemasukan();
            }
        });
        judul_edittext = (EditText) mainView.findViewById(R.id.edittext_judul_pemasukkan);
        jumlah_edittext = (EditText) mainView.findViewById(R.id.edittext_jumlah_pemasukan);
        tanggal_textview = (TextView) mainView.findViewById(R.id.edittext_tanggal_pemasukan);
        tanggal_textview.setOnClickListener(new View.OnClickListener() {
            // Created on the first tap and kept for later taps, so the date listener is attached
            // only once.
            private DateTimePickerDialog dateTimePickerDialog;

            @Override
            public void onClick(View view) {
                if (dateTimePickerDialog == null) {
                    dateTimePickerDialog = new DateTimePickerDialog(view.getContext());
                    dateTimePickerDialog.setDateListener(new DateTimePickerDialog.DatePickerListener() {
                        @Override
                        public void onDateConfirmed(Calendar oldDate, int date_ship_day, int date_ship_month, int date_ship_year, String dates) {
                            // Only the formatted date string is kept, and updatePemasukan saves
                            // exactly this text as tanggal_pemasukan.
                            tanggal_textview.setText(dates);
                        }

                    });
                }
                dateTimePickerDialog.showDatePicker();
            }
        });
        asal_pemasukan_spinner = (Spinner) mainView.findViewById(R.id.edittext_asal_pemasukan);
        ImageButton add_pemasukkan_btn = (ImageButton) mainView.findViewById(R.id.btn_add_category_pemasukan);
        ImageButton btnCamera = (ImageButton) mainView.findViewById(R.id.btn_camera_pemasukan);
        // The camera button is hidden on this edit form.
        btnCamera.setVisibility(View.GONE);
        jenisPemasukanSpinner = (Spinner) mainView.findViewById(R.id.edittext_jenis_pemasukan);
        jenisRekeningView = (LinearLayout) mainView.findViewById(R.id.pilih_rekening_view_pemasukan);
        Spinner listRekeningSpinner = (Spinner) mainView.findViewById(R.id.edittext_rekening_pemasukan);
        ImageButton addRekeningButton = mainView.findViewById(R.id.btn_add_rekening_baru);
        addRekeningButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.main().addFragment(new RekeningFragment());
            }
        });

        add_pemasukkan_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialogHelper.showCustomDialog();
            }
        });

        keterangan_edittext = (EditText) mainView.findViewById(R.id.edittext_keterangan);
        // Position 0 of App.jenisPembayaran hides the account picker and position 1 shows it;
        // refreshRincian selects position 0 for a "tunai" record, so that entry is expected to be
        // the cash option.
        ArrayAdapter jenisPemasukan = new ArrayAdapter(mainView.getContext(), R.layout.list_item_checked, App.jenisPembayaran);
        jenisPemasukanSpinner.setAdapter(jenisPemasukan);
        jenisPemasukanSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions other than 0 and 1 leave the account picker's visibility unchanged.
                switch (i) {
                    case 0:
                        jenisRekeningView.setVisibility(View.GONE);
                        break;
                    case 1:
                        jenisRekeningView.setVisibility(View.VISIBLE);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Fills the account spinner; its list order matches the spinner positions that
        // refreshRincian and updateDataPemasukan rely on.
        refreshSPinnerRekening = new SpinnerListRekening(listRekeningSpinner, null);
        CurrencyWatcher currencyWatcher = new CurrencyWatcher(jumlah_edittext);
        // Only beforeTextChanged and afterTextChanged are passed to the CurrencyWatcher;
        // onTextChanged does nothing.
        jumlah_edittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                currencyWatcher.beforeTextChanged(charSequence, i, i1, i2);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                currencyWatcher.afterTextChanged(editable);
            }
        });

        // The source list must be loaded first, because refreshRincian searches it for the
        // record's stored source.
        refreshAsalPemasukan();
        refreshRincian();
    }

    private void refreshAsalPemasukan() {
        try {
            // Both lists are cleared so that repeated refreshes do not stack duplicates.
            asalPemasukanList.clear();
            customAsalPemasukan.clear();
            // GROUP BY added_time keeps one row per added_time value. If the query or a read
            // throws, the stack trace is printed and whatever names were already read are kept.
            ResultSet rs = App.app().dbLocalHelper.executeQuery("select * from tbl_custom_category where category ='asal_pemasukan' and username ='" + escapeSql(App.USER_DATA.getUsername()) + "' " + "  GROUP BY added_time order by id desc");
            if (rs != null) {
                while (rs.next()) {
                    Utils.LoggingError("customCategory", "name : " + rs.getString("name"));
                    customAsalPemasukan.add(rs.getString("name"));
                }
                rs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        asalPemasukanList.addAll(customAsalPemasukan);

        // A placeholder keeps the spinner from being empty, so getSelectedItem in updatePemasukan
        // has an item; if it stays selected, that text is saved as the source.
        if (asalPemasukanList.size() == 0) {
            //add no list item
            asalPemasukanList.add(mainView.getContext().getString(R.string.tidak_ada));
        }

        // Case-insensitive sort, so ["Gaji", "bonus"] becomes ["bonus", "Gaji"] rather than
        // putting uppercase first.
        Collections.sort(asalPemasukanList, String.CASE_INSENSITIVE_ORDER); //sort arraylist
        adapterAsalPemasukan = new ArrayAdapter<String>(mainView.getContext(), R.layout.list_item_checked, asalPemasukanList);
        adapterAsalPemasukan.notifyDataSetChanged();
        asal_pemasukan_spinner.setAdapter(adapterAsalPemasukan);
        asal_pemasukan_spinner.invalidate();
    }

    private void refreshRincian() {
        judul_edittext.setText(rincian.getJudul());
        // The stored nominal is shown in rupiah format; updatePemasukan turns it back into a
        // number with convertRupiahToNumber.
        jumlah_edittext.setText(CurrencyHelper.convertToRupiah(rincian.getNominal()));
        keterangan_edittext.setText(rincian.getKeterangan());
        tanggal_textview.setText(rincian.getTanggal());

        //set Asal pemasukan
        asal_pemasukan_spinner.setSelected(true);
        // Trace: with list ["Bonus Gaji", "Gaji"] and stored "gaji", i=0 contains it, so pos=0;
        // i=1 equals it, so pos=1 and the loop breaks.
        int pos = 0;
        // An entry equal to the stored source (ignoring case) wins. Otherwise the first entry whose
        // lowercased text contains it is used, so a stored "gaji" can select "Gaji Bulanan". If
        // nothing matches, pos stays 0.
        boolean partialFound = false;
        for (int i = 0; i < asalPemasukanList.size(); i++) {
            if (!partialFound && asalPemasukanList.get(i).toLowerCase().contains(rincian.getAsalKeperluan().toLowerCase())) {
                pos = i;
                partialFound = true;
            }
            if (asalPemasukanList.get(i).equalsIgnoreCase(rincian.getAsalKeperluan())) {
                pos = i;
                Utils.LoggingError("posAsal", "i : " + asalPemasukanList.get(i));
                Utils.LoggingError("posAsal", "getAsalKeperluan : " + rincian.getAsalKeperluan());
                break;
            }
        }
        Utils.LoggingError("posAsal", "pos : " + pos);

        asal_pemasukan_spinner.setSelection(pos);

        jenisPemasukanSpinner.setSelected(true);
        // Any type other than "tunai", in any letter case, selects position 1, which shows the
        // account picker.
        if (rincian.getJenis().equalsIgnoreCase("tunai")) {
            jenisPemasukanSpinner.setSelection(0);
        } else {
            jenisPemasukanSpinner.setSelection(1);
        }

        refreshSPinnerRekening.getJenisRekeningSpinner().setSelected(true);
        // The account spinner is moved to the index that SpinnerListRekening reports for the
        // record's account id.
        int i_rekening = refreshSPinnerRekening.getIndexByIdRekening(rincian.getIdRekening());
        Utils.LoggingError("posRekening", "i rekening " + i_rekening);
        refreshSPinnerRekening.getJenisRekeningSpinner().setSelection(i_rekening);
    }


    private void updateDataPemasukan() {
        try {
            // The selected account is read even for cash income. If the list has no entry at the
            // spinner's position, get throws and the catch shows the failure toast before any
            // query runs.
            RekeningObjectHelper rekeningObjectHelper = refreshSPinnerRekening.getListRekening().get(refreshSPinnerRekening.getJenisRekeningSpinner().getSelectedItemPosition());
            String cashFlowStatus = "saldo";
            String rekeningId = rekeningObjectHelper.getIdRekening();
            // For cash, both the flow status and the stored account id become "tunai", and the
            // account chosen in the spinner is ignored.
            if (jenis_pemasukan.toLowerCase().equalsIgnoreCase("tunai")) {
                cashFlowStatus = "tunai";
                rekeningId = "tunai";
            }

            // Text values go through escapeSql; jumlah is written unquoted as a number; source and
            // type are saved in lowercase; tgl_input gets the millisecond timestamp as text.
            String queryPemasukan = "update tbl_pemasukan set judul_pemasukan ='" + escapeSql(judul) + "', tanggal_pemasukan = '" +
                    escapeSql(tanggal_pemasukan) + "',asal_pemasukan = '" + escapeSql(asal_pemasukan.toLowerCase()) + "',jenis_pemasukan = '" +
                    escapeSql(jenis_pemasukan.toLowerCase()) + "',jumlah_pemasukan = " + jumlah + ",keterangan = '" + escapeSql(keterangan) +
                    "',tgl_input ='" + tanggal_input + "',id_rekening = '" + rekeningId +
                    "' where id_pemasukan ='" + rincian.getId() + "'";

            Log.d("editPemasukan", "update pemasukan : " + queryPemasukan);

            // The wallet row is matched by the same id as the income row, and its tujuan_dompet
            // mirrors the account id written to tbl_pemasukan.
            String queryDompet = "update tbl_dompet set tanggal_dompet ='" + escapeSql(tanggal_pemasukan) + "' , jumlah_dompet = " + jumlah + ", " +
                    "status = '" + cashFlowStatus + "', tgl_input = '" + tanggal_input + "', " +
                    "asal_dompet = 'pemasukan', keterangan = '" + escapeSql(keterangan) + "', " +
                    "tujuan_dompet =  '" + rekeningId + "' where id_dompet ='" + rincian.getId() + "'";
            // The success dialog is built only if both queries return without throwing.
            App.app().dbLocalHelper.executeQuery(queryPemasukan);
            App.app().dbLocalHelper.executeQuery(queryDompet);
            AlertDialog.Builder dialog = new AlertDialog.Builder(mainView.getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            // The dialog cannot be cancelled, so pressing OK is the only way it reaches
            // onEditDone.
            dialog.setCancelable(false);
            dialog.setTitle("Update Sukses!");
            dialog.setMessage("Data Berhasil diupdate!");
            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (editListener != null) {
                        editListener.onEditDone();
                    }
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during the update ends here with a short failure toast and no dialog.
            Toast.makeText(mainView.getContext(), "Data gagal diupdate!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Entry point for saving. It reads all widgets, then validates the date, the amount and the
     * type in that order, and only the first failure is reported.
     */
    public void updatePemasukan() {
        // An empty amount field becomes 0, which the amount check below rejects.
        if (jumlah_edittext.getText().toString().length() == 0) {
            jumlah = 0;
        } else {
            jumlah = CurrencyHelper.convertRupiahToNumber(jumlah_edittext.getText().toString());
        }

        judul = judul_edittext.getText().toString();
        tanggal_pemasukan = tanggal_textview.getText().toString();
        asal_pemasukan = asal_pemasukan_spinner.getSelectedItem().toString();
        keterangan = keterangan_edittext.getText().toString();
        // tgl_input records the moment of this edit in milliseconds, not the income date.
        tanggal_input = Calendar.getInstance().getTimeInMillis();
        jenis_pemasukan = jenisPemasukanSpinner.getSelectedItem().toString();

        String eror_jumlah_pemasukan = "";

        // A missing date sets an error on the date view only; eror_jumlah_pemasukan stays empty,
        // so no toast follows.
        if (tanggal_pemasukan.length() == 0) {
            tanggal_textview.setError(mainView.getContext().getString(R.string.tidak_boleh_kosong));
            tanggal_textview.requestFocus();
        } else {
            if (jumlah == 0) {
                jumlah_edittext.setError(mainView.getContext().getString(R.string.tidak_boleh_kosong));
                jumlah_edittext.requestFocus();
                eror_jumlah_pemasukan = "Jumlah Pemasukan " + mainView.getContext().getString(R.string.tidak_boleh_kosong);

            } else {
                // This check fails only when the selected type entry is empty text.
                if (jenis_pemasukan.equalsIgnoreCase("")) {
                    jenisPemasukanSpinner.requestFocus();
                    eror_jumlah_pemasukan = "Jenis Pemasukan " + mainView.getContext().getString(R.string.tidak_boleh_kosong);
                } else {
                    new DialogHelper.ConfirmationDialog(mainView.getContext(), new DialogHelper.DialogListener() {
                        @Override
                        public void onPositiveListener() {
                            // When the title is left blank, the source captured earlier is used in
                            // its original letter case; only the asal_pemasukan column is
                            // lowercased.
                            if (judul.length() == 0) {
                                judul = asal_pemasukan;
                            }
                            updateDataPemasukan();
                        }
                    }).show("Update Pemasukan", "Apakah Anda yakin akan mengupdate pemasukan?", "Batal", "OK");
                }
            }
        }

        // A toast appears only for an amount or type failure; a date failure or a shown
        // confirmation leaves the message empty.
        if (eror_jumlah_pemasukan.length() > 0) {
            Toast.makeText(mainView.getContext(), eror_jumlah_pemasukan, Toast.LENGTH_SHORT).show();
        }

    }
}

/*
 * Builds a full-screen form for recording a new debt, with a title, amount, note, debt type, the
 * person involved, and the debt and settlement dates. The constructor builds the view at once and
 * fills the person spinner from tbl_hutang_person for the current user. The add-person button
 * opens a TambahPersonHutang dialog whose add callback reloads that spinner. Submitting checks
 * that a person exists and the amount is not zero, inserts a row into tbl_hutang, clears the text
 * fields, hands a matching HutangObjectHelper to HutangListener and dismisses the dialog. Text
 * values pass through escapeLiteral before they are joined into SQL.
 */
package com.lormevel.pribadiku.ui.activity.hutang.hutanglist;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.ui.activity.hutang.others.HutangObjectHelper;
import com.lormevel.pribadiku.ui.activity.hutang.others.PersonObject;
import com.lormevel.pribadiku.ui.uihelper.CurrencyWatcher;
import com.lormevel.pribadiku.ui.uihelper.TextDateTimePicker;

import java.sql.ResultSet;
import java.util.ArrayList;

public class TambahHutangDialog {
    private EditText etJudul, etNominalHutang, etKeterangan;
    private Spinner spinnerJenisHutang, spinnerPenghutang;
    private TextView tvTanggalHutang, tvTanggalPelunasan;
    private Context context;
    private Dialog dialog;
    private ArrayAdapter adapterPenghutangSpinner;
    /**
     * Shared by the person spinner's adapter and the submit step; spinner positions index straight
     * into this list.
     */
    private ArrayList<PersonObject> listPenghutang = new ArrayList<>();
    /**
     * Created on the first add-person click and reused after that.
     */
    private TambahPersonHutang tambahPersonHutang;
    private HutangListener listener;

    public TambahHutangDialog(Context context, HutangListener listener) {
        this.context = context;
        this.listener = listener;
        initDialog();
    }

    /**
     * One handler serves the four buttons, dispatching on the clicked view's id.
     */
    private View.OnClickListener onCLickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back_button:
                    dismiss();
                    break;
                case R.id.btn_add_sumber_hutang:
                    tambahOrangYangBerhutang();
                    break;
                case R.id.btn_bersihkan_data_hutang:
                    bersihkanData();
                    break;
                case R.id.btn_tambahkan_data_hutang:
                    tambahkanDataHutang();
                    break;
            }
        }
    };

    /**
     * Clears only the three text fields; the spinners and both dates keep their values.
     */
    private void bersihkanData() {
        etJudul.setText("");
        etNominalHutang.setText("");
        etKeterangan.setText("");
    }

    private void initDialog() {
        dialog = new Dialog(context, R.style.AppTheme);

        // Inflated with no parent, so the MATCH_PARENT params given at addContentView below decide
        // its size.
        View view = LayoutInflater.from(context).inflate(R.layout.hutang_tambah_view, null, false);

        //initialize
        view.findViewById(R.id.back_button).setOnClickListener(onCLickListener);
        view.findViewById(R.id.btn_add_sumber_hutang).setOnClickListener(onCLickListener);
        view.findViewById(R.id.btn_bersihkan_data_hutang).setOnClickListener(onCLickListener);
        view.findViewById(R.id.btn_tambahkan_data_hutang).setOnClickListener(onCLickListener);

        etJudul = view.findViewById(R.id.edittext_judul_hutang);
        etNominalHutang = view.findViewById(R.id.edittext_jumlah_hutang);
        etKeterangan = view.findViewById(R.id.et_keterangan_hutang);

        spinnerPenghutang = view.findViewById(R.id.spinner_sumber_hutang);
        spinnerJenisHutang = view.findViewById(R.id.spinner_jenis_hutang);

        tvTanggalHutang = view.findViewById(R.id.edittext_tanggal_hutang);
        tvTanggalPelunasan= view.findViewById(R.id.edittext_tanggal_target_pelunasan);

        //currency watcher
        CurrencyWatcher currencyWatcherTotalHarga = new CurrencyWatcher(etNominalHutang);
        // Only beforeTextChanged and afterTextChanged are forwarded to the CurrencyWatcher, which
        // handles the amount formatting that convertRupiahToNumber later reads back.
        etNominalHutang.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                currencyWatcherTotalHarga.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                currencyWatcherTotalHarga.afterTextChanged(s);
            }
        });

        // The debt date gets a picker using yyyy-MM-dd, and both dates start at today in that
        // format, which is the form later written to tbl_hutang.
        new TextDateTimePicker(context, tvTanggalHutang, TextDateTimePicker.DATE_TYPE, "yyyy-MM-dd");
        tvTanggalHutang.setText(DateTimeHelper.getDateNowCustomString("yyyy-MM-dd"));
        tvTanggalPelunasan.setText(DateTimeHelper.getDateNowCustomString("yyyy-MM-dd"));

        //adapter spinner type
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(context, R.layout.list_item_checked, App.paymentType);
        spinnerJenisHutang.setAdapter(arrayAdapter);
        spinnerJenisHutang.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
        );

        dialog.addContentView(view, layoutParams);

        // Runs last because it needs spinnerPenghutang, which is looked up above.
        refreshPenghutang();

    }

    private void refreshPenghutang() {
        try {
            // Cleared first so repeat refreshes after adding a person do not duplicate entries.
            listPenghutang.clear();
            ResultSet rs;
            // Loads only the current user's people, sorted by full name.
            rs = App.app().dbLocalHelper.executeQuery("select * from tbl_hutang_person where username ='" + escapeLiteral(App.USER_DATA.getUsername()) + "' order by nama_lengkap");
            // A null result or an exception leaves the list empty or partly filled, and the
            // spinner is still rebuilt below from whatever was read.
            if (rs != null) {
                while (rs.next()) {
                    Utils.LoggingError("customCategory", "name : " + rs.getString("nama_lengkap"));
                    PersonObject personObject = new PersonObject();
                    personObject.setIdData(rs.getInt("id"));
                    personObject.setIdPerson(rs.getString("id_person"));
                    personObject.setNamaLengkap(rs.getString("nama_lengkap"));
                    personObject.setKeterangan(rs.getString("keterangan"));
                    personObject.setTanggalInput(rs.getLong("tgl_input"));
                    listPenghutang.add(personObject);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // A new adapter over the same list instance is made on each refresh and replaces the old
        // one.
        adapterPenghutangSpinner = new AdapterPenghutangSpinner(context, R.layout.list_item_checked, listPenghutang);
        adapterPenghutangSpinner.notifyDataSetChanged();
        spinnerPenghutang.setAdapter(adapterPenghutangSpinner);
        spinnerPenghutang.invalidate();
    }

    private void tambahOrangYangBerhutang() {
        // The listener is built once, with the dialog; its add callback reloads the people so the
        // new person can be picked straight away.
        if (tambahPersonHutang == null)
            tambahPersonHutang = new TambahPersonHutang(context, new TambahPersonHutang.HutangPersonListener() {
                @Override
                public void onAddedPenghutang(PersonObject personObject) {
                    refreshPenghutang();
                }

                @Override
                public void onDeletedPenghutang(PersonObject personObject) {

                }
            });
        tambahPersonHutang.show();
    }

    private void tambahkanDataHutang() {

        //check size
        if (listPenghutang.size() == 0) {
            Helper.showDialog(context, "Gagal", "Tambahkan Data Penghutang");
            return;
        }


        //get nilai nominal
        long nominalHutang = CurrencyHelper.convertRupiahToNumber(etNominalHutang.getText().toString());

        //check nilai nominal
        if (nominalHutang == 0) {
            Helper.showDialog(context, "Gagal", "Jumlah tidak bisa Rp. 0!");
            etNominalHutang.requestFocus();
            return;
        }

        try {

            long currentTime = System.currentTimeMillis();

            // Username plus the current millis, e.g. user "demo" at 1000 gives "demo_1000_hutang".
            String id_hutang = App.USER_DATA.getUsername() + "_" + currentTime + "_hutang";
            // Works because the spinner's adapter was built over listPenghutang, so the selected
            // position maps to the same person.
            String id_person = listPenghutang.get(spinnerPenghutang.getSelectedItemPosition()).getIdPerson();
            String judulHutang = etJudul.getText().toString();
            String keterangan = etKeterangan.getText().toString();
            String username = App.USER_DATA.getUsername();
            String jenisHutang = spinnerJenisHutang.getSelectedItem().toString().toLowerCase();
            String tanggalHutang = tvTanggalHutang.getText().toString();
            String tanggalPelunasan = tvTanggalPelunasan.getText().toString();

            // text values have their single quotes doubled so they stay inside the SQL literals
            App.app().dbLocalHelper.executeQuery("insert into " +
                    "tbl_hutang(id_hutang,id_person,judul_hutang,tgl_hutang,tgl_target_pelunasan,jenis_hutang,nominal_hutang, keterangan, username, tgl_input)" +
                    " VALUES ('" + escapeLiteral(id_hutang) + "','" + escapeLiteral(id_person) + "','" + escapeLiteral(judulHutang) + "','" + escapeLiteral(tanggalHutang) + "','" + escapeLiteral(tanggalPelunasan) + "'," +
                    "'" + escapeLiteral(jenisHutang) + "'," + nominalHutang + ",'" + escapeLiteral(keterangan) + "','" + escapeLiteral(username) + "'," +
                    "'" + currentTime + "')");

            // Reached only if the insert did not throw; the form is then cleared and the new
            // record is reported.
            Toast.makeText(context, "Berhasil menambahkan Hutang Baru", Toast.LENGTH_LONG).show();
            bersihkanData();

            //buat object baru
            HutangObjectHelper objectHelper = new HutangObjectHelper();
            objectHelper.setIdHutang(id_hutang);
            objectHelper.setIdPerson(id_person);
            objectHelper.setJudul(judulHutang);
            objectHelper.setJenisHutang(jenisHutang);
            objectHelper.setTanggalHutang(tanggalHutang);
            objectHelper.setTanggalPelunasan(tanggalPelunasan);
            objectHelper.setKeterangan(keterangan);
            objectHelper.setTanggalInput(currentTime);
            objectHelper.setNominal(nominalHutang);

            // The listener is optional; with none set, the record is only stored.
            if (listener != null) listener.onAddedHutang(objectHelper);

            dismiss();

        } catch (Exception ex) {
            ex.printStackTrace();
            // Any failure while reading the form or inserting lands here, and the dialog stays
            // open with its input.
            Toast.makeText(context, "Gagal menambahkan Penghutang baru", Toast.LENGTH_LONG).show();
        }

    }

    private static String escapeLiteral(String value) {
        // Doubles every single quote, so "it's" becomes "it''s" inside a quoted literal;
        // String.valueOf turns null into the text "null".
        return String.valueOf(value).replace("'", "''");
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        // The constructor already built the dialog, so this normally reuses it, keeping the
        // spinner choices and dates from the last time it was shown.
        if (dialog == null) initDialog();
        dialog.show();
    }

    /**
     * Called once per successful insert, with the record just saved.
     */
    public interface HutangListener {
        void onAddedHutang(HutangObjectHelper objectHutang);
    }
}

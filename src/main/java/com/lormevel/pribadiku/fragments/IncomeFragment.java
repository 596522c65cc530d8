/*
 * Runs the income entry screen. initViews wires the form, spinners, date picker and photo picker.
 * checkPemasukanField validates the input and asks for confirmation, then tambahkanPemasukan
 * writes one row to tbl_pemasukan and one to tbl_dompet under the same generated id, and
 * optionally stores an image under that id. The source spinner is filled from the current user's
 * custom categories and is reloaded when the category dialog reports a change. Confirming the
 * success dialog opens the detail screen, clears the form and calls BroadcastHelper.refreshAll.
 * The fragment's own "refresh_all" receiver reloads the account spinner and balance view, and
 * takeImageDialog holds the attached photo shared by the form, thumbnail and lifecycle methods.
 */
package com.lormevel.pribadiku.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.BroadcastHelper;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.CustomDialogHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.model.PemasukanData;
import com.lormevel.pribadiku.model.RekeningObjectHelper;
import com.lormevel.pribadiku.ui.FotoPreviewActivity;
import com.lormevel.pribadiku.ui.MainActivity;
import com.lormevel.pribadiku.ui.other.SaldoView;
import com.lormevel.pribadiku.ui.riwayat.RiwayatObjectHelper;
import com.lormevel.pribadiku.uihelper.CurrencyWatcher;
import com.lormevel.pribadiku.uihelper.DateTimePickerDialog;
import com.lormevel.pribadiku.uihelper.DialogHelper;
import com.lormevel.pribadiku.uihelper.SpinnerListRekening;
import com.lormevel.pribadiku.uihelper.TakeImage;
import com.lormevel.pribadiku.uihelper.TakeImageDialog;

import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Also acts as the account spinner's listener (onSpinnerLoadone) and as the single click handler
 * for the date field and the three buttons registered in initViews.
 */
public class IncomeFragment extends Fragment implements  SpinnerListRekening.RekeningListener, View.OnClickListener{
    private static final String TAG = "PemasukanActivity";

    private EditText etJudul, etJumlah, etKeterangan;
    private Spinner spinnerAsalPemasukan, jenisPemasukanSpinner;
    /**
     * getListRekening is indexed by this spinner's selected position when saving, so the list and
     * the spinner items must stay in the same order.
     */
    private SpinnerListRekening refreshSPinnerRekening;
    private SaldoView saldoView;
    /**
     * Bound list of the source spinner; filled only from customAsalPemasukan or a placeholder, and
     * cleared on every refresh.
     */
    private ArrayList<String> asalPemasukanList = new ArrayList<>();
    private ArrayList<String> customAsalPemasukan = new ArrayList<>();
    private DateTimePickerDialog dateTimePickerDialog;
    private CustomDialogHelper customDialogHelper;
    private ImageButton btnImage;
    private LinearLayout jenisRekeningView;
    /**
     * Built anew on each save and read again inside the success dialog callback; bersihkanKolom
     * sets it back to null.
     */
    private PemasukanData pemasukanData;
    private TakeImageDialog takeImageDialog;
    /**
     * Started in onCreateView and stopped in onDestroyView, so the receiver lives only as long as
     * the view.
     */
    private BroadcastHelper broadcastHelper = new BroadcastHelper();
    /**
     * Kept so showToast can cancel the previous message before showing a new one.
     */
    private Toast toast;
    private TextView tvTanggal;

    private void initSpinnerRekening(Spinner spinner) {
        // Passes this fragment as the RekeningListener, which is how onSpinnerLoadone gets called.
        refreshSPinnerRekening = new SpinnerListRekening(spinner, this);
    }

    private void initViews(View view) {
        // Without a context no adapter or dialog can be built, so setup is skipped and every view
        // field stays null.
        if(getContext()==null){
            return;
        }
        // The "asal_pemasukan" key matches the category filter used in refreshAsalPemasukan's
        // query, and the dialog's refresh callback reloads the source spinner.
        customDialogHelper = new CustomDialogHelper(getActivity(), "asal_pemasukan", new CustomDialogHelper.CustomDialogHelperListener() {
            @Override
            public void onRefreshData() {
                refreshAsalPemasukan();
            }
        });


        saldoView = new SaldoView(view);
        saldoView.refreshRekeningDompet();

        etJudul = view.findViewById(R.id.edittext_judul_pemasukkan);
        etJumlah = view.findViewById(R.id.edittext_jumlah_pemasukan);
        tvTanggal = view.findViewById(R.id.edittext_tanggal_pemasukan);
        tvTanggal.setOnClickListener(this);

        spinnerAsalPemasukan = view.findViewById(R.id.edittext_asal_pemasukan);
        view.findViewById(R.id.btn_add_category_pemasukan).setOnClickListener(this);
        btnImage = view.findViewById(R.id.btn_camera_pemasukan);
        btnImage.setOnClickListener(this);

        jenisPemasukanSpinner = view.findViewById(R.id.edittext_jenis_pemasukan);
        jenisRekeningView = view.findViewById(R.id.pilih_rekening_view_pemasukan);
        view.findViewById(R.id.btn_add_rekening_baru).setOnClickListener(this);
        etKeterangan = view.findViewById(R.id.edittext_keterangan);

        // Only title and notes get Helper.filter; the amount field is handled by the currency
        // watcher further down.
        InputFilter[] filters = {Helper.filter};
        etJudul.setFilters(filters);
        etKeterangan.setFilters(filters);

        // The yyyy-MM-dd text is stored as-is in tanggal_pemasukan, and bersihkanKolom restores
        // the same format.
        tvTanggal.setText(DateTimeHelper.getDateNowCustomString("yyyy-MM-dd"));


        // The listener below acts on positions 0 and 1, so the order of App.jenisPembayaran
        // decides which entry hides the account picker.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.list_item_checked, App.jenisPembayaran);
        jenisPemasukanSpinner.setAdapter(arrayAdapter);
        jenisPemasukanSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // the account picker is only shown for non-cash income
                switch (i) {
                    // Positions other than 0 and 1 leave the picker's visibility as it was.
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


        // Fills the source spinner before the account spinner is created, so a source is
        // selectable before any account data loads.
        refreshAsalPemasukan();

        initSpinnerRekening((Spinner) view.findViewById(R.id.edittext_rekening_pemasukan));

        spinnerAsalPemasukan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The watcher is wrapped rather than added directly, so it receives only afterTextChanged
        // and beforeTextChanged; onTextChanged is left empty.
        final CurrencyWatcher tw = new CurrencyWatcher(etJumlah);
        etJumlah.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                tw.afterTextChanged(s);
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                tw.beforeTextChanged(s, start, count, after);
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }
        });


        // The dialog gets this fragment so it can start the camera or gallery, and results come
        // back through onActivityResult. Each callback updates the thumbnail, falling back to the
        // camera icon when there is no bitmap or on failure, and returns true.
        takeImageDialog = new TakeImageDialog(this, new TakeImage.TakeImageListener() {
            @Override
            public boolean onCamera(File file, Bitmap bitmap) {
                Utils.LoggingError(TAG, "file : " + file.toString());
                if (bitmap != null) {
                    btnImage.setImageBitmap(bitmap);
                } else {
                    btnImage.setImageResource(android.R.drawable.ic_menu_camera);
                }
                return true;
            }

            @Override
            public boolean onFailed(String message) {
                btnImage.setImageResource(android.R.drawable.ic_menu_camera);
                return true;
            }

            @Override
            public boolean onGallery(File file, Bitmap bitmap) {
                if (bitmap != null) {
                    btnImage.setImageBitmap(bitmap);
                } else {
                    btnImage.setImageResource(android.R.drawable.ic_menu_camera);
                }
                return true;
            }
        });

    }


    /**
     * Reads the user's custom categories and rebuilds the spinner adapter. Example: rows "Gaji"
     * and "bonus" become ["bonus", "Gaji"] after the case-insensitive sort, and no rows gives a
     * single tidak_ada entry. If the query throws, the error is printed and the spinner is still
     * rebuilt from whatever was read.
     */
    private void refreshAsalPemasukan() {
        if(getContext()==null){
            return;
        }
        try {
            asalPemasukanList.clear();
            customAsalPemasukan.clear();

            // GROUP BY added_time keeps one row per added_time value, and order by id desc applies
            // before the local sort below.
            String query = "select * from tbl_custom_category where category ='asal_pemasukan' and username ='" + escapeSql(App.USER_DATA.getUsername()) + "' GROUP BY added_time order by id desc";
            ResultSet customCategory = App.app().dbLocalHelper.executeQuery(query);
            if (customCategory != null) {
                try {
                    while (customCategory.next()) {
                        Utils.LoggingError("customCategory", "name : " + customCategory.getString("name"));
                        customAsalPemasukan.add(customCategory.getString("name"));
                    }
                } finally {
                    // The finally block closes the result set even when reading a row throws.
                    customCategory.close();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        asalPemasukanList.addAll(customAsalPemasukan);

        // A placeholder keeps the spinner non-empty, so getSelectedItem in tambahkanPemasukan has
        // an item to read.
        if (asalPemasukanList.size() == 0) {
            asalPemasukanList.add(getString(R.string.tidak_ada));
        }

        Collections.sort(asalPemasukanList, String.CASE_INSENSITIVE_ORDER);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.list_item_checked, asalPemasukanList);
        arrayAdapter.notifyDataSetChanged();
        spinnerAsalPemasukan.setAdapter(arrayAdapter);
        spinnerAsalPemasukan.invalidate();
    }

    /**
     * Cancelling the old toast first stops rapid messages from queueing one behind another.
     */
    private void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getContext(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    // doubles single quotes so free text can be placed inside an SQL string literal
    private static String escapeSql(String value) {
        // Example: O'Neil becomes O''Neil, and null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * Builds the record from the form, inserts the income and wallet rows, saves any image, and
     * shows a success dialog whose confirmation finishes the flow. Any exception lands in the
     * catch at the end and shows the failure toast.
     */
    private void tambahkanPemasukan() {
        try {
            String judulPemasukan = etJudul.getText().toString();
            String asalPemasukan = spinnerAsalPemasukan.getSelectedItem().toString();

            // A blank title falls back to the source, so a blank title with source "Gaji" is saved
            // as "Gaji".
            if (judulPemasukan.length() == 0) {
                judulPemasukan = asalPemasukan;
            }

            pemasukanData = new PemasukanData();
            pemasukanData.setJudul(judulPemasukan);
            // The field holds rupiah-formatted text from CurrencyWatcher, so it is converted back
            // to a number before it is stored.
            pemasukanData.setJumlah(CurrencyHelper.convertRupiahToNumber(etJumlah.getText().toString()));
            // The current time in millis serves as both tgl_input and the suffix of the generated
            // id.
            pemasukanData.setTanggal_input(Calendar.getInstance().getTimeInMillis());
            pemasukanData.setTanggal_pemasukan(tvTanggal.getText().toString());
            pemasukanData.setAsal_pemasukan(asalPemasukan);
            pemasukanData.setJenis_pemasukan(jenisPemasukanSpinner.getSelectedItem().toString());
            pemasukanData.setKeterangan(etKeterangan.getText().toString());
            String TujuanDompet;
            // A "tunai" type stores "tunai" as both wallet status and account id; any other type
            // stores status "saldo" and the id of the selected account.
            if (pemasukanData.getJenis_pemasukan().toLowerCase().equalsIgnoreCase("tunai")) {
                TujuanDompet = "tunai";
                pemasukanData.setId_rekening("tunai");
            } else {
                TujuanDompet = "saldo";
                // With no account selected the position is -1 and get throws, which the outer
                // catch reports as a failed save.
                RekeningObjectHelper rekeningObjectHelper = (RekeningObjectHelper) refreshSPinnerRekening.getListRekening().get(refreshSPinnerRekening.getJenisRekeningSpinner().getSelectedItemPosition());
                pemasukanData.setId_rekening(rekeningObjectHelper.getIdRekening());
            }


            // Example: user "user1" at millis 1234567890123 gives "user1_pemasukan_1234567890123",
            // the key shared by the income row, the wallet row and the image.
            String idPemasukan = App.USER_DATA.getUsername() + "_pemasukan_" + pemasukanData.getTanggal_input();

            // Source and type are stored lowercased, while pemasukanData keeps the original case
            // that the detail view receives.
            String query = "INSERT INTO tbl_pemasukan (id_pemasukan,judul_pemasukan, tanggal_pemasukan,asal_pemasukan,jenis_pemasukan,jumlah_pemasukan,keterangan,tgl_input,username,id_rekening)" +
                    "VALUES ('" + escapeSql(idPemasukan) + "','" + escapeSql(judulPemasukan) + "','" + escapeSql(pemasukanData.getTanggal_pemasukan()) + "','" + escapeSql(asalPemasukan.toLowerCase()) + "','" + escapeSql(pemasukanData.getJenis_pemasukan().toLowerCase()) + "'," + pemasukanData.getJumlah() + ",'" + escapeSql(pemasukanData.getKeterangan()) + "','" + pemasukanData.getTanggal_input() + "','" + escapeSql(App.USER_DATA.getUsername()) + "','" + escapeSql(pemasukanData.getId_rekening()) + "')";
            Log.d(TAG, "insert pemasukan : " + query);


            // id_dompet reuses the income id, asal_dompet is fixed to 'pemasukan', status carries
            // TujuanDompet, and tujuan_dompet holds the account id.
            String dompetQuery = "INSERT INTO tbl_dompet(id_dompet, tanggal_dompet, jumlah_dompet,status,tgl_input,asal_dompet,username,keterangan,tujuan_dompet) VALUES ('" + escapeSql(idPemasukan) + "','" + escapeSql(pemasukanData.getTanggal_pemasukan()) + "'," + pemasukanData.getJumlah() + ",'" + TujuanDompet + "','" + pemasukanData.getTanggal_input() + "','pemasukan','" + escapeSql(App.USER_DATA.getUsername()) + "','" + escapeSql(pemasukanData.getKeterangan()) + "','" + escapeSql(pemasukanData.getId_rekening()) + "')";


            // The two inserts run as separate calls, so if the second throws the income row is
            // already written and the failure toast is shown.
            App.app().dbLocalHelper.executeQuery(query);
            App.app().dbLocalHelper.executeQuery(dompetQuery);

            // An image row is written only when a bitmap was captured or picked, keyed by the same
            // id.
            if (takeImageDialog.getImageBitmap() != null) {
                takeImageDialog.insertImageToDB(App.app().dbLocalHelper, idPemasukan);
            }


            // The follow-up steps run only when the user confirms this dialog; until then the form
            // keeps its values.
            new DialogHelper.InfoDialog(getContext(), new DialogHelper.DialogListener() {
                @Override
                public void onPositiveListener() {
                        // The dialog can outlive the fragment, so a detached fragment skips the
                        // follow-up work that needs resources and a context.
                        if(getContext()==null){
                            return;
                        }
                        showToast("Pemasukan Tersimpan");
                        MainActivity.main().admobHelper.initializeAdFullscreen(getString(R.string.pemasukan_full_ads));
                        RiwayatObjectHelper riwayatObjectHelper = new RiwayatObjectHelper();
                        riwayatObjectHelper.setId(idPemasukan);
                        riwayatObjectHelper.setCategory("pemasukan");
                        riwayatObjectHelper.setJudul(pemasukanData.getJudul());
                        riwayatObjectHelper.setTanggal(pemasukanData.getTanggal_pemasukan());
                        riwayatObjectHelper.setAsalKeperluan(pemasukanData.getAsal_pemasukan());
                        riwayatObjectHelper.setNominal(String.valueOf(pemasukanData.getJumlah()));
                        riwayatObjectHelper.setJenis(pemasukanData.getJenis_pemasukan());
                        riwayatObjectHelper.setIdRekening(pemasukanData.getId_rekening());
                        riwayatObjectHelper.setKeterangan(pemasukanData.getKeterangan());
                        riwayatObjectHelper.setTanggalInput(pemasukanData.getTanggal_input());
                        // The file name and path are read here, before bersihkanKolom below resets
                        // the file name.
                        riwayatObjectHelper.setImageFileName(takeImageDialog.getFileName());
                        riwayatObjectHelper.setImageFullPath(takeImageDialog.getSavedFile().toString());
                        DetailsFragment.start(riwayatObjectHelper);

                        saldoView.refreshRekeningDompet();
                        // Passing true keeps the stored image and suppresses the "cleared" toast.
                        bersihkanKolom(true);

                        BroadcastHelper.refreshAll(getContext());

                    }

            }).setTitle(getString(R.string.sukses)).setCancelable(true).show(getString(R.string.tambah_pemasukan_sukses_message) + CurrencyHelper.convertToRupiah(String.valueOf(pemasukanData.getJumlah())) + " dari " + asalPemasukan);

        } catch (Exception e) {
            // Failures in parsing, selection or database calls all end here, and rows written
            // before the failure are not removed.
            e.printStackTrace();
            showToast(getString(R.string.gagal_simpan_pemasukan_message));
        }
    }

    /**
     * Resets every field to its initial state. result true follows a successful save and keeps the
     * image data; false is a manual clear that also resets the image and shows a toast. Both paths
     * reset the file name and drop pemasukanData.
     */
    public void bersihkanKolom(boolean result) {
        etJudul.setText("");
        etJudul.setError(null);
        etJumlah.setText("");
        etJumlah.setError(null);
        tvTanggal.setText(DateTimeHelper.getDateNowCustomString("yyyy-MM-dd"));
        tvTanggal.setError(null);
        spinnerAsalPemasukan.setSelection(0);
        etKeterangan.setText("");
        jenisPemasukanSpinner.setSelection(0);
        btnImage.setImageResource(android.R.drawable.ic_menu_camera);
        if (!result) {
            takeImageDialog.reset();
            showToast("Semua kolom dibersihkan");
        }
        takeImageDialog.resetFileName();
        pemasukanData = null;

    }

    /**
     * Checks amount, date and type in that order and reports only the first problem. The title may
     * be empty because tambahkanPemasukan falls back to the source. Only after all checks pass
     * does the confirmation dialog call tambahkanPemasukan.
     */
    public void checkPemasukanField() {
        if (etJumlah.getText().toString().length() == 0) {
            etJumlah.setError(getString(R.string.tidak_boleh_kosong));
            etJumlah.requestFocus();
            showToast("Jumlah Pemasukan " + getString(R.string.tidak_boleh_kosong));
            return;
        } else if (tvTanggal.getText().toString().length() == 0) {
            tvTanggal.setError(getString(R.string.tidak_boleh_kosong));
            tvTanggal.requestFocus();
            showToast("Tanggal " + getString(R.string.tidak_boleh_kosong));
            return;
        } else if (jenisPemasukanSpinner.getSelectedItem().toString().equalsIgnoreCase("")) {
            jenisPemasukanSpinner.requestFocus();
            showToast("Jenis Pemasukan " + getString(R.string.tidak_boleh_kosong));
            return;
        }

        // The confirmation text formats the raw field text through convertToRupiah, so it shows
        // the amount as typed.
        new DialogHelper.ConfirmationDialog(getContext(), new DialogHelper.DialogListener() {
            @Override
            public void onPositiveListener() {
                tambahkanPemasukan();
            }
        }).show("Tambah Pemasukan", "Apakah Anda yakin akan menambahkan pemasukan sebesar " + CurrencyHelper.convertToRupiah(etJumlah.getText().toString()) + "?", "Batal", "OK");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so takeImageDialog can handle camera and gallery results and call the listener
        // set in initViews.
        takeImageDialog.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.edittext_tanggal_pemasukan:
                // The picker is created lazily on the first tap and reused afterwards; a confirmed
                // date replaces the field text.
                if (dateTimePickerDialog == null) {
                    dateTimePickerDialog = new DateTimePickerDialog(getContext());
                    dateTimePickerDialog.setDateListener(new DateTimePickerDialog.DatePickerListener() {
                        @Override
                        public void onDateConfirmed(Calendar calendar, int year, int month, int day, String dateString) {
                            tvTanggal.setText(dateString);
                        }
                    });
                }
                dateTimePickerDialog.showDatePicker();
                break;
            case R.id.btn_add_rekening_baru:
                MainActivity.main().addFragment(new RekeningFragment());
                break;
            case R.id.btn_add_category_pemasukan:
                customDialogHelper.showCustomDialog();
                break;
            case R.id.btn_camera_pemasukan:
                // Once an image exists, tapping the button opens a preview of the saved file
                // instead of offering a new capture.
                if (takeImageDialog.getImageBitmap() != null) {
                    Intent intent = new Intent(getContext(), FotoPreviewActivity.class);
                    intent.putExtra("foto_intent", 1);
                    intent.putExtra("foto_name", takeImageDialog.getSavedFile().toString());
                    startActivity(intent);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), 5);
                    builder.setTitle(R.string.tambahkan_foto);
                    String[] list = {getString(R.string.dari_camera), getString(R.string.dari_galeri), getString(R.string.batalkan)};
                    builder.setItems(list, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int option) {
                            // Option indexes follow the order of list: camera, gallery, cancel.
                            switch (option) {
                                case 0:
                                    takeImageDialog.opnCamera("pemasukan");
                                    break;
                                case 1:
                                    takeImageDialog.openGallery("pemasukan");
                                    break;
                                case 2:
                                    dialogInterface.dismiss();
                                    break;
                            }
                        }
                    });
                    builder.show();
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.pemasukan_view, container, false);
        if(getActivity()!=null) {
            // Keeps the keyboard hidden when the screen opens.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        // Runs before the receiver is set up, so refreshSPinnerRekening and saldoView exist when a
        // refresh arrives.
        initViews(view);


        broadcastHelper.startReceiver(getContext(), new String[]{"refresh_all"});
        broadcastHelper.setOnRefreshAll(new BroadcastHelper.OnRefreshAll() {
            @Override
            public void onRefreshAll() {
                refreshSPinnerRekening.loadSpinnerData(IncomeFragment.this);
                saldoView.refreshRekeningDompet();
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(getContext()==null){
            return;
        }
        // An image that is still attached when the view goes away is discarded.
        if(takeImageDialog.getImageBitmap() !=null){
            takeImageDialog.reset();
        }
        broadcastHelper.stopReceiver(getContext());

    }

    @Override
    public void onResume() {
        super.onResume();
        if(getContext()==null){
            return;
        }
        // If the saved image file is gone from disk, the image state and thumbnail are reset. Any
        // exception from these calls is printed and ignored.
        try {
            Utils.LoggingError(TAG, "getSavedFile : " + takeImageDialog.getSavedFile().toString());
            if (!takeImageDialog.getSavedFile().exists()) {
                takeImageDialog.resetFileName();
                takeImageDialog.reset();
                btnImage.setImageResource(android.R.drawable.ic_menu_camera);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSpinnerLoadone() {
        // Refreshes the balances each time the account spinner finishes loading.
        saldoView.refreshRekeningDompet();
    }


}

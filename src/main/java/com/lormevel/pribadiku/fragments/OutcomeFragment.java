/*
 * Records one expense entry from a form and stores it in the local database. onCreateView inflates
 * the layout and initViews wires every widget, loading saved custom categories into the category
 * spinner and filling balances through refreshRekeningDompet. The totalDompet and totalRekening
 * fields cache the wallet and account balances so that checkPengeluaranField can validate the
 * amount before asking for confirmation. On confirmation, tambahkanPengeluaran inserts the row,
 * stores any attached photo under the same id, and after the success dialog opens the entry's
 * details, refreshes balances, clears the form and broadcasts "refresh_all". The fragment's own
 * "refresh_all" receiver reloads the account spinner and the balances.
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
import com.lormevel.pribadiku.model.PengeluaranData;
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
 * Acts as the click handler for the date field and the three buttons, and as the listener that
 * SpinnerListRekening calls once its account list is loaded.
 */
public class OutcomeFragment extends Fragment implements SpinnerListRekening.RekeningListener, View.OnClickListener {
    /**
     * Balance of the selected account, compared against the amount when payment position 1 is
     * chosen. refreshRekeningDompet sets it, and tambahkanPengeluaran also overwrites it with the
     * chosen account's getJumlahSaldo.
     */
    private long totalRekening = 0;
    /**
     * Cash wallet total from Helper.getJmlDompet, compared against the amount when payment
     * position 0 is chosen.
     */
    private long totalDompet = 0;
    /**
     * Built on the first tap of the date field and reused on later taps.
     */
    private DateTimePickerDialog dateTimePickerDialog;
    private CustomDialogHelper customDialogHelper;
    private static final String TAG_PENGELUARAN = "PengeluaranActivity";
    private EditText judulPengeluaranEdittext, jmlPengeluaranEdittext,keteranganEdittext;
    private TextView tanggalPickerText;
    private Spinner keperluanSpinner, jenisPembayaranSpinner;
    /**
     * Rebuilt on every save and read again inside the success dialog callback. bersihkanKolom sets
     * it back to null.
     */
    private PengeluaranData pengeluaranData;
    /**
     * Kept so showToast can cancel the previous toast before showing a new one.
     */
    private Toast toast;
    private SaldoView saldoView;
    private ArrayAdapter<String> adapterKeperluan;
    /**
     * Backing list of the category spinner adapter. Both lists are cleared on each reload, so
     * entries never pile up.
     */
    private ArrayList<String> keperluanList= new ArrayList<>();
    private ArrayList<String> customKeperluanList = new ArrayList<>();

    private LinearLayout jenisRekeningView;
    private ImageButton btnImage;
    private SpinnerListRekening refreshSPinnerRekening;
    private TakeImageDialog takeImageDialog;
    private BroadcastHelper broadcastHelper;

    /**
     * Creates the broadcast helper here so it already exists when onCreateView starts its
     * receiver.
     */
    public OutcomeFragment(){
        broadcastHelper = new BroadcastHelper();
    }

    // Doubles single quotes so text values can be embedded in SQL string literals
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private void initViews(View view) {
        if(getContext() == null){
            return;
        }

        // The "keperluan_pengeluaran" key matches the category value that
        // refreshKeperluanPengeluaran queries, so a category added through this dialog shows up
        // after onRefreshData reloads the spinner.
        customDialogHelper = new CustomDialogHelper(getActivity(),
                "keperluan_pengeluaran", new CustomDialogHelper.CustomDialogHelperListener() {
            @Override
            public void onRefreshData() {
                refreshKeperluanPengeluaran();
            }
        });


        saldoView = new SaldoView(view);

        judulPengeluaranEdittext = view.findViewById(R.id.judul_pengeluaran_edittext);
        keperluanSpinner = view.findViewById(R.id.keperluan_pengeluaran_edittext);
        jmlPengeluaranEdittext = view.findViewById(R.id.jumlah_pengeluaran_edittext);
        tanggalPickerText = view.findViewById(R.id.tanggal_pengeluaran_edittext);

        tanggalPickerText.setOnClickListener(this);
        jenisPembayaranSpinner = view.findViewById(R.id.jenis_pembayaran_edittext);
        view.findViewById(R.id.btn_add_keperluan_pengeluaran).setOnClickListener(this);
        btnImage = view.findViewById(R.id.btn_camera_pengeluaran);
        btnImage.setOnClickListener(this);

        keteranganEdittext = view.findViewById(R.id.keterangan_pengeluaran_edittext);

        jenisRekeningView = view.findViewById(R.id.pilih_rekening_view_pengeluaran);
        Spinner refreshSpinnerRekening = view.findViewById(R.id.edittext_rekening_pengeluaran);
        view.findViewById(R.id.btn_add_rekening_baru_pengeluaran).setOnClickListener(this);
        // Passes this fragment as RekeningListener, so the helper can call onSpinnerLoadone when
        // its data is ready.
        refreshSPinnerRekening = new SpinnerListRekening(refreshSpinnerRekening, this);

        // Choosing another account only recomputes the cached totals. It passes false, so
        // SaldoView is not redrawn.
        refreshSPinnerRekening.getJenisRekeningSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refreshRekeningDompet(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The amount field's TextWatcher forwards only beforeTextChanged and afterTextChanged to
        // this watcher, which formats the typed amount.
        final CurrencyWatcher currencyWatcher = new CurrencyWatcher(jmlPengeluaranEdittext);

        refreshKeperluanPengeluaran();
        // Helper.filter is applied to the title and note fields only. The amount field relies on
        // the currency watcher instead.
        InputFilter[] inputfilter = {Helper.filter};
        judulPengeluaranEdittext.setFilters(inputfilter);
        keteranganEdittext.setFilters(inputfilter);
        // Defaults the date to today in yyyy-MM-dd. bersihkanKolom restores the same format.
        tanggalPickerText.setText(DateTimeHelper.getDateNowCustomString("yyyy-MM-dd"));


        keperluanSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Position 0 hides the account picker and position 1 shows it. Any other position leaves
        // the visibility as it was.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),R.layout.list_item_checked,App.jenisPembayaran);
        jenisPembayaranSpinner.setAdapter(adapter);
        jenisPembayaranSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position){
                    case 0:
                        jenisRekeningView.setVisibility(View.GONE);
                        break;
                    case 1:
                        jenisRekeningView.setVisibility(View.VISIBLE);
                        break;
                        default:
                            break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        jmlPengeluaranEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                currencyWatcher.beforeTextChanged(charSequence,i,i2,i3);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                currencyWatcher.afterTextChanged(editable);
            }
        });

        // Camera and gallery results show the returned bitmap on the button, or the camera icon
        // when the bitmap is null. A failure also restores the icon.
        takeImageDialog = new TakeImageDialog(this, new TakeImage.TakeImageListener() {
            @Override
            public boolean onCamera(@NonNull File imageFile, Bitmap bitmap) {
                if(bitmap != null){
                    btnImage.setImageBitmap(bitmap);
                }
                else{
                    btnImage.setImageResource(android.R.drawable.ic_menu_camera);
                }
                return true;
            }

            @Override
            public boolean onFailed(String msg) {
                btnImage.setImageResource(android.R.drawable.ic_menu_camera);
                return true;
            }

            @Override
            public boolean onGallery(@NonNull File imageFile, Bitmap bitmap) {
                if(bitmap != null){
                    btnImage.setImageBitmap(bitmap);
                }
                else{
                    btnImage.setImageResource(android.R.drawable.ic_menu_camera);
                }
                return true;
            }
        });
        // Passes true so the saldo view and both cached totals are filled when the form first
        // appears.
        refreshRekeningDompet(true);
    }

    /**
     * Rebuilds the category spinner from the current user's custom categories. The SQL orders rows
     * by id descending, but the list is then sorted case-insensitively, so the database order does
     * not survive. For example, "beli", "Akomodasi", "Zakat" become "Akomodasi", "beli", "Zakat".
     */
    private void refreshKeperluanPengeluaran() {
        if(getContext() == null){
            return;
        }
        try {

            keperluanList.clear();
            customKeperluanList.clear();

            // GROUP BY added_time keeps one row per distinct added_time value. The username is
            // escaped before being quoted into the query.
            ResultSet resultSet = App.app().dbLocalHelper.executeQuery("select * from tbl_custom_category where category ='keperluan_pengeluaran' and username ='"+ escapeSql(App.USER_DATA.getUsername()) + "' GROUP BY added_time order by id desc");
            if (resultSet != null) {
                while (resultSet.next()) {
                    Utils.LoggingError("customCategory", "name : " + resultSet.getString("name"));
                    customKeperluanList.add(resultSet.getString("name"));
                }
                resultSet.close();
            }
        } catch (Exception e) {
            // A query error is only printed. The spinner is still rebuilt from whatever rows were
            // read before the failure.
            e.printStackTrace();
        }

        keperluanList.addAll(customKeperluanList);

        // With no categories, the spinner holds a single placeholder string, so getSelectedItem
        // still returns an item when saving.
        if (keperluanList.size() == 0) {
            keperluanList.add(getString(R.string.tidak_ada));
        }
        Collections.sort(keperluanList, String.CASE_INSENSITIVE_ORDER);
        // A new adapter is created on each reload instead of updating the old one.
        adapterKeperluan = new ArrayAdapter<>(getContext(), R.layout.list_item_checked, keperluanList);
        adapterKeperluan.notifyDataSetChanged();
        keperluanSpinner.setAdapter(adapterKeperluan);
        keperluanSpinner.invalidate();
    }

    /**
     * Returns early until initViews has created the account spinner helper. When refreshSaldo is
     * false, only the cached totals change.
     */
    private void refreshRekeningDompet(boolean refreshSaldo) {
        if(refreshSPinnerRekening == null){
            return;
        }
        if(refreshSaldo) {
            saldoView.refreshRekeningDompet();
        }
        int selectedId = refreshSPinnerRekening.getJenisRekeningSpinner().getSelectedItemPosition();
        // A selected position of -1 (nothing selected) is clamped to 0 by Math.max, so the first
        // account's balance is used.
        totalRekening = Helper.getJumlahRekening(refreshSPinnerRekening.getListRekening().get(Math.max(selectedId, 0)).getIdRekening());
        totalDompet = Helper.getJmlDompet();


    }

    /**
     * Cancelling the previous toast first keeps repeated messages from queueing up behind each
     * other.
     */
    private void showToast(String msg){
        if(toast != null){
            toast.cancel();
        }
        toast = Toast.makeText(getContext(),msg,Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Collects the form into pengeluaranData, inserts the row and shows the success dialog. All
     * the follow-up work runs only in that dialog's positive callback.
     */
    private void tambahkanPengeluaran() {

        try {

            pengeluaranData = new PengeluaranData();
            // The selected category doubles as the title when the title field is empty. For
            // example, an empty title with category "makan" is saved with the title "makan".
            String keperluan = keperluanSpinner.getSelectedItem().toString();


            if(judulPengeluaranEdittext.getText().toString().length() == 0){
                pengeluaranData.setJudul_pengeluaran(keperluan);
            }
            else{
                pengeluaranData.setJudul_pengeluaran(judulPengeluaranEdittext.getText().toString());
            }
            pengeluaranData.setKeperluan(keperluan);
            pengeluaranData.setTanggal_pengeluaran(tanggalPickerText.getText().toString());
            pengeluaranData.setJenis_pembayaran(jenisPembayaranSpinner.getSelectedItem().toString().toLowerCase());
            pengeluaranData.setKeterangan(keteranganEdittext.getText().toString());

            // Parses the formatted rupiah text back into a number, the same way
            // checkPengeluaranField does.
            pengeluaranData.setJumlah_pengeluaran(CurrencyHelper.convertRupiahToNumber(jmlPengeluaranEdittext.getText().toString()));
            int selectedId = refreshSPinnerRekening.getJenisRekeningSpinner().getSelectedItemPosition();

            // Position 0 stores "tunai" as the account id. Position 1 stores the selected account,
            // with -1 mapped to index 0, and refreshes totalRekening from that account.
            if(jenisPembayaranSpinner.getSelectedItemPosition() == 0){
                jenisRekeningView.setVisibility(View.GONE);
                pengeluaranData.setId_rekening("tunai");
            }
            else if(jenisPembayaranSpinner.getSelectedItemPosition() == 1){
                jenisRekeningView.setVisibility(View.VISIBLE);
                pengeluaranData.setId_rekening(refreshSPinnerRekening.getListRekening().get(selectedId == -1 ? 0 : selectedId).getIdRekening());
                totalRekening = refreshSPinnerRekening.getListRekening().get(selectedId == -1 ? 0 : selectedId).getJumlahSaldo();
            }

            // One timestamp serves as both the id suffix and tgl_input_pengeluaran. For example,
            // user "u1" at millis 12345 gets the id "u1_pengeluaran_12345".
            long dateTimeMillis = Calendar.getInstance().getTimeInMillis();


            //add to database
            final String id = App.USER_DATA.getUsername()+"_pengeluaran_" +dateTimeMillis;
            // Reassigns the account id from the lowercased payment type name rather than from its
            // position. "transfer" picks the selected account (clamped to index 0), and any other
            // name gives "tunai".
            if(pengeluaranData.getJenis_pembayaran().equalsIgnoreCase("transfer")) {
                int selectedId2 = refreshSPinnerRekening.getJenisRekeningSpinner().getSelectedItemPosition();
                pengeluaranData.setId_rekening(((RekeningObjectHelper) refreshSPinnerRekening.getListRekening().get(Math.max(selectedId2, 0))).getIdRekening()

                );
            }
            else {
                pengeluaranData.setId_rekening("tunai");
            }
            // Text values are escaped and wrapped in quotes. The amount goes in as a bare number
            // and the millis as a quoted string. The category is stored lowercased, while
            // pengeluaranData keeps its original case for the history record.
            String queryPengeluaran = "INSERT INTO tbl_pengeluaran(" +
                    "id_pengeluaran," +
                    "judul_pengeluaran, " +
                    "tanggal_pengeluaran," +
                    "keperluan," +
                    "jumlah_pengeluaran," +
                    "jenis_pembayaran," +
                    "keterangan_pengeluaran," +
                    "tgl_input_pengeluaran," +
                    "username," +
                    "id_rekening)" +
                    "VALUES " +
                    "('"+ escapeSql(id)+"'," +
                    "'" + escapeSql(pengeluaranData.getJudul_pengeluaran())+"'," +
                    "'" + escapeSql(pengeluaranData.getTanggal_pengeluaran()) + "'," +
                    "'" +escapeSql(keperluan.toLowerCase()) + "'," +
                    "" + pengeluaranData.getJumlah_pengeluaran()+"," +
                    "'" + escapeSql(pengeluaranData.getJenis_pembayaran().toLowerCase())+"'," +
                    "'" +escapeSql(pengeluaranData.getKeterangan())+"'," +
                    "'" +dateTimeMillis+"'," +
                    "'" + escapeSql(App.USER_DATA.getUsername()) + "'," +
                    "'"+ escapeSql(pengeluaranData.getId_rekening())+"'" +
                    ")";

            Log.d(TAG_PENGELUARAN,"insert pengeluaran : " + queryPengeluaran);
            App.app().dbLocalHelper.executeQuery(queryPengeluaran);
            // A photo is stored only when a bitmap is held. It uses the same id, which links it to
            // the expense row.
            if(takeImageDialog.getImageBitmap() != null) {
                takeImageDialog.insertImageToDB(App.app().dbLocalHelper, id);
            }

            new DialogHelper.InfoDialog(getContext(),new DialogHelper.DialogListener(){
                @Override
                public void onPositiveListener() {
                    // Skips all follow-up work if the fragment is no longer attached by the time
                    // the dialog is confirmed.
                    if(getContext() == null){
                        return;
                    }
                    showToast("Pengeluaran Tersimpan");
                    MainActivity.main().admobHelper.initializeAdFullscreen(getString(R.string.pengeluaran_full_ads));


                    // Mirrors the saved row into a history object. The nominal is passed as a
                    // string, and the image name and path come from takeImageDialog.
                    RiwayatObjectHelper riwayatObjectHelper;
                    riwayatObjectHelper = new RiwayatObjectHelper();
                    riwayatObjectHelper.setId(id);
                    riwayatObjectHelper.setCategory("pengeluaran");
                    riwayatObjectHelper.setJudul(pengeluaranData.getJudul_pengeluaran());
                    riwayatObjectHelper.setTanggal(pengeluaranData.getTanggal_pengeluaran());
                    riwayatObjectHelper.setAsalKeperluan(pengeluaranData.getKeperluan());
                    riwayatObjectHelper.setNominal(String.valueOf(pengeluaranData.getJumlah_pengeluaran()));
                    riwayatObjectHelper.setJenis(pengeluaranData.getJenis_pembayaran());
                    riwayatObjectHelper.setIdRekening(pengeluaranData.getId_rekening());
                    riwayatObjectHelper.setKeterangan(pengeluaranData.getKeterangan());
                    riwayatObjectHelper.setTanggalInput(dateTimeMillis);
                    riwayatObjectHelper.setImageFileName(takeImageDialog.getFileName());
                    riwayatObjectHelper.setImageFullPath(takeImageDialog.getSavedFile().toString());
                    DetailsFragment.start(riwayatObjectHelper);
                    // Refreshes balances after the insert, so the cached totals used for the next
                    // validation include this expense.
                    refreshRekeningDompet(true);
                    // Must run after the history object is built, because it nulls pengeluaranData
                    // and resets the image state that the history object reads.
                    bersihkanKolom(true);

                    // This fragment's own receiver also listens for "refresh_all", so it reloads
                    // its account spinner as well.
                    BroadcastHelper.refreshAll(getContext());

                    Helper.berikanUlasan(getActivity());


                }
            }).setCancelable(true)
                    .setTitle(getString(R.string.sukses))
                    .show(getString(R.string.tambah_pengeluaran_sukses_message) + CurrencyHelper.convertToRupiah(String.valueOf(pengeluaranData.getJumlah_pengeluaran())) + " untuk " + keperluan);

        } catch (Exception e) {
            // Any exception while building or inserting the entry ends here with the failure
            // toast. Steps that finished before the exception stay done.
            e.printStackTrace();
            showToast(getString(R.string.gagal_simpan_pengeluaran_message));


        }

    }

    /**
     * Resets every field to its starting state. After a successful save (isSuccess true), no
     * toast is shown. Only a manual clear confirms with a toast. Both paths reset the image and
     * restore the camera icon and the file name.
     */
    public void bersihkanKolom(boolean isSuccess){
        judulPengeluaranEdittext.setText("");
        judulPengeluaranEdittext.setError(null);
        // Selects the first category, which after sorting is the alphabetically first one or the
        // placeholder.
        keperluanSpinner.setSelection(0);
        jmlPengeluaranEdittext.setText("");
        jmlPengeluaranEdittext.setError(null);
        tanggalPickerText.setText(DateTimeHelper.getDateNowCustomString("yyyy-MM-dd"));
        tanggalPickerText.setError(null);
        // Position 0 makes the payment listener hide the account picker again.
        jenisPembayaranSpinner.setSelection(0);
        keteranganEdittext.setText("");
        keteranganEdittext.setError(null);
        pengeluaranData = null;
        takeImageDialog.reset();
        if(!isSuccess) {
            showToast("Semua kolom dibersihkan");
        }
        btnImage.setImageResource(android.R.drawable.ic_menu_camera);
        takeImageDialog.resetFileName();
    }

    /**
     * Runs the checks in order and stops at the first one that fails: amount, date, then balance.
     * An empty or zero amount parses to 0 and marks the amount field. Balance checks use a strict
     * less-than against the cached totals. With totalDompet 30000, a cash amount of 50000 shows
     * the wallet warning, while an amount equal to the balance passes.
     */
    public void checkPengeluaranField() {
        final long jmlPengeluaran = CurrencyHelper.convertRupiahToNumber(jmlPengeluaranEdittext.getText().toString());



        if (jmlPengeluaran == 0) {
            jmlPengeluaranEdittext.setError(getString(R.string.tidak_boleh_kosong));
            jmlPengeluaranEdittext.requestFocus();
        }
        else if (tanggalPickerText.getText().toString().length() == 0) {
            tanggalPickerText.setError(getString(R.string.tidak_boleh_kosong));
            tanggalPickerText.requestFocus();
        }
        else if (jenisPembayaranSpinner.getSelectedItemPosition() == 0 && totalDompet < jmlPengeluaran) {
            Helper.showDialog(getContext(), "Perhatian!", "Pastikan Dompet anda mencukupi");
        }
        else if (jenisPembayaranSpinner.getSelectedItemPosition() == 1 && totalRekening < jmlPengeluaran) {
            Helper.showDialog(getContext(), "Perhatian!", "Pastikan Saldo Rekening anda mencukupi");
        }
        else {
            // The expense is saved only after the user confirms with OK.
            new DialogHelper.ConfirmationDialog(getContext(),new DialogHelper.DialogListener() {
                @Override
                public void onPositiveListener() {
                    tambahkanPengeluaran();
                }
            }).show("Tambah Pengeluaran", "Apakah Anda yakin akan menambahkan pengeluaran sebesar " + CurrencyHelper.convertToRupiah(String.valueOf(jmlPengeluaran)) + "?",
                    "Batal", "OK");
        }
    }


    /**
     * Forwards camera and gallery results to takeImageDialog, which calls the image listener set
     * up in initViews.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        takeImageDialog.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_add_keperluan_pengeluaran:
                customDialogHelper.showCustomDialog();
                break;
            case R.id.tanggal_pengeluaran_edittext:
                // Lazily creates the picker. The chosen date, already formatted, replaces the
                // field text.
                if(dateTimePickerDialog == null) {
                    dateTimePickerDialog = new DateTimePickerDialog(getContext());
                    dateTimePickerDialog.setDateListener(new DateTimePickerDialog.DatePickerListener() {
                        @Override
                        public void onDateConfirmed(Calendar calendar, int day, int month, int year, String format) {
                            tanggalPickerText.setText(format);
                        }
                    });
                }
                dateTimePickerDialog.showDatePicker();
                break;
            case R.id.btn_camera_pengeluaran:
                // When a photo is already held, tapping the button opens the preview instead of
                // the picker. The intent carries the saved file path.
                if(takeImageDialog.getImageBitmap() != null){
                    Intent intent = new Intent(getContext(), FotoPreviewActivity.class);
                    intent.putExtra("foto_intent",1);
                    intent.putExtra("foto_name",takeImageDialog.getSavedFile().toString());
                    startActivity(intent);
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(),AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle(R.string.tambahkan_foto);
                // Item indices 0, 1 and 2 map to camera, gallery and cancel in the switch below.
                builder.setItems(new String[]{getString(R.string.dari_camera), getString(R.string.dari_galeri), getString(R.string.batalkan)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        switch (i){
                            case 0:
                                takeImageDialog.opnCamera("pengeluaran");
                                break;
                            case 1:
                                takeImageDialog.openGallery("pengeluaran");
                                break;
                            case 2:
                                dialogInterface.dismiss();
                                break;
                        }
                    }
                });

                builder.show();
                break;
            case R.id.btn_add_rekening_baru_pengeluaran:
                // Opens the account screen so a new account can be added without leaving the flow.
                MainActivity.main().addFragment(new RekeningFragment());
                break;
                default:
                    break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.pengeluaran_view,container,false);
        if(getActivity()!=null) {
            // Keeps the soft keyboard hidden when the form opens.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        // Views are wired before the receiver starts, because the refresh callback uses the
        // account spinner helper.
        initViews(rootView);
        broadcastHelper.startReceiver(getContext(), new String[]{"refresh_all"});
        broadcastHelper.setOnRefreshAll(new BroadcastHelper.OnRefreshAll() {
            @Override
            public void onRefreshAll() {
                // Reloads the account list with this fragment as listener, then refreshes the
                // saldo view and cached totals.
                refreshSPinnerRekening.loadSpinnerData(OutcomeFragment.this);
                refreshRekeningDompet(true);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Clears any held photo and stops the receiver that onCreateView started.
        super.onDestroyView();
        if(getContext() == null){
            return;
        }
        if (takeImageDialog.getImageBitmap() != null) {
            takeImageDialog.reset();
        }
        broadcastHelper.stopReceiver(getContext());
    }

    @Override
    public void onResume() {
        // If the saved image file no longer exists on disk, the held image, its file name and the
        // button icon are all reset.
        super.onResume();
        if(getContext() == null){
            return;
        }
        if(!takeImageDialog.getSavedFile().exists()){
            takeImageDialog.resetFileName();
            takeImageDialog.reset();
            btnImage.setImageResource(android.R.drawable.ic_menu_camera);
        }
    }

    @Override
    public void onSpinnerLoadone() {
        refreshRekeningDompet(true);
    }


}

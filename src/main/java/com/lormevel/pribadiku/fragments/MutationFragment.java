/*
 * Lets the user move money between the cash wallet and bank accounts in three ways, chosen by the
 * position of the transaction-type spinner: account to cash (0), cash to account (1), or account
 * to account (2). initViews wires the widgets, and each spinner change calls
 * refreshRekeningDompet, which caches the balances in totalRekening and totalDompet. The add
 * button runs tambahkanDompet, which copies the form into fields, checks them against those cached
 * balances and asks for confirmation. Confirming runs simpanDompet, which inserts a tbl_dompet
 * row, opens the details screen and clears the form. A "refresh_all" broadcast reloads both
 * account spinners, whose load callback refreshes the balances again.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.ui.FotoPreviewActivity;
import com.lormevel.pribadiku.ui.MainActivity;
import com.lormevel.pribadiku.ui.riwayat.RiwayatObjectHelper;
import com.lormevel.pribadiku.uihelper.CurrencyWatcher;
import com.lormevel.pribadiku.uihelper.DateTimePickerDialog;
import com.lormevel.pribadiku.uihelper.DialogHelper;
import com.lormevel.pribadiku.uihelper.SpinnerListRekening;
import com.lormevel.pribadiku.uihelper.TakeImage;
import com.lormevel.pribadiku.uihelper.TakeImageDialog;

import java.io.File;
import java.util.Calendar;

public class MutationFragment extends Fragment implements SpinnerListRekening.RekeningListener, View.OnClickListener {
    private static final String TAG = "MutasiActivity";

    /**
     * Receiver helper started in onCreateView for "refresh_all" and stopped in onDestroyView, so
     * it listens only while the view exists.
     */
    private BroadcastHelper broadcastHelper = new BroadcastHelper();


    /**
     * Created the first time the date field is tapped, then reused for later taps.
     */
    private DateTimePickerDialog dateTimePickerDialog;

    public static final String ASAL_DOMPET_PEMASUKAN = "pemasukan";

    /**
     * Source account spinner and destination account spinner; the destination is visible only for
     * transaction type 2.
     */
    private SpinnerListRekening sPinnerRekening, sPinnerRekeningTujuan;


    private ImageView btnImage;


    private LinearLayout linearRekeningTujuan;

    /**
     * For types 0 and 1 the dompet views show the wallet; for type 2 they show the destination
     * account instead.
     */
    private TextView tvTotalRekening, tvTotalDompet, textRekeningTitle, textDompetTitle, tvKeteranganTransaksi, textTitle;

    /**
     * Cached balances filled only by refreshRekeningDompet and read by the checks in
     * tambahkanDompet, so the checks use the values from the most recent refresh.
     */
    private long totalRekening = 0;
    private long totalDompet = 0;
    /**
     * Amount parsed from the amount field by tambahkanDompet; it is set to 0 when the field is
     * empty.
     */
    private long dompet = 0;
    /**
     * Date and description are copied from the form by tambahkanDompet and read later by
     * simpanDompet and its dialog callback.
     */
    private String tgl_ambil = "";
    private String keterangan = "";

    private Spinner spinnerJenisTransaksi;


    private TakeImageDialog takeImageDialog;


    /**
     * Kept as a field because the success dialog's listener reads it after simpanDompet has
     * returned.
     */
    private String messageToast = "";

    /**
     * Status Dalam DB:
     * Tunai = asal dari saldo rekening
     * Saldo = asal dari dompet (dompet langsung ke rekening, atau hanya transfer antar rekening)
     *
     */

    private EditText edittextKeterangan, edittextDompet;
    private TextView tanggalTextPicker;

    /**
     * These three values are written to the status, tujuan_dompet and asal_dompet columns. For
     * example, type 1 stores status "saldo", source "tunai" and the chosen account id as the
     * destination. The defaults match type 0, except that the source stays "rekening_utama" until
     * a type is selected.
     */
    private String tunai_saldo = "";
    private String tujuan_dompet = "tunai";
    private String asalDompet = "rekening_utama";
    public MutationFragment() {
        // Required empty public constructor
    }



    /**
     * Resets the amount and description, and sets the date back to today in yyyy-MM-dd form. Only
     * a manual clear (noAlert false) also resets the captured image and shows a toast. The camera
     * icon and the image file name are reset in both cases.
     */
    private void bersihkanKolom(boolean noAlert) {
        edittextDompet.setText("");
        edittextDompet.setError(null);
        tanggalTextPicker.setText(DateTimeHelper.getDateNowCustomString("yyyy-MM-dd"));
        edittextKeterangan.setText("");
        if(!noAlert) {
            takeImageDialog.reset();
            Toast.makeText(getActivity(), "Semua kolom dibersihkan ", Toast.LENGTH_SHORT).show();
        }
        btnImage.setImageResource(android.R.drawable.ic_menu_camera);
        takeImageDialog.resetFileName();
    }

    private void initViews(View view) {

        // Without a context nothing is bound, so every view field stays null;
        // refreshRekeningDompet guards against this by checking sPinnerRekening.
        if (getContext() == null) {
            return;
        }

        textRekeningTitle = (TextView) view.findViewById(R.id.text_rekening_title);
        textDompetTitle = (TextView) view.findViewById(R.id.text_dompet_name);
        textTitle = (TextView) view.findViewById(R.id.dompet_title_text);

        tvTotalRekening = (TextView) view.findViewById(R.id.text_rekening_dompet);
        tvTotalDompet = (TextView) view.findViewById(R.id.text_dompet_dompet);

        linearRekeningTujuan = (LinearLayout) view.findViewById(R.id.view_layout_tujuan);


        spinnerJenisTransaksi = (Spinner) view.findViewById(R.id.spinner_jenis_transaksi_dompet);
        tvKeteranganTransaksi = (TextView) view.findViewById(R.id.textview_keterangan_transaksi);

        edittextDompet = (EditText) view.findViewById(R.id.edittext_dompet);
        btnImage = (ImageView) view.findViewById(R.id.btn_camera_dompet);
        tanggalTextPicker = view.findViewById(R.id.edittext_tanggal_ambil_dompet);
        tanggalTextPicker.setOnClickListener(this);
        edittextKeterangan = view.findViewById(R.id.edittext_keterangan_ambil_dompet);

        Spinner jenisRekeningSpinner = (Spinner) view.findViewById(R.id.spinner_rekening_dompet);
        Spinner jenisRekeningTujuanSpinner = (Spinner) view.findViewById(R.id.spinner_rekening_tujuan);
        view.findViewById(R.id.btn_add_rekening_baru_dompet).setOnClickListener(this);


        // The fragment is passed as the RekeningListener, so a finished list load calls
        // onSpinnerLoadone. The item listener refreshes the balances whenever the source account
        // changes.
        sPinnerRekening = new SpinnerListRekening(jenisRekeningSpinner, this);
        sPinnerRekening.getJenisRekeningSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                refreshRekeningDompet();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // A change of destination account also refreshes the balances, because type 2 shows the
        // destination's balance.
        sPinnerRekeningTujuan = new SpinnerListRekening(jenisRekeningTujuanSpinner, this);
        sPinnerRekeningTujuan.getJenisRekeningSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                refreshRekeningDompet();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Applies the shared Helper.filter as the only input filter on the description field.
        InputFilter[] filterGratisIklan = new InputFilter[1];
        filterGratisIklan[0] = Helper.filter;
        edittextKeterangan.setFilters(filterGratisIklan);



        tanggalTextPicker.setText(DateTimeHelper.getDateNowCustomString("yyyy-MM-dd"));

        // The three selection branches below treat the entries of App.jenisTransaksiDompet as
        // types 0, 1 and 2.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(), R.layout.list_item_checked, App.jenisTransaksiDompet);
        spinnerJenisTransaksi.setAdapter(dataAdapter);
        spinnerJenisTransaksi.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // A position of -1 means nothing is selected, and the branches map it to index 0;
                // this still needs the account list to hold at least one entry.
                int rekSPinnerPos = sPinnerRekening.getJenisRekeningSpinner().getSelectedItemPosition();

                // Account to cash: the chosen account is the source and the destination is the
                // literal "tunai".
                if(i == 0) {
                    linearRekeningTujuan.setVisibility(View.GONE);
                    tujuan_dompet = "tunai";
                    asalDompet = sPinnerRekening.getListRekening().get(rekSPinnerPos == -1? 0:rekSPinnerPos).getIdRekening();
                    textTitle.setText(R.string.tarik_tunai);
                    tunai_saldo = "tunai";
                    tvKeteranganTransaksi.setText(R.string.tarik_tunai_keterangan);

                } else if(i == 1) {
                    linearRekeningTujuan.setVisibility(View.GONE);
                    tujuan_dompet = sPinnerRekening.getListRekening().get(rekSPinnerPos == -1? 0:rekSPinnerPos).getIdRekening();
                    asalDompet = "tunai";
                    textTitle.setText(R.string.simpan_dompet_ke_rekening);
                    tunai_saldo = "saldo";
                    tvKeteranganTransaksi.setText(R.string.simpan_ke_rekening_keterangan);

                } else if(i == 2) {
                    int rekTuSpinnerPos = sPinnerRekeningTujuan.getJenisRekeningSpinner().getSelectedItemPosition();

                    linearRekeningTujuan.setVisibility(View.VISIBLE);
                    tujuan_dompet = sPinnerRekeningTujuan.getListRekening().get(rekTuSpinnerPos == -1? 0:rekTuSpinnerPos).getIdRekening();
                    asalDompet = sPinnerRekening.getListRekening().get(rekSPinnerPos == -1? 0:rekSPinnerPos).getIdRekening();
                    // Status and description are each assigned twice; only the later values take
                    // effect, so status becomes "saldo" and the transfer details text is shown.
                    tunai_saldo = "tunai";
                    tvKeteranganTransaksi.setText(R.string.tarik_tunai_keterangan);
                    textTitle.setText(R.string.transfer_antar_rekening);
                    tunai_saldo = "saldo";
                    tvKeteranganTransaksi.setText(R.string.transfer_antar_rekening_details);

                }
                // Runs after every type change, because the type decides whether the second total
                // shows the wallet or the destination account.
                refreshRekeningDompet();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // Only the before and after callbacks are passed on to the CurrencyWatcher built around
        // the same field; onTextChanged passes nothing on.
        CurrencyWatcher currencyWatcher = new CurrencyWatcher(edittextDompet);
        edittextDompet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                currencyWatcher.beforeTextChanged(charSequence, i,i1, i2);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                currencyWatcher.afterTextChanged(editable);
            }
        });

        // The camera and gallery results both show the returned bitmap as the button thumbnail, or
        // fall back to the camera icon when it is null; a failure also restores the icon.
        takeImageDialog = new TakeImageDialog(this, new TakeImage.TakeImageListener() {
            @Override
            public boolean onCamera(File bitmapFile, Bitmap bitmap) {
                if (bitmap != null) {
                    btnImage.setImageBitmap(bitmap);
                } else {
                    btnImage.setImageResource(android.R.drawable.ic_menu_camera);
                }
                return true;
            }

            @Override
            public boolean onGallery(File bitmapFile, Bitmap bitmap) {
                if (bitmap != null) {
                    btnImage.setImageBitmap(bitmap);
                } else {
                    btnImage.setImageResource(android.R.drawable.ic_menu_camera);
                }
                return true;
            }

            @Override
            public boolean onFailed(String exc) {
                btnImage.setImageResource(android.R.drawable.ic_menu_camera);
                return true;
            }
        });


        // The starting title matches the default type 0.
        textTitle.setText(R.string.tarik_tunai);

        btnImage.setOnClickListener(this);
        view.findViewById(R.id.btn_bersihkan_dompet).setOnClickListener(this);
        view.findViewById(R.id.btn_tambahkan_dompet).setOnClickListener(this);


    }


    /**
     * Recomputes both labels and totals for the current type, then writes them formatted as
     * rupiah. For example, with type 1, the account is the left total and Helper.getJmlDompet is
     * the right total; with type 2, the right total is the destination account's balance.
     */
    private void refreshRekeningDompet() {

        if(sPinnerRekening == null) {return;}

        int rekSPinnerPos = sPinnerRekening.getJenisRekeningSpinner().getSelectedItemPosition();

        if (spinnerJenisTransaksi.getSelectedItemPosition() < 2) {
            if(sPinnerRekening.getJenisRekeningSpinner().getSelectedItem() != null) {
                String rekeningTitle = sPinnerRekening.getJenisRekeningSpinner().getSelectedItem().toString()+" :";
                textRekeningTitle.setText(rekeningTitle);
            }
            textDompetTitle.setText(R.string.dompet_);
            // Maps -1 to the first account, so the balance lookup always uses an index of 0 or
            // more.
            if (rekSPinnerPos == -1) {
                rekSPinnerPos = 0;
            }
            totalRekening = Helper.getJumlahRekening(sPinnerRekening.getListRekening().get(Math.max(rekSPinnerPos,0)).getIdRekening());
            totalDompet =  Helper.getJmlDompet();

        } else {

            if(sPinnerRekeningTujuan.getJenisRekeningSpinner().getSelectedItem() != null) {
                String rekeningTitle = sPinnerRekeningTujuan.getJenisRekeningSpinner().getSelectedItem().toString()+" :";

                textDompetTitle.setText(rekeningTitle);
            }
            if(sPinnerRekening.getJenisRekeningSpinner().getSelectedItem() != null) {

                String rekeningTitle = sPinnerRekening.getJenisRekeningSpinner().getSelectedItem().toString()+" :";
                textRekeningTitle.setText(rekeningTitle);
            }



            // The destination position is clamped by Math.max below, rather than by an explicit
            // check like the one used for the source.
            int rekTuSpinerPos = sPinnerRekeningTujuan.getJenisRekeningSpinner().getSelectedItemPosition();

            if (rekSPinnerPos == -1) {
                rekSPinnerPos = 0;
            }


            totalRekening = Helper.getJumlahRekening( sPinnerRekening.getListRekening().get(Math.max(rekSPinnerPos,0)).getIdRekening());
            totalDompet = Helper.getJumlahRekening(sPinnerRekeningTujuan.getListRekening().get(Math.max(rekTuSpinerPos,0)).getIdRekening());
        }

        tvTotalRekening.setText(CurrencyHelper.convertToRupiah(String.valueOf((totalRekening))));
        tvTotalDompet.setText(CurrencyHelper.convertToRupiah(String.valueOf(totalDompet)));

    }

    /**
     * Sets the direction fields again from the current spinner positions just before saving, so a
     * selection change after confirmation is still reflected. The type 0 and 1 branches use the
     * raw selected position, without the -1 mapping.
     */
    private void simpanDompet() {

        try {

            String messageDialog = "";
            messageToast = "";


            int rekSPinnerPos = sPinnerRekening.getJenisRekeningSpinner().getSelectedItemPosition();
            // Jika dompet diambil dari bank/tarik tunai
            if (spinnerJenisTransaksi.getSelectedItemPosition() == 0) {
                messageDialog = "Anda mengambil Tunai dari Saldo Rekening Sebesar ";
                messageToast = "Tarik Tunai Berhasil";
                tunai_saldo = "tunai";
                tujuan_dompet = "tunai";
                asalDompet = sPinnerRekening.getListRekening().get(sPinnerRekening.getJenisRekeningSpinner().getSelectedItemPosition()).getIdRekening();

            }
            //Jika dompet disimpan di bank
            else if (spinnerJenisTransaksi.getSelectedItemPosition() == 1) {
                messageToast = "Simpan Tunai ke Rekening berhasil";
                tunai_saldo = "saldo";
                tujuan_dompet = sPinnerRekening.getListRekening().get(sPinnerRekening.getJenisRekeningSpinner().getSelectedItemPosition()).getIdRekening();
                messageDialog = "Anda telah menyimpan Saldo Rekening dari Dompet sebesar ";
            }
            //Jika transfer langsung ke rekening lain
            else if (spinnerJenisTransaksi.getSelectedItemPosition() == 2) {
                messageToast = "Simpan Tunai ke Rekening berhasil";
                tunai_saldo = "saldo";
                tujuan_dompet = sPinnerRekeningTujuan.getListRekening().get(sPinnerRekeningTujuan.getJenisRekeningSpinner().getSelectedItemPosition()).getIdRekening();
                asalDompet  = sPinnerRekening.getListRekening().get(rekSPinnerPos == -1? 0:rekSPinnerPos).getIdRekening();
                messageDialog = "Anda telah menyimpan Saldo Rekening dari Dompet sebesar ";

            }

            // The same timestamp builds the row id and fills tgl_input, so both match for one
            // save. An id looks like "u_dompet_1234" for username "u" and a time of 1234.
            long timeMillis = Calendar.getInstance().getTimeInMillis();
            String id_dompet = App.USER_DATA.getUsername() + "_dompet_" + timeMillis;
            // The values are joined into the SQL text. Only the username and the description have
            // single quotes doubled, so a description like Jum'at is stored as 'Jum''at'. The
            // amount is inserted without quotes as a number.
            String insertSQL = "INSERT INTO tbl_dompet (id_dompet, tanggal_dompet, jumlah_dompet,status,tgl_input,asal_dompet,username,keterangan,tujuan_dompet) VALUES " + "(" +
                    "'" + id_dompet + "'"
                    + "," + "'" + tgl_ambil + "'"
                    + "," + dompet
                    + "," + "'" + tunai_saldo + "'"
                    + "," + "'" + timeMillis + "'"
                    + "," + "'" + asalDompet + "'"
                    + "," + "'" + App.USER_DATA.getUsername().replace("'", "''") + "'"
                    // Tanda kutip pada keterangan di-escape agar tidak merusak query
                    + "," + "'" + this.keterangan.replace("'", "''") + "'"
                    + "," + "'" + tujuan_dompet + "'"
                    + ")";
            Utils.LoggingError(TAG, "insert dompet : " + insertSQL);
            App.app().dbLocalHelper.executeQuery(insertSQL);

            // The image row is stored under the new id_dompet, and only when a bitmap was
            // captured.
            if(takeImageDialog.getImageBitmap() != null) {
                takeImageDialog.insertImageToDB(App.app().dbLocalHelper, id_dompet);
            }


            // Copied into a final local so the anonymous dialog listener can use it.
            String finalMessageDialog = messageDialog;
            new DialogHelper.InfoDialog(getContext(), new DialogHelper.DialogListener() {
                @Override
                public void onPositiveListener() {

                    // The user may confirm after the fragment is detached; without a context the
                    // rest is skipped.
                    if(getContext() == null) {return;}

                    Toast.makeText(getContext(), messageToast, Toast.LENGTH_SHORT).show();
                    MainActivity.main().admobHelper.initializeAdFullscreen(getString(R.string.dompet_full_ads));

                    // Builds the history entry passed to DetailsFragment from the values captured
                    // for this save, including the image name and path.
                    RiwayatObjectHelper riwayatObjectHelper = new RiwayatObjectHelper();

                    riwayatObjectHelper.setId(id_dompet);
                    riwayatObjectHelper.setCategory("dompet");
                    riwayatObjectHelper.setJudul(tgl_ambil);
                    riwayatObjectHelper.setTanggal("Dompet " + tunai_saldo);
                    riwayatObjectHelper.setAsalKeperluan(asalDompet.replace("_", " "));
                    riwayatObjectHelper.setNominal(String.valueOf(dompet));
                    riwayatObjectHelper.setJenis(tunai_saldo);
                    riwayatObjectHelper.setKeterangan(keterangan);
                    riwayatObjectHelper.setTanggalInput(timeMillis);
                    riwayatObjectHelper.setImageFileName(takeImageDialog.getFileName());
                    riwayatObjectHelper.setImageFullPath(takeImageDialog.getSavedFile().toString());

                    DetailsFragment.start(riwayatObjectHelper);

                    edittextDompet.setText("");

                    // Clears the form without a toast. Because noAlert is true, the image is not
                    // reset here and only its file name is cleared.
                    bersihkanKolom(true);

                    // The broadcast also reaches this fragment's own receiver, which reloads both
                    // spinners and then refreshes the balances through onSpinnerLoadone.
                    BroadcastHelper.refreshAll(getContext());
                }
            }).setTitle(getString(R.string.sukses))
                    .setCancelable(true)
                    .show(finalMessageDialog + CurrencyHelper.convertToRupiah(String.valueOf(dompet)));


        } catch(Exception e) {
            // Any exception while building or running the insert ends here; the user sees a
            // failure toast and the form is left unchanged.
            e.printStackTrace();
            Toast.makeText(getContext(), getString(R.string.gagal_simpan_pemasukan_message), Toast.LENGTH_SHORT).show();
        }


    }

    /**
     * Reads the form into fields, then checks in this order: the amount is zero; type 1 asks for
     * more than the wallet holds; type 0 or type 2 asks for more than the source account holds;
     * type 2 uses the same source and destination. For example, a wallet total of 50000 with 75000
     * entered for type 1 is rejected. Only when all checks pass is a confirmation dialog shown.
     */
    private void tambahkanDompet() {


        if(edittextDompet.getText().toString().equalsIgnoreCase("")) {
            dompet = 0;

        } else {
            // Turns the formatted rupiah text from the currency watcher back into a plain number.
            dompet = CurrencyHelper.convertRupiahToNumber(edittextDompet.getText().toString());
        }
        tgl_ambil = tanggalTextPicker.getText().toString();
        keterangan = edittextKeterangan.getText().toString();

        String messageString = "";


        //Jumlah harus lebih besar dari 0
        if (dompet  == 0) {
            if(spinnerJenisTransaksi.getSelectedItemPosition() == 0) {
                Helper.showDialog(getContext(),"Gagal Ambil Saldo", "Tidak dapat mengambil Saldo Rekening Rp. 0");

            } else if(spinnerJenisTransaksi.getSelectedItemPosition() == 1) {
                Helper.showDialog(getContext(),"Gagal Simpan Saldo", "Tidak dapat menyimpan tunai ke Rekening Rp. 0");

            } else if(spinnerJenisTransaksi.getSelectedItemPosition() == 2) {
                Helper.showDialog(getContext(),"Gagal Transfer", "Tidak dapat mengirim sebesar Rp. 0");

            }

            return;


        }

        //Jumlah yang disimpan tidak boleh melebihi isi dompet
        else if (spinnerJenisTransaksi.getSelectedItemPosition() == 1
                && totalDompet < dompet) {
            Helper.showDialog(getContext(),"Gagal Simpan Saldo", "Pastikan dompet anda melebihi jumlah yang akan anda simpan");
            return;

        }  //Jumlah tarik tunai tidak boleh melebihi saldo rekening
        else if (spinnerJenisTransaksi.getSelectedItemPosition() == 0
                && totalRekening < dompet) {
            Helper.showDialog(getContext(),"Gagal Ambil Saldo","Pastikan anda mempunyai sisa Saldo Rekening yang cukup");

            return;

        } else if (spinnerJenisTransaksi.getSelectedItemPosition() == 2 && totalRekening < dompet) {
            Helper.showDialog(getContext(),"Gagal Transfer","Pastikan anda mempunyai sisa Saldo Rekening yang cukup");

            return;

        } else if (spinnerJenisTransaksi.getSelectedItemPosition() == 2 &&
                sPinnerRekening.getJenisRekeningSpinner().getSelectedItemPosition() ==
                sPinnerRekeningTujuan.getJenisRekeningSpinner().getSelectedItemPosition()) {
            Helper.showDialog(getContext(),"Gagal Transfer","Tidak dapat transfer dengan rekening yang sama");
            return;
        } else {
            if(spinnerJenisTransaksi.getSelectedItemPosition() == 0) {
                messageString = "Apakah Anda yakin akan mengambil Saldo Rekening ke Dompet sebesar ";
            } else if(spinnerJenisTransaksi.getSelectedItemPosition() == 1) {
                messageString = "Apakah Anda yakin akan menyimpan Dompet anda ke Rekening sebesar ";
            } else if(spinnerJenisTransaksi.getSelectedItemPosition() == 2) {

                int rekSPinnerPos = sPinnerRekening.getJenisRekeningSpinner().getSelectedItemPosition();
                int rekTuSpinerPos = sPinnerRekeningTujuan.getJenisRekeningSpinner().getSelectedItemPosition();

                // Takes the bank names from the clamped positions of both spinners and upper-cases
                // them for the question text.
                messageString = "Apakah Anda yakin akan Transfer " +
                        "Dari "+ sPinnerRekening.getListRekening().get(Math.max(rekSPinnerPos,0)).getNamaBank().toUpperCase()
                        + " ke " + sPinnerRekeningTujuan.getListRekening().get(Math.max(rekTuSpinerPos,0)).getNamaBank().toUpperCase()
                        + " sebesar ";
            }


            new DialogHelper.ConfirmationDialog(getContext(), new DialogHelper.DialogListener() {
                @Override
                public void onPositiveListener() {
                    simpanDompet();
                }
            }).show(App.jenisPembayaran[(spinnerJenisTransaksi.getSelectedItemPosition() > 2 ? spinnerJenisTransaksi.getSelectedItemPosition():1)],
                            messageString  + CurrencyHelper.convertToRupiah(String.valueOf((dompet))) + "?",
                            "Batal", "OK");
            return;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the image helper first, so a camera or gallery result reaches the
        // listener set in initViews.
        takeImageDialog.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The selected date is written as text to the field; tambahkanDompet later reads it
            // back as the stored date.
            case R.id.edittext_tanggal_ambil_dompet: {
                if (dateTimePickerDialog == null) {
                    dateTimePickerDialog = new DateTimePickerDialog(getContext());
                    dateTimePickerDialog.setDateListener(new DateTimePickerDialog.DatePickerListener() {
                        @Override
                        public void onDateConfirmed(Calendar calendar, int year, int month, int day, String dateSting) {
                            tanggalTextPicker.setText(dateSting);
                        }
                    });

                }
                dateTimePickerDialog.showDatePicker();
                break;
            }
            case R.id.btn_add_rekening_baru_dompet: {
                MainActivity.main().addFragment(new RekeningFragment());
                break;
            }
            case R.id.btn_camera_dompet: {
                // If a photo is already captured, tapping opens a full preview of the saved file;
                // otherwise it offers camera, gallery or cancel.
                if (takeImageDialog.getImageBitmap() != null) {
                    Intent toPreview = new Intent(getContext(), FotoPreviewActivity.class);
                    toPreview.putExtra("foto_intent", 1);
                    toPreview.putExtra("foto_name", takeImageDialog.getSavedFile().toString());
                    startActivity(toPreview);

                } else {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    alert.setTitle(R.string.tambahkan_foto);
                    alert.setItems(new String[]{getString(R.string.dari_camera), getString(R.string.dari_galeri), getString(R.string.batalkan)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            switch (i) {
                                case 0:
                                        // The current status value is passed to the image helper
                                        // together with the capture request.
                                        takeImageDialog.opnCamera(tunai_saldo);
                                    break;
                                case 1:
                                    takeImageDialog.openGallery(tunai_saldo);
                                    break;
                                case 2:
                                    dialogInterface.dismiss();
                                    break;
                            }
                        }
                    });
                    alert.show();
                }
                break;
            }
            case R.id.btn_bersihkan_dompet: {
                bersihkanKolom(false);
                break;
            }
            case R.id.btn_tambahkan_dompet: {
                tambahkanDompet();
                break;
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen first opens, then binds the views before
        // the receiver can call into the spinners.
        final View view = inflater.inflate(R.layout.mutasi_view, container, false);
        if(getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        initViews(view);


        broadcastHelper.startReceiver(getContext(),new String[] {
                "refresh_all"
        });

        // A refresh reloads both account lists; each finished load calls back onSpinnerLoadone.
        broadcastHelper.setOnRefreshAll(new BroadcastHelper.OnRefreshAll() {
            @Override
            public void onRefreshAll() {
                sPinnerRekening.loadSpinnerData(MutationFragment.this);
                sPinnerRekeningTujuan.loadSpinnerData(MutationFragment.this);
            }
        });

        return view;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without a context the receiver is not stopped; otherwise a captured bitmap is reset
        // before the receiver stops.
        if(getContext() == null) {return;}
         if(takeImageDialog.getImageBitmap() != null) {
            takeImageDialog.reset();
        }
         broadcastHelper.stopReceiver(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        if(getContext() == null) {return;}
        // If the saved image file no longer exists on return, the image state and thumbnail are
        // reset so the form does not point at a missing photo.
        if(!takeImageDialog.getSavedFile().exists()) {
            takeImageDialog.resetFileName();
            takeImageDialog.reset();
            btnImage.setImageResource(android.R.drawable.ic_menu_camera);
        }
    }

    @Override
    public void onSpinnerLoadone() {
        refreshRekeningDompet();
    }
}

/*
 * Shows one saved finance entry (income, expense or wallet movement) and lets the user view or
 * attach its photo, delete it, or open it for editing. The entry arrives as a serialized argument,
 * initViews unpacks it, and refreshRincian copies its fields into read-only labels and edit boxes.
 * Photo picks come back through onActivityResult into TakeImageDialog, whose listener calls
 * updatePhoto to replace the image row. A "refresh_all" broadcast, sent by this fragment and by
 * others, triggers updateRincian, which reloads the entry from the local database and redraws it.
 */
package com.lormevel.pribadiku.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.lormevel.pribadiku.helper.ScalingUtilities;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.ui.FotoPreviewActivity;
import com.lormevel.pribadiku.ui.MainActivity;
import com.lormevel.pribadiku.ui.riwayat.RiwayatObjectHelper;
import com.lormevel.pribadiku.uihelper.TakeImage;
import com.lormevel.pribadiku.uihelper.TakeImageDialog;

import java.io.File;
import java.sql.ResultSet;

/**
 * Implements View.OnClickListener so the photo button can use the fragment itself as its listener
 * in initViews.
 */
public class DetailsFragment extends Fragment implements View.OnClickListener {

    /**
     * Bundle key shared by start, which writes the entry, and initViews, which reads it back.
     */
    private static final String INTENT_RINCIAN = "data_riwayat";
    /**
     * The entry on screen; updateRincian and updatePhoto change this same object in place rather
     * than replacing it.
     */
    private RiwayatObjectHelper rincian;
    private TextView
            textTanggalInput,
            text_juduL_details,
            text_asal_keperluan_details,
            text_tanggal_details;


    private EditText
            edittextJudul,
            edittextAsal,
            edittextTanggal,
            edittextJumlah,
            edittextJenis,
            editKeterangan;

    private ImageButton btnImage;
    /**
     * Set only when the entry has an image path; onClick checks whether it exists to choose
     * between previewing and picking a photo.
     */
    private File fileImage;
    private TakeImageDialog takeImageDialog;
    /**
     * One receiver per fragment instance, started in onCreateView and stopped in onDestroyView.
     */
    private BroadcastHelper broadcastHelper = new BroadcastHelper();


    /**
     * Leaves at once if the fragment is detached, since the toasts and the back navigation need
     * both the context and the activity.
     */
    private void hapusRincian() {
        if (getActivity() == null || getContext() == null) return;
        boolean isDeleteOk = true;
        // The match uses contains and is case-sensitive, unlike the equalsIgnoreCase checks in
        // refreshRincian. If the category holds none of the three words, no query runs, isDeleteOk
        // stays true and the success path below still runs.
        if (rincian.getCategory().contains("pemasukan")) {
            String queryDeleteFromPemasukan = "delete from tbl_pemasukan where id_pemasukan = '" + rincian.getId() + "'";
            // An income entry's id is also removed from tbl_dompet. updateRincian hides wallet
            // rows whose asal_dompet is 'pemasukan', so such a row is reached here through the
            // income entry.
            String queryDeleteFromDompet = "delete from tbl_dompet where id_dompet = '" + rincian.getId() + "'";
            try {
                App.app().dbLocalHelper.executeQuery(queryDeleteFromPemasukan);
                // The two deletes run in sequence. If the first throws, the second is never
                // attempted.
                App.app().dbLocalHelper.executeQuery(queryDeleteFromDompet);
            } catch (Exception e) {
                e.printStackTrace();
                isDeleteOk = false;
            }
        } else if (rincian.getCategory().contains("pengeluaran")) {
            String query = "delete from tbl_pengeluaran where id_pengeluaran = '" + rincian.getId() + "'";
            try {
                App.app().dbLocalHelper.executeQuery(query);
            } catch (Exception e) {
                e.printStackTrace();
                isDeleteOk = false;
            }
        } else if (rincian.getCategory().contains("dompet")) {
            String queryDeleteFromDompet = "delete from tbl_dompet where id_dompet= '" + rincian.getId() + "'";
            // A wallet entry deletes the same id from both tables, in the reverse order to the
            // income case.
            String queryDeleteFromPemasukan = "delete from tbl_pemasukan where id_pemasukan= '" + rincian.getId() + "'";
            try {
                App.app().dbLocalHelper.executeQuery(queryDeleteFromDompet);
                App.app().dbLocalHelper.executeQuery(queryDeleteFromPemasukan);
            } catch (Exception e) {
                e.printStackTrace();
                isDeleteOk = false;
            }
        }
        if (isDeleteOk) {
            try {
                // Refresh goes out before popping back, so other screens drop the deleted entry.
                // If this step or the back navigation throws, the failure toast shows even though
                // the rows are already gone.
                BroadcastHelper.refreshAll(getContext());
                Toast.makeText(getContext(), "Data Rincian Terhapus", Toast.LENGTH_SHORT).show();
                getActivity().onBackPressed();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getContext(), "Gagal menghapus rincian ini", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), "Gagal menghapus rincian ini", Toast.LENGTH_SHORT).show();
        }
    }

    private void initViews(View view) {
        textTanggalInput = view.findViewById(R.id.text_input_tanggal_rincian);
        text_juduL_details = view.findViewById(R.id.text_juduL_rincian);
        text_asal_keperluan_details = view.findViewById(R.id.text_asal_keperluan_rincian);
        text_tanggal_details = view.findViewById(R.id.text_tanggal_rincian);
        edittextJudul = view.findViewById(R.id.edittext_judul_rincian);
        edittextAsal = view.findViewById(R.id.edit_asal_rincian);
        edittextTanggal = view.findViewById(R.id.edittext_tanggal_rincian);
        edittextJumlah = view.findViewById(R.id.edittext_jumlah_rincian);
        edittextJenis = view.findViewById(R.id.edittext_jenis_rincian);
        editKeterangan = view.findViewById(R.id.edittext_keterangan_rincian);
        btnImage = view.findViewById(R.id.btn_preview_details);

        // Without arguments, rincian stays null and refreshRincian draws nothing.
        if (getArguments() != null) {
            rincian = (RiwayatObjectHelper) getArguments().getSerializable(INTENT_RINCIAN);
        }

        // TakeImageDialog reports the result of a camera or gallery pick here. A non-null bitmap
        // is shown and saved through updatePhoto; a null bitmap or a failure puts back the gallery
        // placeholder.
        takeImageDialog = new TakeImageDialog(this, new TakeImage.TakeImageListener() {
            @Override
            public boolean onGallery(File file, Bitmap imageToUpload) {
                if (imageToUpload != null) {
                    btnImage.setImageBitmap(imageToUpload);
                    updatePhoto();
                } else {
                    btnImage.setImageResource(android.R.drawable.ic_menu_gallery);
                }

                return true;
            }

            @Override
            public boolean onCamera(File file, Bitmap imageToUpload) {
                if (imageToUpload != null) {
                    btnImage.setImageBitmap(imageToUpload);
                    updatePhoto();
                } else {
                    btnImage.setImageResource(android.R.drawable.ic_menu_gallery);
                }

                return true;
            }

            @Override
            public boolean onFailed(String mess) {
                btnImage.setImageResource(android.R.drawable.ic_menu_gallery);
                return true;
            }
        });

        btnImage.setOnClickListener(this);
    }

    /**
     * Pushes the current rincian fields into the views. It is safe to call repeatedly, but a field
     * it skips keeps whatever text it had before.
     */
    private void refreshRincian() {
        if (getActivity() == null) return;
        if (rincian != null) {
            String category = Helper.toTitle(rincian.getCategory());
            getActivity().setTitle("Rincian " + category);

            String pref = "Tanggal " + category;
            String pref1 = "Judul " + category;
            text_tanggal_details.setText(pref);
            text_juduL_details.setText(pref1);
            // Each category gets its own label for the origin or purpose field. Any other category
            // leaves the label from the layout in place.
            if (rincian.getCategory().equalsIgnoreCase("pemasukan")) {
                text_asal_keperluan_details.setText(R.string.asal_pemasukan);
            } else if (rincian.getCategory().equalsIgnoreCase("pengeluaran")) {
                text_asal_keperluan_details.setText(R.string.keperluan_pengeluaran);
            } else if (rincian.getCategory().equalsIgnoreCase("dompet")) {
                text_asal_keperluan_details.setText(R.string.keperluan);
            }
            // tanggalInput is a millisecond timestamp, shown with the weekday name, day, short
            // month, year and 24-hour time.
            CharSequence tgl = DateFormat.format("EEEE, dd MMM yyyy HH:mm", rincian.getTanggalInput());
            textTanggalInput.setText(tgl);
            edittextJudul.setText(Helper.toTitle(rincian.getJudul()));
            // The stored date is a "yyyy-MM-dd" string and is shown as "dd MMM yyyy".
            edittextTanggal.setText(DateTimeHelper.convertFormatDate(DateTimeHelper.convertStringToDate(rincian.getTanggal(), "yyyy-MM-dd"), "dd MMM yyyy"));

            if (!rincian.getCategory().equalsIgnoreCase("dompet")) {
                edittextAsal.setText(Helper.toTitle(rincian.getAsalKeperluan()));
            } else {
                // Wallet entries store a type instead of an origin: "tunai" is shown as Tarik
                // Tunai and "saldo" as Simpan ke Rekening. Any other type leaves the field
                // unchanged.
                if (rincian.getJenis().toLowerCase().equalsIgnoreCase("tunai")) {
                    edittextAsal.setText(Helper.toTitle("Tarik Tunai"));
                } else if (rincian.getJenis().toLowerCase().equalsIgnoreCase("saldo")) {
                    edittextAsal.setText(Helper.toTitle("Simpan ke Rekening"));
                }
            }

            edittextJumlah.setText(CurrencyHelper.convertToRupiah(rincian.getNominal()));
            edittextJenis.setText(Helper.toTitle(rincian.getJenis()));

            // An empty or null note is not written, so the box keeps its earlier text.
            if (rincian.getKeterangan() != null && rincian.getKeterangan().length() > 0) {
                editKeterangan.setText(rincian.getKeterangan());
            }

            if (rincian.getImageFullPath() != null) {
                fileImage = new File(rincian.getImageFullPath());
                Utils.LoggingError("DetailsActivity", "exist image : " + fileImage.exists());
                if (fileImage.exists()) {
                    // The image is decoded with a requested size of 300 by 300 rather than at full
                    // resolution.
                    Bitmap imageBitmap = ScalingUtilities.decodeSampledBitmapFromFile(rincian.getImageFullPath(), 300, 300);
                    if (imageBitmap != null) {
                        btnImage.setImageBitmap(imageBitmap);
                    } else {
                        btnImage.setImageResource(android.R.drawable.ic_menu_gallery);
                    }
                } else {
                    // When the stored path points to a missing file, the button is hidden and the
                    // image row is deleted. A later reload's LEFT JOIN then gives a null path and
                    // this branch is skipped.
                    btnImage.setImageResource(android.R.drawable.ic_menu_gallery);
                    btnImage.setVisibility(View.GONE);
                    try {
                        App.app().dbLocalHelper.executeQuery("delete from tbl_image where id_data ='" + rincian.getId() + "'");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }
    }

    /**
     * Entry point for other screens. It wraps the entry under INTENT_RINCIAN and hands the
     * fragment to the main activity, so MainActivity.main() must return a live activity.
     */
    public static void start(RiwayatObjectHelper rincian) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(INTENT_RINCIAN, rincian);
        DetailsFragment fragment = new DetailsFragment();
        fragment.setArguments(bundle);
        MainActivity.main().addFragment(fragment);
    }

    private void updatePhoto() {
        if (getContext() == null) return;
        try {
            // Removes any existing image row for this id before inserting the new one. If the
            // insert then throws, the old row is already gone.
            App.app().dbLocalHelper.executeQuery("delete from tbl_image where id_data ='" + rincian.getId() + "'");
            takeImageDialog.insertImageToDB(App.app().dbLocalHelper, rincian.getId());
            // The path comes from the dialog's saved file, so refreshRincian below rebuilds
            // fileImage from it and the button switches to preview mode.
            rincian.setImageFullPath(takeImageDialog.getSavedFile().getPath());
            Toast.makeText(getContext(), "Foto berhasil ditambahkan", Toast.LENGTH_SHORT).show();
            refreshRincian();
            // This broadcast also reaches this fragment's own receiver, which reloads the entry
            // through updateRincian.
            BroadcastHelper.refreshAll(getContext());
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), "Gagal menyimpan foto", Toast.LENGTH_SHORT).show();
            btnImage.setImageResource(android.R.drawable.ic_menu_gallery);
            refreshRincian();
        }
    }

    // Reloads the entry from whichever table holds its id
    private void updateRincian() {
        // The id alone does not say which table holds the entry, so one UNION of three selects,
        // each filtered by that id, returns the row from whichever table matches.
        ResultSet resultSet = null;
        try {
            String categoryPemasukan = "select " +
                    "a.id_pemasukan as id," +
                    "'pemasukan' as category, " +
                    "a.judul_pemasukan as judul, " +
                    "a.tanggal_pemasukan as tanggal, " +
                    "a.asal_pemasukan as asal_keperluan, " +
                    "a.jumlah_pemasukan as nominal, " +
                    "a.keterangan ," +
                    "a.tgl_input," +
                    "a.jenis_pemasukan as jenis, " +
                    " b.filename, b.full_path, a.id_rekening from tbl_pemasukan a " +
                    "LEFT JOIN tbl_image b ON a.id_pemasukan = b.id_data " +
                    "where a.id_pemasukan ='" + rincian.getId() + "'";

            String categoryPengeluaran = "select " +
                    "a.id_pengeluaran as id," +
                    "'pengeluaran' as category ," +
                    "a.judul_pengeluaran as judul, " +
                    " a.tanggal_pengeluaran as tanggal, " +
                    "a.keperluan as asal_keperluan, " +
                    "a.jumlah_pengeluaran as nominal , " +
                    "a.keterangan_pengeluaran as keterangan , " +
                    "a.tgl_input_pengeluaran as tgl_input," +
                    "a.jenis_pembayaran as jenis, " +
                    " b.filename, b.full_path, a.id_rekening from tbl_pengeluaran a " +
                    "LEFT JOIN tbl_image b ON a.id_pengeluaran = b.id_data " +
                    "where a.id_pengeluaran ='" + rincian.getId() + "'";

            // The first column here is not aliased as id. A UNION takes its column names from the
            // first select, and the id column is never read below. id_rekening is the literal
            // 'rekening' for wallet rows.
            String categoryDompet = "select " +
                    "a.id_dompet, " +
                    "'dompet' as category, " +
                    "('Dompet ' || status)  as judul," +
                    "a.tanggal_dompet as tanggal, " +
                    "replace(a.asal_dompet,'_',' ') as asal_keperluan, " +
                    "a.jumlah_dompet as nominal, " +
                    "a.keterangan , " +
                    "a.tgl_input , " +
                    "a.status as jenis, " +
                    " b.filename, b.full_path, 'rekening' as id_rekening from tbl_dompet a " +
                    "LEFT JOIN tbl_image b ON a.id_dompet = b.id_data " +
                    "where a.id_dompet ='" + rincian.getId() + "' and a.asal_dompet !='pemasukan'";

            resultSet = App.app().dbLocalHelper.executeQuery("select * from  (" + categoryPemasukan + " UNION "
                    + categoryPengeluaran + " UNION " + categoryDompet + ") as Tb ");
            if (resultSet != null) {
                // first() moves to the first row. If the id matched in more than one table, only
                // that row is used. With no match nothing changes and the old values stay on
                // screen.
                if (resultSet.first() && rincian != null) {
                    rincian.setCategory(resultSet.getString("category"));
                    rincian.setJudul(resultSet.getString("judul"));
                    rincian.setTanggal(resultSet.getString("tanggal"));
                    rincian.setAsalKeperluan(resultSet.getString("asal_keperluan"));
                    rincian.setNominal(resultSet.getString("nominal"));
                    rincian.setJenis(resultSet.getString("jenis"));
                    rincian.setIdRekening(resultSet.getString("id_rekening"));
                    rincian.setKeterangan(resultSet.getString("keterangan"));
                    // tgl_input is read as a long, matching the millisecond timestamp that
                    // refreshRincian formats.
                    rincian.setTanggalInput(resultSet.getLong("tgl_input"));
                    rincian.setImageFileName(resultSet.getString("filename"));
                    rincian.setImageFullPath(resultSet.getString("full_path"));
                    refreshRincian();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards camera and gallery results to the dialog, which then calls the listener built
        // in initViews.
        takeImageDialog.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_preview_details) {
            // Preview and picking are chosen by whether fileImage exists on disk, not by whether
            // the entry has a path.
            if (fileImage != null && fileImage.exists()) {
                Intent i = new Intent(getContext(), FotoPreviewActivity.class);
                i.putExtra("foto_intent", 1);
                i.putExtra("foto_name", fileImage.toString());
                startActivity(i);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setTitle(R.string.tambahkan_foto);
                // Item indices map to actions: 0 opens the camera, 1 the gallery and 2 closes the
                // dialog. The category is passed along to the picker.
                builder.setItems(new CharSequence[]{getString(R.string.dari_camera), getString(R.string.dari_galeri), getString(R.string.batalkan)}, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                takeImageDialog.opnCamera(rincian.getCategory());
                                break;
                            case 1:
                                takeImageDialog.openGallery(rincian.getCategory());
                                break;
                            case 2:
                                dialog.dismiss();
                                break;
                        }
                    }
                });
                builder.show();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.details_view, container, false);
        if (getActivity() != null) {
            // Keeps the keyboard hidden on entry, even though the screen contains EditText fields.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        // Must run before the receiver starts, because the refresh callback uses the views,
        // rincian and takeImageDialog set up in initViews.
        initViews(view);

        broadcastHelper.startReceiver(getContext(), new String[]{"refresh_all"});
        broadcastHelper.setOnRefreshAll(new BroadcastHelper.OnRefreshAll() {
            @Override
            public void onRefreshAll() {
                updateRincian();
                refreshRincian();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getContext() == null) return;
        // Pairs with startReceiver in onCreateView so the receiver does not outlive the view it
        // updates.
        broadcastHelper.stopReceiver(getContext());
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (getActivity() == null) return false;
        // Deletion runs only after the user confirms with OK; Batal just closes the dialog.
        if (item.getItemId() == R.id.action_delete_rincian) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), android.app.AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setTitle("Hapus Rincian");
            builder.setMessage("Apakah Anda yakin akan menghapus rincian ini?");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    hapusRincian();
                }
            });
            builder.setNegativeButton("Batal", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        } else if (item.getItemId() == R.id.action_edit_rincian) {
            if (rincian != null) {
                Bundle broadcastItem = new Bundle();
                // The edit screen receives the same object under the key "rincian", not
                // INTENT_RINCIAN.
                broadcastItem.putSerializable("rincian", rincian);
                EditFragment editFragment = new EditFragment();
                editFragment.setArguments(broadcastItem);
                MainActivity.main().addFragment(editFragment);
            }
        } else {
            // Any other item, such as the toolbar's up button, navigates back.
            getActivity().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() == null || getActivity() == null) return;
        // takeImageDialog is created in initViews, so this relies on onCreateView having run
        // first. When no saved file exists, the dialog state resets and the camera icon is shown
        // until refreshRincian below draws a stored image.
        if (!takeImageDialog.getSavedFile().exists()) {
            takeImageDialog.resetFileName();
            takeImageDialog.reset();
            btnImage.setImageResource(android.R.drawable.ic_menu_camera);
        }
        refreshRincian();
    }

    /**
     * Only hides the edit action, for categories other than pemasukan and pengeluaran such as
     * wallet entries. It never makes the action visible again.
     */
    public void refreshMenuAction(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.action_edit_rincian);
        if (!rincian.getCategory().equalsIgnoreCase("pemasukan") && !rincian.getCategory().equalsIgnoreCase("pengeluaran")) {
            menuItem.setVisible(false);
        }
    }
}

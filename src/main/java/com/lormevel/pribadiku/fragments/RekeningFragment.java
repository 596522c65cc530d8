/*
 * Shows the user's accounts as a grid of cards, with add, edit and delete done through dialogs and
 * direct SQL on a local database. refreshGridRekening rebuilds the shared list in a fixed order:
 * the two fixed entries ("tunai" and "rekening_utama"), then the user's rows from tbl_rekening,
 * then a "tambahkan" card that starts the add dialog. It also writes the summed balance into the
 * total view. The form dialog stores its EditTexts and input values in fields, and the insert,
 * update and delete paths read them from there. Each write is followed by a refresh of this grid
 * and a BroadcastHelper.refreshAll call.
 */
package com.lormevel.pribadiku.fragments;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.BroadcastHelper;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.model.RekeningObjectHelper;
import com.lormevel.pribadiku.uihelper.DialogHelper;

import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Holds the grid, the form dialog and the list shared by the adapter. The form fields are valid
 * only after showDialogTambahkan has run.
 */
public class RekeningFragment extends Fragment {

    /**
     * A new adapter is made on every refresh rather than reused.
     */
    private RekeningAdapter rekeningAdapter;
    /**
     * The latest form dialog. The success callbacks close it, so it must be the dialog that
     * started the save.
     */
    private DialogHelper.CustomDialog customDialog;
    /**
     * Backs the adapter by position. The "tambahkan" card is always the last element after a
     * refresh.
     */
    private ArrayList<RekeningObjectHelper> listDompetRekening = new ArrayList<>();
    private RecyclerView rvRekening;

    private EditText edittextNamaBank, edittextNoRekening, edittextNamaPemilik, edittextNoATM, edittextKeterangan;
    /**
     * Copied from the form on save and read later by the insert and update callbacks. This is why
     * they are fields and not locals.
     */
    private String namaBank, noRekening, namaPemilik, nomerATM, keterangan;

    private TextView textTotalAset;


    // escapes single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * Checks only the bank name, account number and owner name, in that order. The first empty one
     * gets focus and an error, and nothing else happens. ATM number and notes may be empty. The
     * "tambahkan" sentinel id selects insert. Any other id selects an update of that row. Both go
     * through a non-cancelable confirmation dialog.
     */
    private void clickSimpanRekening(RekeningObjectHelper helper) {
        // All five values are captured before the checks, so a later confirmation uses what was
        // typed at the moment of this click.
        namaBank = edittextNamaBank.getText().toString();
        noRekening = edittextNoRekening.getText().toString();
        namaPemilik = edittextNamaPemilik.getText().toString();
        nomerATM = edittextNoATM.getText().toString();
        keterangan = edittextKeterangan.getText().toString();

        if (namaBank.length() == 0) {
            edittextNamaBank.requestFocus();
            edittextNamaBank.setError("Tidak Boleh Kosong");
        } else if (noRekening.length() == 0) {
            edittextNoRekening.requestFocus();
            edittextNoRekening.setError("Tidak Boleh Kosong");
        } else if (namaPemilik.length() == 0) {
            edittextNamaPemilik.requestFocus();
            edittextNamaPemilik.setError("Tidak Boleh Kosong");
        } else if (helper.getIdRekening().equalsIgnoreCase("tambahkan")) {

            DialogHelper.ConfirmationDialog dialog = new DialogHelper.ConfirmationDialog(getContext(), new DialogHelper.DialogListener() {
                @Override
                public void onPositiveListener() {
                    insertRekeningBaru();
                }
            });
            dialog.setCancelable(false);
            dialog.show("Tambah Rekening?", "Apakah Anda yakin menambahkan Rekening Baru?", "Batal", "Tambahkan");

        } else {
            DialogHelper.ConfirmationDialog dialog = new DialogHelper.ConfirmationDialog(getContext(), new DialogHelper.DialogListener() {
                @Override
                public void onPositiveListener() {
                    updateRekening(helper);
                }
            });
            dialog.setCancelable(false);
            dialog.show("Update Rekening?", "Apakah Anda yakin mengubah data Rekening " + helper.getNamaBank() + "?", "Batal", "Simpan");

        }
    }


    /**
     * The total view must be found before refreshGridRekening runs, because that method writes to
     * it. The layout manager is set before the adapter is attached.
     */
    private void initViews(View view) {
        rvRekening = view.findViewById(R.id.gridViewRekening);
        rvRekening.setHasFixedSize(true);
        refreshGridLayoutManager();
        textTotalAset = view.findViewById(R.id.text_total_balance);
        refreshGridRekening();
    }


    /**
     * Builds an id from the username and the current millis, for example "rek_user1_123". The same
     * millis value is stored as time_added. The success callback closes the form, refreshes the
     * grid and broadcasts. Any exception shows its message in a dialog and leaves the form open.
     */
    private void insertRekeningBaru() {
        try {

            long timeNow = System.currentTimeMillis();

            String idRekening = "rek_" + App.USER_DATA.getUsername() + "_" + timeNow;

            String query = "insert into tbl_rekening (id_rekening,nama_bank,no_rekening,nama_pemilik,no_atm,keterangan_rekening,time_added,username) " +
                    "VALUES('" + escapeSql(idRekening) + "','" + escapeSql(namaBank) + "','" + escapeSql(noRekening) + "','" + escapeSql(namaPemilik) + "','" + escapeSql(nomerATM) + "','" + escapeSql(keterangan) + "','" + timeNow + "','" + escapeSql(App.USER_DATA.getUsername()) + "')";
            App.app().dbLocalHelper.executeQuery(query);

            DialogHelper.InfoDialog dialog = new DialogHelper.InfoDialog(getContext(), new DialogHelper.DialogListener() {
                @Override
                public void onPositiveListener() {
                    // The user may dismiss the info dialog after the fragment has detached.
                    // Without this check the calls below would run with no context.
                    if (getContext() == null) return;

                    customDialog.dismiss();
                    showToast("Berhasil menambahkan " + namaBank);
                    refreshGridRekening();
                    BroadcastHelper.refreshAll(getContext());

                }
            });
            dialog.setCancelable(false);
            dialog.setTitle("Sukses!");
            dialog.show("Rekening Baru berhasil ditambahkan");

        } catch (Exception e) {
            Helper.showDialog(getContext(), "Gagal Menambahkan", "error : " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Recomputes the column count from the current context, with 180 passed to
     * Utils.calculateNoOfColumns. A new GridLayoutManager is installed each time, so after
     * rotation the grid uses the new count. It returns early when the fragment has no context.
     */
    private void refreshGridLayoutManager() {
        if (getContext() == null) return;
        int mNoOfColumns = Utils.calculateNoOfColumns(getContext(), 180);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getContext(), mNoOfColumns);
        rvRekening.setLayoutManager(mLayoutManager);
    }


    /**
     * Clears and refills the list, then swaps in a new adapter. The two fixed cards use
     * placeholder account and ATM numbers and take the user's full name. Their balances come from
     * Helper, as do the balances of the database rows, looked up by id.
     */
    private void refreshGridRekening() {
        listDompetRekening.clear();
        RekeningObjectHelper dompet = new RekeningObjectHelper();
        dompet.setIdRekening("tunai");
        dompet.setUsername(App.USER_DATA.getUsername());
        dompet.setNomerRekening("1234567890");
        dompet.setNamaPemilik(App.USER_DATA.getFullName());
        dompet.setNomerATM("1234567890");
        dompet.setKeteranganRekening("");
        dompet.setNamaBank("Dompet");
        dompet.setJumlahSaldo(Helper.getJmlDompet());
        listDompetRekening.add(dompet);

        RekeningObjectHelper rekening_utama = new RekeningObjectHelper();
        rekening_utama.setIdRekening("rekening_utama");
        rekening_utama.setUsername(App.USER_DATA.getUsername());
        rekening_utama.setNomerRekening("1234567890");
        rekening_utama.setNamaPemilik(App.USER_DATA.getFullName());
        rekening_utama.setNomerATM("1234567890");
        rekening_utama.setKeteranganRekening("");
        rekening_utama.setNamaBank("Rekening Utama");
        rekening_utama.setJumlahSaldo(Helper.getJumlahRekening(rekening_utama.getIdRekening()));
        listDompetRekening.add(rekening_utama);


        //get from database
        ResultSet rs = null;
        try {
            String query = "Select * from tbl_rekening where username ='" + escapeSql(App.USER_DATA.getUsername()) + "'";
            rs = App.app().dbLocalHelper.executeQuery(query);
            if (rs != null) {
                while (rs.next()) {
                    RekeningObjectHelper rekening = new RekeningObjectHelper();
                    rekening.setIdRekening(rs.getString("id_rekening"));
                    rekening.setNamaBank(rs.getString("nama_bank"));
                    rekening.setNamaPemilik(rs.getString("nama_pemilik"));
                    rekening.setNomerRekening(rs.getString("no_rekening"));
                    rekening.setNomerATM(rs.getString("no_atm"));
                    rekening.setKeteranganRekening(rs.getString("keterangan_rekening"));
                    rekening.setTimeAdded(rs.getString("time_added"));
                    rekening.setUsername(rs.getString("username"));
                    rekening.setJumlahSaldo(Helper.getJumlahRekening(rekening.getIdRekening()));
                    listDompetRekening.add(rekening);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Sums every card added so far, before the sentinel is appended. Example: a wallet of
        // 50000, a main account of 0 and one bank of 25000 give 75000, which is shown as
        // convertToRupiah("75000"). A total of exactly 0 shows "Rp. -".
        long total_aset = 0;

        for (RekeningObjectHelper r : listDompetRekening) {
            total_aset += r.getJumlahSaldo();
        }


        textTotalAset.setText(total_aset == 0 ? "Rp. -" : CurrencyHelper.convertToRupiah(String.valueOf(total_aset)));

        // The sentinel has only its id set. It is appended after the sum so its balance never
        // enters the total.
        RekeningObjectHelper tambahkan = new RekeningObjectHelper();
        tambahkan.setIdRekening("tambahkan");
        listDompetRekening.add(tambahkan);

        rekeningAdapter = new RekeningAdapter();
        rekeningAdapter.notifyDataSetChanged();

        // The adapter is attached only when the grid view exists.
        if (rvRekening != null) {
            rvRekening.setAdapter(rekeningAdapter);
            Utils.LoggingError("refreshGridRekening", "set adapter");
        }

    }

    /**
     * Inflates a fresh form on each call and rebinds the fields to it, so the save handler always
     * reads the newest dialog. "edit" pre-fills the form from the helper. "tambah" leaves it
     * blank. The helper is passed on to clickSimpanRekening, which decides between insert and
     * update from its id.
     */
    private void showDialogTambahkan(String mode, RekeningObjectHelper helper) {
        @SuppressLint("InflateParams") View view = View.inflate(getContext(), R.layout.rekening_baru_dialog, null);

        TextView textTitle = view.findViewById(R.id.text_title_rekening_baru);
        edittextNamaBank = view.findViewById(R.id.edittext_nama_bank_rekening);
        edittextNoRekening = view.findViewById(R.id.edittext_nomor_rekening);
        edittextNamaPemilik = view.findViewById(R.id.edittext_nama_pemilik_rekening);
        edittextNoATM = view.findViewById(R.id.edittext_nnomor_kartu_atm_rekening);
        edittextKeterangan = view.findViewById(R.id.edittext_keterangan_rekening);

        Button buttonTambahkan, buttonBersihkan;
        ImageButton btnClose;
        buttonBersihkan = view.findViewById(R.id.btn_bersihkan_rekening);
        buttonTambahkan = view.findViewById(R.id.btn_tambahkan_rekening_baru);

        btnClose = view.findViewById(R.id.btnCloseDialog);

        customDialog = new DialogHelper.CustomDialog(getContext(), view);

        if (mode.equalsIgnoreCase("tambah")) {
            textTitle.setText(R.string.tambahkan_rekening);
        } else if (mode.equalsIgnoreCase("edit")) {
            textTitle.setText(R.string.update_rekening);

            edittextNamaBank.setText(helper.getNamaBank());
            edittextNamaPemilik.setText(helper.getNamaPemilik());
            edittextNoRekening.setText(helper.getNomerRekening());
            edittextNoATM.setText(helper.getNomerATM());
            edittextKeterangan.setText(helper.getKeteranganRekening());
        }

        buttonTambahkan.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View view) {

                clickSimpanRekening(helper);

            }
        });

        // Empties all five inputs and clears their error markers, so earlier validation errors do
        // not remain.
        buttonBersihkan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edittextNoRekening.setText("");
                edittextNoRekening.setError(null);
                edittextNoATM.setText("");
                edittextNoATM.setError(null);
                edittextNamaPemilik.setText("");
                edittextNamaPemilik.setError(null);
                edittextNamaBank.setText("");
                edittextNamaBank.setError(null);
                edittextKeterangan.setText("");
                edittextKeterangan.setError(null);

                Toast.makeText(view.getContext(), "Bersihkan kolom", Toast.LENGTH_SHORT).show();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        customDialog.show();

    }

    private void showToast(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }


    /**
     * Rewrites the five editable columns from the stored input fields for the row matching the
     * helper's id. The id and username are left unchanged. On success it behaves like
     * insertRekeningBaru. On failure the form stays open and a dialog shows the error.
     */
    private void updateRekening(RekeningObjectHelper rek) {
        try {
            String query = "update tbl_rekening  set nama_bank ='" + escapeSql(namaBank) + "', no_rekening ='" + escapeSql(noRekening) + "'," +
                    " nama_pemilik = '" + escapeSql(namaPemilik) + "', no_atm = '" + escapeSql(nomerATM) + "', keterangan_rekening ='" + escapeSql(keterangan) + "'  " +
                    "where id_rekening = '" + escapeSql(rek.getIdRekening()) + "'";
            App.app().dbLocalHelper.executeQuery(query);

            DialogHelper.InfoDialog dialog = new DialogHelper.InfoDialog(getContext(), new DialogHelper.DialogListener() {
                @Override
                public void onPositiveListener() {

                    if (getContext() == null) return;

                    customDialog.dismiss();
                    showToast("Berhasil update " + namaBank);
                    refreshGridRekening();

                    BroadcastHelper.refreshAll(getContext());


                }
            });
            dialog.setCancelable(false);
            dialog.setTitle("Sukses!");
            dialog.show("Rekening berhasil di update");

        } catch (Exception e) {
            Helper.showDialog(getContext(), "Gagal update", "error : " + e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Rebuilding the layout manager here lets the column count follow a width change such as
     * rotation.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshGridLayoutManager();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rekening_view, container, false);

        // Asks the activity window to keep the soft keyboard hidden when this view appears.
        if (getActivity() != null)
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        initViews(view);

        return view;
    }


    /**
     * Binds a card per list element. Recycled views can come from either card type, so each bind
     * sets both layouts' visibility and the delete button's visibility explicitly.
     */
    private class RekeningAdapter extends RecyclerView.Adapter<VHRekening> {
        @NonNull
        @Override
        public VHRekening onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.rekening_grid_item, parent, false);

            return new VHRekening(view);
        }

        @Override
        public void onBindViewHolder(@NonNull VHRekening holder, int position) {
            // The item is captured by the listeners below, so a click acts on the element present
            // when the view was bound.
            RekeningObjectHelper item = listDompetRekening.get(position);
            if (item.getIdRekening().equalsIgnoreCase("tambahkan")) {
                holder.layoutDetail.setVisibility(View.GONE);
                holder.layoutTambahkan.setVisibility(View.VISIBLE);
                holder.layoutTambahkan.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Toast.makeText(view.getContext(), "tambahkan Rekening", Toast.LENGTH_SHORT).show();
                        showDialogTambahkan("tambah", item);
                    }
                });

            } else {
                holder.layoutDetail.setVisibility(View.VISIBLE);
                holder.layoutTambahkan.setVisibility(View.GONE);
                holder.textBankName.setText(item.getNamaBank());
                holder.textBankSaldo.setText(CurrencyHelper.convertToRupiah(String.valueOf(item.getJumlahSaldo())));
                // The wallet and main account cannot be deleted. Their delete button is hidden,
                // and no delete listener is set for them.
                if (item.getIdRekening().equalsIgnoreCase("tunai") || item.getIdRekening().equalsIgnoreCase("rekening_utama")) {
                    holder.btnDelete.setVisibility(View.GONE);
                } else {
                    holder.btnDelete.setVisibility(View.VISIBLE);
                    holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (getContext() == null) return;

                            // Rejects the two fixed ids again inside the listener itself.
                            if (item.getIdRekening().equalsIgnoreCase("tunai") || item.getIdRekening().equalsIgnoreCase("rekening_utama"))
                                return;

                            try {
                                DialogHelper.ConfirmationDialog dialog;
                                String message;
                                // Both branches build the same dialog with a delete callback. Only
                                // the warning text differs: a positive balance gets a warning
                                // about the remaining balance, and zero or less gets the
                                // activity-loss warning.
                                if (item.getJumlahSaldo() > 0) {
                                    dialog = new DialogHelper.ConfirmationDialog(getContext(), new DialogHelper.DialogListener() {
                                        @Override
                                        public void onPositiveListener() {
                                            deleteRekening();
                                        }
                                    });
                                    message = "Rekening " + item.getNamaBank() + " berisi saldo.\nApakah anda yakin akan menghapus rekening " + item.getNamaBank() + "?";
                                } else {
                                    dialog = new DialogHelper.ConfirmationDialog(getContext(), new DialogHelper.DialogListener() {
                                        @Override
                                        public void onPositiveListener() {
                                            deleteRekening();
                                        }
                                    });
                                    message = "Jika Rekening terhapus, maka semua aktifitas rekening ini akan terhapus. Anda yakin untuk menghapus" + listDompetRekening.get(position).getNamaBank() + "?";
                                }

                                dialog.show("Hapus Rekening", message, "Batal", "Hapus");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Deletes by id with no confirmation of its own, so it is called only from
                        // the dialog's positive action. After it, the grid is rebuilt and a
                        // broadcast is sent. Failures are only printed.
                        private void deleteRekening() {
                            try {
                                App.app().dbLocalHelper.executeQuery("delete from tbl_rekening where id_rekening = '" + escapeSql(item.getIdRekening()) + "'");
                                showToast("Rekening " + item.getNamaBank() + " berhasil dihapus");
                                refreshGridRekening();

                                BroadcastHelper.refreshAll(getContext());

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });

                }
                // Tapping a fixed card shows only a toast with its name and formatted balance. Any
                // other card opens the form in edit mode.
                holder.layoutDetail.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (item.getIdRekening().equalsIgnoreCase("tunai") || item.getIdRekening().equalsIgnoreCase("rekening_utama")) {
                            showToast(item.getNamaBank() + " " + CurrencyHelper.convertToRupiah(String.valueOf(item.getJumlahSaldo())));
                            return;
                        }

                        showDialogTambahkan("edit", item);
                    }
                });

            }

        }

        /**
         * Includes the trailing add card, so it is one more than the cards that have balances.
         */
        @Override
        public int getItemCount() {
            return listDompetRekening.size();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

    }

    /**
     * Holds both card layouts, the detail view and the add view, for one grid item.
     * onBindViewHolder shows one layout and hides the other.
     */
    private static class VHRekening extends RecyclerView.ViewHolder {
        TextView textBankName, textBankSaldo;
        ImageButton btnDelete;
        RelativeLayout layoutDetail;
        LinearLayout layoutTambahkan;

        VHRekening(@NonNull View itemView) {
            super(itemView);
            layoutDetail = itemView.findViewById(R.id.detail_rekening_view);
            textBankName = itemView.findViewById(R.id.text_bank_name_item);
            textBankSaldo = itemView.findViewById(R.id.text_bank_saldo_item);
            btnDelete = itemView.findViewById(R.id.btn_delete_rekening_item);
            layoutTambahkan = itemView.findViewById(R.id.tambahkan_rekening_view);
        }
    }
}

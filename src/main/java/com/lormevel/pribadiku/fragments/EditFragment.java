/*
 * Shows an edit form for one history entry, passed in the arguments as a serialized "rincian", and
 * under it a horizontal list of balances. The entry's category picks either the pemasukan or the
 * pengeluaran layout, and the root view and entry go to an EditPemasukan or EditPengeluaran
 * object. The update menu action hands saving to that object. When it calls back through
 * EditListener, the fragment leaves the screen and broadcasts a refresh. initViews runs from
 * onCreateView and sets the editor fields, so it has to run before onOptionsItemSelected can use
 * them.
 */
package com.lormevel.pribadiku.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.BroadcastHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.model.RekeningObjectHelper;
import com.lormevel.pribadiku.ui.MainActivity;
import com.lormevel.pribadiku.ui.editactivity.EditPemasukan;
import com.lormevel.pribadiku.ui.editactivity.EditPengeluaran;
import com.lormevel.pribadiku.ui.mainactivity.RekeningListAdapter;
import com.lormevel.pribadiku.ui.riwayat.RiwayatObjectHelper;

import java.sql.ResultSet;
import java.util.ArrayList;

public class EditFragment extends Fragment {

    public static final String REFRESH_UPDATE = "refresh_update";

    /**
     * At most one of these two editors is set, chosen by the entry's category. The other stays
     * null, and onOptionsItemSelected checks the category again before calling either one.
     */
    private EditPemasukan editPemasukan;
    private EditPengeluaran editPengeluaran;

    public EditFragment() {
    }

    private RekeningListAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private ArrayList<RekeningObjectHelper> listDompetRekening = new ArrayList<>();
    /**
     * Starts non-null so the category checks have an object. initViews replaces it with the
     * argument, which is null when the "rincian" key is missing.
     */
    private RiwayatObjectHelper rincian = new RiwayatObjectHelper();

    private void initViews(final View rootView) {
        // Without a host this returns before anything is set up, including the balance list.
        if (getContext() == null || getActivity() == null)
            return;
        // INITIALIZE SALDO RECYCLERVIEW
        mRecyclerView = rootView.findViewById(R.id.horizontallistView_saldo_edit);
        mRecyclerView.setHasFixedSize(true);
        // use a linear layout manager
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        if (getArguments() != null) {
            rincian = (RiwayatObjectHelper) getArguments().getSerializable("rincian");
        }

        // With no entry there is nothing to edit, so the screen is left at once. The return also
        // skips building the balance list.
        if (rincian == null) {
            getActivity().onBackPressed();
            return;
        }

        LinearLayout pemasukan = rootView.findViewById(R.id.pemasukan_edit_view);
        LinearLayout pengeluaran = rootView.findViewById(R.id.pengeluaran_edit_view);

        // The category is compared case-insensitively. A category other than these two leaves both
        // layouts at their inflated visibility and both editors null.
        if (rincian.getCategory().equalsIgnoreCase("pemasukan")) {
            pemasukan.setVisibility(View.VISIBLE);
            getActivity().setTitle("Edit Pemasukan");
            editPemasukan = new EditPemasukan(rootView, rincian, new EditListener() {
                @Override
                public void onEditDone() {

                    // The screen is left first and the context is checked afterwards. The refresh
                    // broadcast is skipped once the fragment has no context.
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    if (getContext() == null)
                        return;
                    BroadcastHelper.refreshAll(getContext());


                }
            });

        } else if (rincian.getCategory().equalsIgnoreCase("pengeluaran")) {
            pengeluaran.setVisibility(View.VISIBLE);
            getActivity().setTitle("Edit Pengeluaran");
            editPengeluaran = new EditPengeluaran(rootView, rincian, new EditListener() {
                @Override
                public void onEditDone() {

                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                    if (getContext() == null)
                        return;

                    BroadcastHelper.refreshAll(getContext());


                }
            });
        }


        // This runs after the editor is created and relies on mRecyclerView having been set at the
        // top of initViews.
        refreshRekeningDompet();

    }

    /**
     * Rebuilds the whole list on each call, in a fixed order: the cash entry, the main-account
     * entry, then one entry per tbl_rekening row of the current user. After that a new adapter is
     * attached. Every balance comes from Helper.
     */
    private void refreshRekeningDompet() {
        listDompetRekening.clear();
        // SALDO DOMPET
        RekeningObjectHelper dompet = new RekeningObjectHelper();
        dompet.setIdData("tunai");
        dompet.setUsername(App.USER_DATA.getUsername());
        dompet.setNomerRekening("1234567890");
        dompet.setNamaPemilik(App.USER_DATA.getFullName());
        dompet.setNomerATM("1234567890");
        dompet.setKeteranganRekening("");
        dompet.setNamaBank("Dompet");
        dompet.setJumlahSaldo(Helper.getJmlDompet());
        listDompetRekening.add(dompet);


        // Saldo REKENING UTAMA
        RekeningObjectHelper utama = new RekeningObjectHelper();
        utama.setIdData("rekening_utama");
        utama.setUsername(App.USER_DATA.getUsername());
        utama.setNomerRekening("1234567890");
        utama.setNamaPemilik(App.USER_DATA.getFullName());
        utama.setNomerATM("1234567890");
        utama.setKeteranganRekening("");
        utama.setNamaBank("Rekening Utama");
        // The id passed to getJumlahRekening matches the setIdData value above, so balances are
        // looked up by account id, as in the loop below.
        utama.setJumlahSaldo(Helper.getJumlahRekening("rekening_utama"));
        listDompetRekening.add(utama);


        // Saldo REKENING LAIN
        ResultSet res = null;
        try {
            // quotes in the username are doubled so they stay inside the SQL literal
            String statement = "Select * from tbl_rekening where username ='" + String.valueOf(App.USER_DATA.getUsername()).replace("'", "''") + "'";

            // executeQuery can return null here, and then the loop is skipped and only the two
            // fixed entries are shown.
            res = App.app().dbLocalHelper.executeQuery(statement);

            if (res != null) {
                while (res.next()) {

                    RekeningObjectHelper rekening = new RekeningObjectHelper();
                    rekening.setIdRekening(res.getString("id_rekening"));
                    rekening.setNamaBank(res.getString("nama_bank"));
                    rekening.setNamaPemilik(res.getString("nama_pemilik"));
                    rekening.setNomerRekening(res.getString("no_rekening"));
                    rekening.setNomerATM(res.getString("no_atm"));
                    rekening.setKeteranganRekening(res.getString("keterangan_rekening"));
                    rekening.setTimeAdded(res.getString("time_added"));
                    rekening.setUsername(res.getString("username"));
                    rekening.setJumlahSaldo(Helper.getJumlahRekening(rekening.getIdRekening()));
                    listDompetRekening.add(rekening);

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when reading stops partway through.
            if (res != null) {
                try {
                    res.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // specify an adapter
        mAdapter = new RekeningListAdapter(listDompetRekening);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.invalidate();

    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.edit_view, container, false);

        if (getActivity() != null) {
            // Keeps the keyboard from opening by itself when the form appears.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        initViews(rootView);


        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (getActivity() == null)
            return false;
        int id = item.getItemId();

        // Saving goes to the editor, and leaving the screen is done by its EditListener callback.
        // The fullscreen ad is set up on every update tap, whatever the category.
        if (id == R.id.action_update) {
            if (rincian.getCategory().equalsIgnoreCase("pemasukan")) {
                editPemasukan.updatePemasukan();
            } else if (rincian.getCategory().equalsIgnoreCase("pengeluaran")) {
                editPengeluaran.updatePengeluaran();
            }

            MainActivity.main().admobHelper.initializeAdFullscreen(getString(R.string.edit_full_ads));


            return true;
        }
        // Every other item, such as the up button, leaves the screen and then falls through to the
        // default handling.
        getActivity().onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * The editor classes call this once an edit is saved. Both implementations above close this
     * screen and broadcast refreshAll.
     */
    public interface EditListener {
        void onEditDone();
    }


}

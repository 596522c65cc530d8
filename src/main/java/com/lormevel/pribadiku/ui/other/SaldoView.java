/*
 * Fills a horizontal RecyclerView with saldo cards built the same way as in BalanceView. These are
 * a fixed wallet entry ("tunai"), a fixed main account entry ("rekening_utama"), then one entry
 * per tbl_rekening row of the current user, each with a balance from Helper. Unlike BalanceView,
 * the constructor only sets up the layout manager and loads nothing, so refreshRekeningDompet must
 * be called before any card appears. Each refresh rebuilds listDompetRekening and attaches a new
 * RekeningListAdapter, and no total is shown here.
 */
package com.lormevel.pribadiku.ui.other;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.model.RekeningObjectHelper;
import com.lormevel.pribadiku.ui.mainactivity.RekeningListAdapter;

import java.sql.ResultSet;
import java.util.ArrayList;

public class SaldoView {
    private ArrayList<RekeningObjectHelper> listDompetRekening = new ArrayList<>();
    private RecyclerView mRecyclerView;
    private RekeningListAdapter mAdapter;
    private long totalRekening = 0, totalDompet = 0;
    /**
     * Kept so that init can look up the RecyclerView inside the given view.
     */
    private final View view;

    public SaldoView(View view) {
        this.view = view;
        init();
    }

    private void init() {
        // Uses the same layout id as BalanceView, so the given view must contain
        // horizontallistView_saldo.
        mRecyclerView = this.view.findViewById(R.id.horizontallistView_saldo);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager HorizontalLayout = new LinearLayoutManager(
                this.view.getContext(),
                LinearLayoutManager.HORIZONTAL,
                false);
        mRecyclerView.setLayoutManager(HorizontalLayout);
    }

    public void refreshRekeningDompet(){
        // Cleared first so that calling refresh again replaces the cards instead of appending
        // duplicates.
        listDompetRekening.clear();

        RekeningObjectHelper rekeningObjectHelper = new RekeningObjectHelper();
        rekeningObjectHelper.setIdData("tunai");
        rekeningObjectHelper.setUsername(App.USER_DATA.getUsername());
        rekeningObjectHelper.setNomerRekening("1234567890");
        rekeningObjectHelper.setNamaPemilik(App.USER_DATA.getFullName());
        rekeningObjectHelper.setNomerATM("1234567890");
        rekeningObjectHelper.setKeteranganRekening("");
        rekeningObjectHelper.setNamaBank("Dompet");

        // The wallet balance comes from Helper.getJmlDompet, not from a tbl_rekening row.
        rekeningObjectHelper.setJumlahSaldo(Helper.getJmlDompet());
        listDompetRekening.add(rekeningObjectHelper);

        RekeningObjectHelper rekeningObjectHelper1 = new RekeningObjectHelper();
        rekeningObjectHelper1.setIdData("rekening_utama");
        rekeningObjectHelper1.setUsername(App.USER_DATA.getUsername());
        rekeningObjectHelper1.setNomerRekening("1234567890");
        rekeningObjectHelper1.setNamaPemilik(App.USER_DATA.getFullName());
        rekeningObjectHelper1.setNomerATM("1234567890");
        rekeningObjectHelper1.setKeteranganRekening("");
        rekeningObjectHelper1.setNamaBank("Rekening Utama");

        // The main account balance is looked up by the fixed key "rekening_utama".
        rekeningObjectHelper1.setJumlahSaldo(Helper.getJumlahRekening("rekening_utama"));
        listDompetRekening.add(rekeningObjectHelper1);


        try {
            String username = App.USER_DATA.getUsername();
            // escape single quotes so the username cannot break out of the SQL literal
            String qSelectRekeningObject = "Select * from tbl_rekening where username ='" + (username == null ? null : username.replace("'", "''")) + "'";
            // The null check covers the whole try/finally, so close runs only on a real result
            // set; a null result leaves just the two fixed entries.
            ResultSet r = App.app().dbLocalHelper.executeQuery(qSelectRekeningObject);
            if (r != null) try {
                while (r.next()) {
                    RekeningObjectHelper rekeningObjectHelper2 = new RekeningObjectHelper();
                    rekeningObjectHelper2.setIdRekening(r.getString("id_rekening"));
                    rekeningObjectHelper2.setNamaBank(r.getString("nama_bank"));
                    rekeningObjectHelper2.setNamaPemilik(r.getString("nama_pemilik"));
                    rekeningObjectHelper2.setNomerRekening(r.getString("no_rekening"));
                    rekeningObjectHelper2.setNomerATM(r.getString("no_atm"));
                    rekeningObjectHelper2.setKeteranganRekening(r.getString("keterangan_rekening"));
                    rekeningObjectHelper2.setTimeAdded(r.getString("time_added"));
                    rekeningObjectHelper2.setUsername(r.getString("username"));

                    // Each row's balance is fetched separately, keyed by its id_rekening.
                    rekeningObjectHelper2.setJumlahSaldo(Helper.getJumlahRekening(rekeningObjectHelper2.getIdRekening()));
                    listDompetRekening.add(rekeningObjectHelper2);
                }
            } finally {
                // Runs whether the loop ends normally or a column read throws.
                r.close();
            }

        }catch (Exception exception){
            // Errors are printed and swallowed; the adapter below still shows the entries added so
            // far.
            exception.printStackTrace();
        }
        // A fresh adapter per refresh makes the RecyclerView rebind every card from the rebuilt
        // list.
        mAdapter = new RekeningListAdapter(listDompetRekening);
        mAdapter.notifyDataSetChanged();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.invalidate();
    }
}

/*
 * Fills a balance panel with a horizontal RecyclerView of saldo cards and a total-balance text.
 * The list starts with two fixed entries, the wallet ("tunai") and the main account
 * ("rekening_utama"). Those are followed by one entry per tbl_rekening row of the current user,
 * and every balance comes from Helper. showHorizontalListView rebuilds listDompetRekening and
 * attaches a fresh RekeningListAdapter. showTotalBalance only sums what that list currently holds,
 * so it must run after the list is filled. The total button opens RekeningFragment through
 * MainActivity.main().
 */
package com.lormevel.pribadiku.ui.mainactivity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.fragments.RekeningFragment;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.model.RekeningObjectHelper;
import com.lormevel.pribadiku.ui.MainActivity;

import java.sql.ResultSet;
import java.util.ArrayList;

public class BalanceView {
    private TextView textTotalAset;
    private RecyclerView rvListSaldo;
    private RekeningListAdapter rekeningListAdapter;
    /**
     * Shared by both show methods and cleared on every refresh; the adapter keeps this same list
     * instance, not a copy.
     */
    private ArrayList<RekeningObjectHelper> listDompetRekening = new ArrayList<>();

    public BalanceView(View view) {
        init(view);
    }

    private void init(View view) {
        view.findViewById(R.id.button_total_saldo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.main().addFragment(new RekeningFragment());
            }
        });

        textTotalAset = view.findViewById(R.id.text_total_balance);

        rvListSaldo = view.findViewById(R.id.horizontallistView_saldo);
        // Declares that item changes do not alter the RecyclerView's own size, so it can skip some
        // layout passes.
        rvListSaldo.setHasFixedSize(true);
        LinearLayoutManager HorizontalLayout = new LinearLayoutManager(
                view.getContext(),
                LinearLayoutManager.HORIZONTAL,
                false);
        rvListSaldo.setLayoutManager(HorizontalLayout);

        // Loads the cards once at construction; the total text is not set here, so
        // showTotalBalance has to be called separately.
        showHorizontalListView();
    }

    public void showHorizontalListView(){
        // Clearing first keeps repeated refreshes from appending duplicates of the fixed and
        // database entries.
        listDompetRekening.clear();
        // The fixed wallet entry is keyed by idData rather than idRekening, and its balance comes
        // from Helper.getJmlDompet.
        RekeningObjectHelper rekeningObjectHelper = new RekeningObjectHelper();
        rekeningObjectHelper.setIdData("tunai");
        rekeningObjectHelper.setUsername(App.USER_DATA.getUsername());
        rekeningObjectHelper.setNomerRekening("1234567890");
        rekeningObjectHelper.setNamaPemilik(App.USER_DATA.getFullName());
        rekeningObjectHelper.setNomerATM("1234567890");
        rekeningObjectHelper.setKeteranganRekening("");
        rekeningObjectHelper.setNamaBank("Dompet");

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

        // The main account balance is looked up with the same "rekening_utama" key that was set as
        // its idData.
        rekeningObjectHelper1.setJumlahSaldo(Helper.getJumlahRekening("rekening_utama"));
        listDompetRekening.add(rekeningObjectHelper1);



        try {
            String username = App.USER_DATA.getUsername();
            // escape single quotes so the username cannot break out of the SQL literal
            String qSelectRekeningObject = "Select * from tbl_rekening where username ='" + (username == null ? null : username.replace("'", "''")) + "'";
            // If this returns null, no rows are read and the list keeps only the two fixed
            // entries.
            ResultSet r = App.app().dbLocalHelper.executeQuery(qSelectRekeningObject);
            if (r != null){
                try {
                while (r.next()) {
                    RekeningObjectHelper rekeningObjectHelper11 = new RekeningObjectHelper();
                    rekeningObjectHelper11.setIdRekening(r.getString("id_rekening"));
                    rekeningObjectHelper11.setNamaBank(r.getString("nama_bank"));
                    rekeningObjectHelper11.setNamaPemilik(r.getString("nama_pemilik"));
                    rekeningObjectHelper11.setNomerRekening(r.getString("no_rekening"));
                    rekeningObjectHelper11.setNomerATM(r.getString("no_atm"));
                    rekeningObjectHelper11.setKeteranganRekening(r.getString("keterangan_rekening"));
                    rekeningObjectHelper11.setTimeAdded(r.getString("time_added"));
                    rekeningObjectHelper11.setUsername(r.getString("username"));

                    // Each stored account costs one more Helper lookup, keyed by its id_rekening.
                    rekeningObjectHelper11.setJumlahSaldo(Helper.getJumlahRekening(rekeningObjectHelper11.getIdRekening()));
                    listDompetRekening.add(rekeningObjectHelper11);
                }
                } finally {
                    // Closes the result set even when a getter throws mid-loop; rows added before
                    // the failure stay in the list.
                    r.close();
                }
            }

        }catch (Exception exception){
            // Any failure is printed and swallowed, and the adapter below is still built from
            // whatever entries were added.
            exception.printStackTrace();
        }
        // A new adapter is attached on every call, so the RecyclerView rebinds all items from the
        // current list.
        rekeningListAdapter = new RekeningListAdapter(listDompetRekening);
        rekeningListAdapter.notifyDataSetChanged();
        rvListSaldo.setAdapter(rekeningListAdapter);
        rvListSaldo.invalidate();
    }

    /**
     * Sums getJumlahSaldo over every entry, for example 50000 + 0 + 25000 = 75000, which is passed
     * as "75000" to convertToRupiah. A zero total, including an empty list, shows "Rp. -" instead.
     */
    public void showTotalBalance(){
        long totalAset = 0;
        for(RekeningObjectHelper rekeningObjectHelper : listDompetRekening){
            totalAset = totalAset + rekeningObjectHelper.getJumlahSaldo();
        }

        if(totalAset == 0) {
            textTotalAset.setText("Rp. -");
        }else{
            textTotalAset.setText(CurrencyHelper.convertToRupiah(String.valueOf(totalAset)));
        }
    }

}

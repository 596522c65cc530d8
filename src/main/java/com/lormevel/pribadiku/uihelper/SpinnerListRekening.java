/*
 * Fills a Spinner with account names: a fixed first entry for the main account, then each
 * tbl_rekening row for the current user from the local database. Each entry gets a balance from
 * Helper.getJumlahRekening. listRekening and the spinner labels are built in the same order, so
 * spinner position i refers to listRekening.get(i), which getIndexByIdRekening relies on.
 * loadSpinnerData runs from the constructor and can be called again to rebuild both lists.
 */
package com.lormevel.pribadiku.uihelper;

import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.model.RekeningObjectHelper;

import java.sql.ResultSet;
import java.util.ArrayList;

public class SpinnerListRekening {

    public interface RekeningListener{

        void onSpinnerLoadone();

    }

    private Spinner jenisRekeningSpinner;
    private ArrayAdapter<String> adapterDataRekning;
    private ArrayList<String> listRekeningSpinner = new ArrayList();
    private ArrayList<RekeningObjectHelper> listRekening = new ArrayList<>();

    public SpinnerListRekening(Spinner spinner, RekeningListener rekeningListener){
        this.jenisRekeningSpinner = spinner;
        loadSpinnerData(rekeningListener);
    }

    public int getIndexByIdRekening(String idRekening){
        Utils.LoggingError("getIndexByIdRekening","idRekening : "+idRekening);
        Utils.LoggingError("getIndexByIdRekening","listSize : "+listRekening.size());
        for (int i = 0; i < listRekening.size(); i++) {
            Utils.LoggingError("getIndexByIdRekening","i : "+i);
            Utils.LoggingError("getIndexByIdRekening","idRekening i : "+listRekening.get(i).getIdRekening());

            // Matches by substring and returns the first hit, so a shorter id can match a longer
            // one: "rek_1" matches an entry "rek_10" if that entry comes first.
            if (listRekening.get(i).getIdRekening().contains(idRekening)){
                return i;
            }

        }
        // Index 0 is the main-account entry, so an id with no match selects it.
        return 0;
    }

    public Spinner getJenisRekeningSpinner() {
        return jenisRekeningSpinner;
    }

    /**
     * Returns the live list, which loadSpinnerData clears and refills.
     */
    public ArrayList<RekeningObjectHelper> getListRekening() {
        return listRekening;
    }

    public void loadSpinnerData(RekeningListener rekeningListener){
        listRekening.clear();

        // Added before the query, so it sits at index 0 even when the query fails or returns no
        // rows.
        RekeningObjectHelper placeholderItem=new RekeningObjectHelper();
        placeholderItem.setIdData("-1");
        placeholderItem.setIdRekening("rekening_utama");
        placeholderItem.setNamaBank("Rekening Utama");
        placeholderItem.setNamaPemilik(App.USER_DATA.getUsername());
        placeholderItem.setNomerRekening("123456789");
        placeholderItem.setNomerATM("");
        placeholderItem.setKeteranganRekening("");
        placeholderItem.setTimeAdded("");
        placeholderItem.setJumlahSaldo(Helper.getJumlahRekening("rekening_utama"));
        placeholderItem.setUsername(App.USER_DATA.getUsername());
        listRekening.add(placeholderItem);

        // escape quotes so the username stays inside the SQL string literal
        String username = App.USER_DATA.getUsername();
        // Doubling single quotes keeps the value inside the literal, so a'b becomes a''b; a null
        // username is concatenated as the text null.
        String safeUsername = username == null ? null : username.replace("'", "''");
        String query = "Select * from tbl_rekening where username ='"+ safeUsername+"'";
        try {
            ResultSet rs= App.app().dbLocalHelper.executeQuery(query);
            if (rs!=null){
                while (rs.next()) {

                    RekeningObjectHelper rekeningObjectHelper=new RekeningObjectHelper();
                    rekeningObjectHelper.setIdData(rs.getString("id"));
                    rekeningObjectHelper.setIdRekening(rs.getString("id_rekening"));
                    rekeningObjectHelper.setNamaBank(rs.getString("nama_bank"));
                    rekeningObjectHelper.setNamaPemilik(rs.getString("nama_pemilik"));
                    rekeningObjectHelper.setNomerRekening(rs.getString("no_rekening"));
                    rekeningObjectHelper.setNomerATM(rs.getString("no_atm"));
                    rekeningObjectHelper.setKeteranganRekening(rs.getString("keterangan_rekening"));
                    rekeningObjectHelper.setTimeAdded(rs.getString("time_added"));
                    rekeningObjectHelper.setUsername(rs.getString("username"));
                    rekeningObjectHelper.setJumlahSaldo(Helper.getJumlahRekening(rs.getString("id_rekening")));

                    listRekening.add(rekeningObjectHelper);

                }
            }
        }catch (Exception e){
            // On an exception the list keeps the main entry plus any rows read before the failure,
            // and the spinner is still built from them.
            e.printStackTrace();
        }
        Utils.LoggingError("listSizeRiwayat","listData : "+ listRekening.size());

        listRekeningSpinner.clear();
        for (RekeningObjectHelper rekeningObjectHelper:listRekening) {

            listRekeningSpinner.add(rekeningObjectHelper.getNamaBank());

        }

        // Makes a new adapter on every load instead of updating the old one, and setting it on the
        // spinner replaces the spinner's contents.
        adapterDataRekning =new ArrayAdapter<>(jenisRekeningSpinner.getContext(), R.layout.list_item_checked, listRekeningSpinner);
        adapterDataRekning.notifyDataSetChanged();
        jenisRekeningSpinner.setAdapter(adapterDataRekning);
        jenisRekeningSpinner.invalidate();

        // Called synchronously after the adapter is in place, so the listener can already select a
        // position.
        if (rekeningListener!=null){
            rekeningListener.onSpinnerLoadone();
        }

    }
}

/*
 * Builds a report filter dialog with an interval spinner and a category spinner, and reports each
 * change through FilterLaporanListener. showFilterDialog(jenis) fills the category spinner from a
 * local SQL query chosen by jenis: 0 income sources, 1 expense purposes, 2 wallet transfers. Every
 * spinner or date change runs loadData, which copies the selections into fields, and then calls
 * onLoadLaporan(jenis); the caller reads the result back through the getters. The fields outlive
 * the dialog, so reopening it restores the earlier selections.
 */
package com.lormevel.pribadiku.ui.laporan;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.uihelper.EdittextDateTimePicker;
import com.lormevel.pribadiku.uihelper.TextDateTimePicker;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings("deprecation")
public class FilterLaporanView {
    private Context context;
    private LinearLayout customIntervalView;
    private Spinner spinnerAsalKeperluan, spinnerFilter;
    private TextDateTimePicker startPicker, endPicker;
    private String startCustomInterval, endCustomInterval;
    /**
     * The defaults are category index 0, the "-Semua ...-" entry, and interval index 2, "Bulan
     * ini".
     */
    private int spinnerAsalKeperluanItem = 0, spinnerFilterItem = 2;
    /**
     * For mutasi, idRekeningMutasi is kept index-aligned with AsalKeperluanList, both starting
     * with "-Semua Mutasi-", so the selected position maps a display name to its account id.
     */
    private ArrayList<String> AsalKeperluanList = new ArrayList<>(), idRekeningMutasi = new ArrayList<>();
    private Object objectAsalKeperluan;
    private FilterLaporanListener filterLaporanListener;


    public FilterLaporanView(Context context,FilterLaporanListener filterLaporanListener) {
        this.context = context;
        this.filterLaporanListener = filterLaporanListener;
    }

    /**
     * The custom dates are captured only while Custom (index 4) is selected. Otherwise
     * startCustomInterval and endCustomInterval keep their last values and stay null until Custom
     * is first used.
     */
    private void loadData() {

      spinnerAsalKeperluanItem =  spinnerAsalKeperluan.getSelectedItemPosition();
      spinnerFilterItem = spinnerFilter.getSelectedItemPosition();
      objectAsalKeperluan = spinnerAsalKeperluan.getSelectedItem();
      //select start and end date if interval equals custom interval
        if(spinnerFilterItem == 4) {
            startCustomInterval = startPicker.getTextView().getText().toString();
            endCustomInterval = endPicker.getTextView().getText().toString();
        }
    }


    /**
     * Both lists are cleared and rebuilt on every call, and the first entry is always the "all"
     * label for the chosen kind. kolom comes only from the three fixed values in showFilterDialog.
     */
    private void refreshAsalKeperluan(String kolom){
        try {
            AsalKeperluanList.clear();
            idRekeningMutasi.clear();
            // quotes doubled so the username stays inside the SQL string literal
            String username = String.valueOf(App.USER_DATA.getUsername()).replace("'", "''");
            String rawQuery = "";
            if(kolom.equalsIgnoreCase("asal_pemasukan")) {
                AsalKeperluanList.add("-Semua Asal Pemasukan-");
                rawQuery = "select distinct("+kolom+") as list from tbl_pemasukan where username ='"+ username + "' order by " + kolom +" ASC";
            }else if(kolom.equalsIgnoreCase("keperluan")) {
                AsalKeperluanList.add("-Semua Keperluan-");
                rawQuery = "select distinct("+kolom+") as list from tbl_pengeluaran where username ='"+ username + "' order by " + kolom +" asc";
            }else if(kolom.equalsIgnoreCase("mutasi")) {
                AsalKeperluanList.add("-Semua Mutasi-");
                idRekeningMutasi.add("-Semua Mutasi-");
                // The query merges the source and target wallets of tbl_dompet. Fixed codes map to
                // display names and other ids map to the bank name through tbl_rekening. UNION and
                // DISTINCT collapse repeated pairs, so 'tunai' appearing as both source and target
                // yields a single ("Tunai", "tunai") row.
                rawQuery = "select distinct(tb.list),id_rek from (select distinct "+
                        "  (CASE asal_dompet WHEN 'pemasukan' THEN 'pemasukan' " +
                        "      WHEN 'rekening_utama' THEN 'Rekening Utama' " +
                        "      WHEN 'tunai' THEN 'Tunai' " +
                        "      ELSE b.nama_bank END " +
                        "  ) as list, a.asal_dompet as id_rek from tbl_dompet a " +
                        "  LEFT JOIN tbl_rekening b ON a.asal_dompet = b.id_rekening " +
                        "    where a.username ='"+ username + "' "+
                        "UNION select distinct "+
                        "  (CASE tujuan_dompet WHEN 'pemasukan' THEN 'pemasukan' " +
                        "      WHEN 'rekening_utama' THEN 'Rekening Utama' " +
                        "      WHEN 'tunai' THEN 'Tunai' " +
                        "      ELSE b.nama_bank END " +
                        "  ) as list, a.tujuan_dompet as id_rek from tbl_dompet a " +
                        "  LEFT JOIN tbl_rekening b ON a.tujuan_dompet = b.id_rekening " +
                        "    where a.username ='"+ username + "') tb order by tb.list asc";
            }
            ResultSet rsAsalKeperluan = App.app().dbLocalHelper.executeQuery(rawQuery);
            // A null result leaves only the "all" entry.
            if(rsAsalKeperluan!=null) {
                while (rsAsalKeperluan.next()) {
                    Utils.LoggingError("customCategory","name : "+rsAsalKeperluan.getString("list"));
                    AsalKeperluanList.add(Helper.toTitle(rsAsalKeperluan.getString("list")));
                    if(kolom.equalsIgnoreCase("mutasi")){
                        idRekeningMutasi.add(rsAsalKeperluan.getString("id_rek"));
                    }
                }
                rsAsalKeperluan.close();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Mutasi is not sorted, because sorting would break the index pairing with
        // idRekeningMutasi. Elsewhere only the entries after the "-Semua ...-" entry are sorted,
        // so it stays first.
        if(!kolom.equalsIgnoreCase("mutasi") && !AsalKeperluanList.isEmpty()) {
            Collections.sort(AsalKeperluanList.subList(1, AsalKeperluanList.size()), String.CASE_INSENSITIVE_ORDER);
        }
        ArrayAdapter arrayAdapterKategori = new ArrayAdapter
                (context, R.layout.list_item_checked, AsalKeperluanList);
        arrayAdapterKategori.notifyDataSetChanged();
        spinnerAsalKeperluan.setAdapter(arrayAdapterKategori);
        spinnerAsalKeperluan.invalidate();
        // The saved position is reapplied only while it is still in range. For example, a saved
        // index 5 with three entries leaves the spinner at its first item.
        if(AsalKeperluanList.size()>spinnerAsalKeperluanItem) {
            spinnerAsalKeperluan.setSelection(spinnerAsalKeperluanItem);
        }
    }

    /**
     * Positions matter: index 4, "Custom", is checked in loadData and in the interval listener.
     */
    private void refreshSpinnerFilters(){

        String[] filterIntervalItem = {"Hari ini","7 Hari ini","Bulan ini","Tahun ini","Custom"};
        ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(context, R.layout
                .list_item_checked, filterIntervalItem);
        spinnerArrayAdapter.notifyDataSetChanged();
        spinnerFilter.setAdapter(spinnerArrayAdapter);
        spinnerFilter.invalidate();
        spinnerFilter.setSelection(spinnerFilterItem);
    }

    public String getEndCustomInterval() {
        return endCustomInterval;
    }

    /**
     * This is only meaningful after the mutasi list was loaded. Index 0 returns the "-Semua
     * Mutasi-" label rather than an account id, and for other kinds the list is empty, so get
     * throws IndexOutOfBoundsException.
     */
    public String getIdRekeningMutasi() {
        return idRekeningMutasi.get(getSpinnerAsalKeperluanItem());
    }

    /**
     * Holds the adapter item last captured by loadData, which is the displayed label string and
     * not an id.
     */
    public Object getObjectAsalKeperluan() {
        return objectAsalKeperluan;
    }

    public int getSpinnerAsalKeperluanItem() {
        return spinnerAsalKeperluanItem;
    }

    public int getSpinnerFilterItem() {
        return spinnerFilterItem;
    }

    public String getStartCustomInterval() {
        return startCustomInterval;
    }

    /**
     * jenis picks which category list is loaded and is passed back unchanged to onLoadLaporan.
     */
    public void showFilterDialog(final int jenis) {

        AlertDialog.Builder filterachievement = new AlertDialog.Builder(context);
        @SuppressLint("InflateParams") View viewAchievement = View.inflate(context, R.layout.laporan_filter_layout, null);
        spinnerAsalKeperluan =  viewAchievement.findViewById(R.id.spinner_interval_keperluan_asal_laporan);
        spinnerFilter =  viewAchievement.findViewById(R.id.spinner_interval_waktu_laporan);
        customIntervalView =  viewAchievement.findViewById(R.id.custom_interval_waktu_laporan);
        TextView textViewStartIntervalLaporan = viewAchievement.findViewById(R.id.text_start_custom_interval_laporan);
        TextView textViewEndIntervalLaporan = viewAchievement.findViewById(R.id.text_end_custom_interval_laporan);
        final Button btnSubmitFilter = viewAchievement.findViewById(R.id.btn_selesai_filter);

        filterachievement.setView(viewAchievement);

        final AlertDialog dialog = filterachievement.create();
        // Both date labels are reset to the current month's first and last day each time the
        // dialog opens, while the stored custom interval keeps its old values until loadData runs
        // with Custom selected.
        textViewStartIntervalLaporan.setText(DateTimeHelper.convertFormatDate(DateTimeHelper.getStartDateMonth(),"yyyy-MM-dd"));
        textViewEndIntervalLaporan.setText(DateTimeHelper.convertFormatDate(DateTimeHelper.getEndDateMonth(),"yyyy-MM-dd"));
        startPicker = new TextDateTimePicker(context,textViewStartIntervalLaporan, TextDateTimePicker.DATE_TYPE,"yyyy-MM-dd");
        endPicker = new TextDateTimePicker(context,textViewEndIntervalLaporan, TextDateTimePicker.DATE_TYPE,"yyyy-MM-dd");
        // The end picker cannot go below the start date. The listener below moves this bound
        // whenever the start changes, so picking a later start also raises the earliest allowed
        // end.
        endPicker.setMinDate(DateTimeHelper.convertStringToDate(textViewStartIntervalLaporan.getText().toString(),"yyyy-MM-dd"));

        startPicker.setListener(new EdittextDateTimePicker.DateTimeListener() {
            @Override
            public void onDateTimeConfirmed(String time) {

                endPicker.setMinDate(DateTimeHelper.convertStringToDate(startPicker.getTextView().getText().toString(),"yyyy-MM-dd"));
                loadData();
                filterLaporanListener.onLoadLaporan(jenis);
            }
        });

        endPicker.setListener(new EdittextDateTimePicker.DateTimeListener() {
            @Override
            public void onDateTimeConfirmed(String time) {
                loadData();
                filterLaporanListener.onLoadLaporan(jenis);
            }
        });

        spinnerAsalKeperluan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // The first callback is skipped because the spinner fires one when its adapter and
            // selection are set during setup, so opening the dialog does not reload the report.
            int selectionCount = 0;

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(selectionCount++ > 0) {
                    loadData();
                    filterLaporanListener.onLoadLaporan(jenis);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            int selectionCount = 0;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The reload skips the first callback, but the visibility update runs every time,
                // so a restored Custom selection shows the date pickers as soon as the dialog
                // opens.
                if(selectionCount++>0) {
                    loadData();
                    filterLaporanListener.onLoadLaporan(jenis);
                }
                //if interval equals custom interval, show custom interval section
                if(i==4){
                    customIntervalView.setVisibility(View.VISIBLE);
                }else{
                    customIntervalView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The finish button only closes the dialog, because each change has already been applied
        // through the listeners.
        btnSubmitFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        // The spinners are filled after their listeners are attached, so the setSelection calls
        // here produce the first callbacks that the counters swallow.
        refreshSpinnerFilters();
        if(jenis == 0){
            refreshAsalKeperluan("asal_pemasukan");
        }else if(jenis == 1){
            refreshAsalKeperluan("keperluan");
        }else if(jenis == 2){
            refreshAsalKeperluan("mutasi");
        }
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();

    }

    /**
     * onLoadLaporan is called after each applied change, with the same jenis that opened the
     * dialog.
     */
    public interface FilterLaporanListener{
        void onLoadLaporan(int jenis);
    }

}

/*
 * Shows an income, expense or transfer report as a table built in code. A toolbar spinner or the
 * filter dialog calls loadLaporan with category 0, 1 or 2. A background task then builds a SQL
 * query from the filter dialog's current choices and turns the result set into string rows plus
 * closing totals rows. On the main thread it swaps those into the fragment's fields and rebuilds
 * the TableLayout. headersTable and listData hold the last finished report, and they are what
 * export and onActivityResult hand to the export view. refreshMenuToolbar must run before
 * actionExport or actionFilterReport, because only it assigns spinnerLaporan.
 */
package com.lormevel.pribadiku.fragments;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.ui.laporan.ExportToExcelView;
import com.lormevel.pribadiku.ui.laporan.FilterLaporanView;

import java.sql.ResultSet;
import java.util.ArrayList;

public class ReportFragment extends Fragment{

    /**
     * Cleared and refilled on every load: first the header row, then one row per entry of
     * listData.
     */
    private TableLayout tableLayout;
    /**
     * Scratch row shared by addHeaders and addData; each call replaces it with a fresh row before
     * filling it.
     */
    private TableRow tableRow;
    /**
     * Assigned only in onPostExecute, so it is null until the first load finishes; its length sets
     * the column count of the header row.
     */
    private String[] headersTable;
    /**
     * Rows of the last finished load, with any totals rows at the end; a totals row is marked by
     * an empty first cell.
     */
    private ArrayList<String[]> listData=new ArrayList<>();
    /**
     * Empty-state layout, made visible when a load yields no rows and hidden otherwise.
     */
    private LinearLayout textTidakAdaData;
    /**
     * Receives the HTML summary of the active filters that each load builds.
     */
    private TextView textDetails;
    /**
     * Toolbar spinner, set in refreshMenuToolbar; its selected position is the category passed to
     * loadLaporan.
     */
    private Spinner spinnerLaporan;
    /**
     * Every filter value the background query reads comes from here, at the moment doInBackground
     * runs.
     */
    private FilterLaporanView filterLaporanView;
    private ExportToExcelView exportToExcelDialog;

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState){
        // initViews starts the first load, so the table fills right after the view is created.
        View view=inflater.inflate(R.layout.laporan_view, container, false);
        if(getActivity()!=null){
            // Keeps the soft keyboard hidden when this screen opens.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        initViews(view);
        return view;
    }

    // escapes single quotes so a value can be placed inside a quoted SQL literal
    private static String escapeSql(String value){
        // Doubling each quote keeps a value inside its SQL literal, e.g. O'Brien becomes O''Brien;
        // null passes through as null.
        return value==null?null:value.replace("'", "''");
    }

    /**
     * Builds one bold white cell per header name, with a one-pixel right and bottom margin around
     * each cell. onPostExecute calls it right after clearing the table, so the header is always
     * the first row.
     */
    private void addHeaders(){
        tableRow=new TableRow(getContext());
        TableRow.LayoutParams layoutParams=new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tableRow.setLayoutParams(layoutParams);

        for(String s:headersTable){
            TextView tv=new TextView(getContext());
            tv.setText(s);
            tv.setBackground(getResources().getDrawable(R.drawable.border_background));
            tv.setTextColor(Color.WHITE);
            tv.setTextSize(14f);
            tv.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            TableRow.LayoutParams params=new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 1, 1);
            tv.setLayoutParams(params);
            tv.setPadding(5, 5, 5, 5);
            tableRow.addView(tv);
        }
        tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Adds one row of cells. The last cell is shown as rupiah and right-aligned. A row whose first
     * cell is empty is a totals row and is drawn bold at 17sp with no background. Example: {"",
     * "", "", "", "", "", "Total", "150000"} gives a bold row whose last cell is
     * CurrencyHelper.convertToRupiah("150000").
     */
    private void addData(String[] datas){
        tableRow=new TableRow(getContext());
        TableRow.LayoutParams layoutParams=new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tableRow.setLayoutParams(layoutParams);
        for(int i=0; i<datas.length; i++){
            TextView tv=new TextView(getContext());
            String data="";
            // In all three header sets "Jumlah" is the last column, so the last cell is always an
            // amount.
            if(i==datas.length-1){
                tv.setGravity(Gravity.END);
                data=CurrencyHelper.convertToRupiah(datas[i]);
            }else{
                data=datas[i];
            }
            tv.setText(data);
            tv.setTextColor(Color.BLACK);
            // Data rows always carry a row number starting at 1 in their first cell, so only the
            // totals rows built in loadLaporan have it empty.
            if(datas[0].equalsIgnoreCase("")){
                tv.setBackground(null);
                tv.setTextSize(17f);
                tv.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
            }else{
                tv.setTextSize(13f);
                tv.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                tv.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.edittext_rounded_accent, getResources().newTheme()));
            }
            TableRow.LayoutParams params=new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 1, 1);
            tv.setLayoutParams(params);
            tv.setPadding(5, 5, 5, 5);
            tableRow.addView(tv);
        }
        tableLayout.addView(tableRow, new TableLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void initViews(View view){
        ImageView imageTidakAdaData=(ImageView) view.findViewById(R.id.image_view_tidak_ada_data);
        // The picture shown with the empty state depends on Helper.isProVersion().
        imageTidakAdaData.setImageResource(Helper.isProVersion()?R.drawable.image_uang_pro:R.drawable.image_uang);

        textTidakAdaData=(LinearLayout) view.findViewById(R.id.text_tidak_ada_data);
        textDetails=(TextView) view.findViewById(R.id.textview_filter_details);
        // Putting the TextView in the selected state is what lets it marquee-scroll, when its
        // layout asks for a marquee.
        textDetails.setSelected(true);
        // The filter dialog reports the category to reload with, which loadLaporan reads the same
        // way as the spinner position.
        filterLaporanView=new FilterLaporanView(getContext(), new FilterLaporanView.FilterLaporanListener(){
            @Override
            public void onLoadLaporan(int idLaporan){
                loadLaporan(idLaporan);
            }
        });
        exportToExcelDialog=new ExportToExcelView(getActivity());
        tableLayout=(TableLayout) view.findViewById(R.id.maintable);
        // Loads the income report (category 0) straight away, before the toolbar spinner exists.
        loadLaporan(0);
    }

    @SuppressLint("StaticFieldLeak")
    private void loadLaporan(final int category){
        Utils.LoggingError("loadLaporan", "category : "+category);
        new AsyncTask<Void, Void, Void>(){
            private ProgressDialog progressDialog;
            // HTML summary of the chosen filters, built alongside the query and shown in
            // textDetails.
            String detailLaporan="";
            // Each load gathers its own rows and headers, so loads running side by side on the
            // pool never mix; they replace the fragment's on the main thread.
            private final ArrayList<String[]> listData=new ArrayList<>();
            // Starts from the fragment's current headers, so a load that matches no category
            // publishes the previous headers again.
            private String[] headersTable=ReportFragment.this.headersTable;
            @Override
            protected Void doInBackground(Void... voids){
                try{
                    // The query is built from two parts that each begin with "where": an optional
                    // category filter and a date filter. When both are present, the date part's
                    // "where" becomes "and".
                    if(category==0){//pemasukan
                        detailLaporan="";
                        String qPemasukan="";
                        // Position 0 of the category spinner means all categories; any other
                        // choice is compared in lower case, e.g. "Gaji" gives asal_pemasukan
                        // ='gaji'.
                        if(filterLaporanView.getSpinnerAsalKeperluanItem()>0){
                            qPemasukan=" where asal_pemasukan ='"+escapeSql(filterLaporanView.getObjectAsalKeperluan()
                                    .toString().toLowerCase())+"'";
                            detailLaporan+="Asal Pemasukan : <b>"+filterLaporanView.getObjectAsalKeperluan()
                                    .toString()+"</b>, ";
                        }else{
                            detailLaporan=detailLaporan+" <b>Semua Kategori Pemasukan</b>,";
                        }

                        String tgl="";
                        // Filter positions are 0 today, 1 last seven days, 2 this month, 3 this
                        // year and 4 a custom range.
                        if(filterLaporanView.getSpinnerFilterItem()==0){//hari ini
                            detailLaporan+=" Laporan hari ini";

                            // Compares against today's local date as yyyy-mm-dd text, so only
                            // values stored in exactly that form match.
                            tgl=" where tanggal_pemasukan = strftime('%Y-%m-%d',  datetime('now', 'localtime')) ";

                        }else if(filterLaporanView.getSpinnerFilterItem()==1){//7 hari ini
                            detailLaporan+=" Laporan 7 Hari ini";

                            // The window covers today plus the six days before it, as local
                            // dates, so a plain date on the first day is in.
                            tgl=" where date(tanggal_pemasukan) BETWEEN date('now', 'localtime', '-6 days') AND date('now', 'localtime')";

                        }else if(filterLaporanView.getSpinnerFilterItem()==2){//bulan ini
                            detailLaporan+=" Laporan Bulan ini";

                            tgl=" where strftime('%m',tanggal_pemasukan) = strftime('%m',date('now')) AND strftime('%Y',tanggal_pemasukan) = strftime('%Y',date('now'))";

                        }else if(filterLaporanView.getSpinnerFilterItem()==3){//tahun ini
                            detailLaporan+=" Laporan Tahun ini";

                            tgl=" where strftime('%Y',tanggal_pemasukan) = strftime('%Y',date('now'))";

                        }else if(filterLaporanView.getSpinnerFilterItem()==4){//custom
                            detailLaporan=detailLaporan+" Laporan tanggal "+filterLaporanView.getStartCustomInterval()+" sampai "+filterLaporanView.getEndCustomInterval();

                            // BETWEEN is inclusive at both ends and, on text, compares character
                            // by character, so both bounds must use the same date format as the
                            // stored column.
                            tgl=" where tanggal_pemasukan BETWEEN '"+escapeSql(filterLaporanView.getStartCustomInterval())+"' AND '"
                                    +escapeSql(filterLaporanView.getEndCustomInterval())+"'";
                        }
                        // Example: category "gaji" with filter 0 gives " where asal_pemasukan
                        // ='gaji' and tanggal_pemasukan = strftime(...)".
                        String q=qPemasukan;
                        if(qPemasukan.length()>0){
                            tgl=tgl.replace("where", "and");
                        }
                        q=q+tgl;
                        // The username clause starts with AND, so it relies on q already holding a
                        // where clause, which each date case supplies. The LEFT JOIN keeps entries
                        // with no matching account, 'rekening_utama' is shown as "Rekening Utama",
                        // and rows come newest date first.
                        ResultSet rs=App.app().dbLocalHelper.executeQuery("Select a.judul_pemasukan,a.tanggal_pemasukan,a.asal_pemasukan,a.jumlah_pemasukan,a.jenis_pemasukan,a.keterangan, (CASE a.id_rekening WHEN 'rekening_utama' THEN 'Rekening Utama' else b.nama_bank END ) as nama_bank  from tbl_pemasukan a LEFT JOIN tbl_rekening b ON a.id_rekening = b.id_rekening "+q+" AND a.username = '"+escapeSql(App.USER_DATA.getUsername())+"'  order by date(a.tanggal_pemasukan) desc");
                        //headers table
                        headersTable=new String[]{"No", "Judul", "Tanggal Pemasukan", "Asal Pemasukan",
                                "Jenis Pembayaran", "Nama Bank",
                                "Keterangan", "Jumlah"};

                        // A null result set leaves listData empty, so onPostExecute shows the
                        // empty state.
                        if(rs!=null){
                            long totalPemasukan=0;
                            int c=1;
                            // c numbers the rows from 1. The amount is kept as text for display
                            // and also summed as a long for the total.
                            while(rs.next()){
                                String[] datas={c+"", rs.getString("judul_pemasukan"),
                                        rs.getString("tanggal_pemasukan"),
                                        rs.getString("asal_pemasukan"),
                                        rs.getString("jenis_pemasukan"),
                                        rs.getString("nama_bank"),
                                        rs.getString("keterangan"),
                                        rs.getString("jumlah_pemasukan")};
                                totalPemasukan+=rs.getLong("jumlah_pemasukan");
                                listData.add(datas);
                                c++;
                            }
                            // The totals row is added only when there are entries; two entries of
                            // 50000 and 100000 give {"", "", "", "", "", "", "Total", "150000"},
                            // eight cells to match the eight headers.
                            if(listData.size()>0){
                                String[] datas={"", "", "", "", "",
                                        "", "Total", totalPemasukan+""};
                                listData.add(datas);
                            }
                        }
                    }else if(category==1){//pengeluaran
                        // Same two-part query as the income branch, with the category matched
                        // against keperluan in tbl_pengeluaran.
                        String qPengeluaran="";
                        if(filterLaporanView.getSpinnerAsalKeperluanItem()>0){
                            qPengeluaran=" where keperluan ='"+escapeSql(filterLaporanView.getObjectAsalKeperluan()
                                    .toString().toLowerCase())+"'";
                            detailLaporan+=" <b>Keperluan pengeluaran</b> : <b>"+filterLaporanView.getObjectAsalKeperluan()
                                    .toString().toLowerCase()+"</b>, ";
                        }else{
                            detailLaporan=detailLaporan+" <b>Semua Kategori Pemasukan</b>,";
                        }

                        String tgl="";
                        if(filterLaporanView.getSpinnerFilterItem()==0){//hari ini
                            detailLaporan+=" Laporan hari ini";

                            tgl=" where tanggal_pengeluaran = strftime('%Y-%m-%d',  datetime('now', 'localtime')) ";

                        }else if(filterLaporanView.getSpinnerFilterItem()==1){//7 hari ini
                            detailLaporan+=" Laporan 7 Hari ini";

                            // Seven local days including today, e.g. today and the six days before
                            // it.
                            tgl=" where date(tanggal_pengeluaran) BETWEEN date('now', 'localtime', '-6 days') AND date('now', 'localtime')";

                        }else if(filterLaporanView.getSpinnerFilterItem()==2){//bulan ini
                            detailLaporan+=" Laporan Bulan ini";

                            tgl=" where strftime('%m',tanggal_pengeluaran) = strftime('%m',date('now')) AND strftime('%Y',tanggal_pengeluaran) = strftime('%Y',date('now'))";

                        }else if(filterLaporanView.getSpinnerFilterItem()==3){//tahun ini
                            detailLaporan+=" Laporan Tahun ini";

                            tgl=" where strftime('%Y',tanggal_pengeluaran) = strftime('%Y',date('now'))";

                        }else if(filterLaporanView.getSpinnerFilterItem()==4){//custom
                            detailLaporan=detailLaporan+" Laporan tanggal "+filterLaporanView.getStartCustomInterval()+" sampai "+filterLaporanView.getEndCustomInterval();

                            tgl=" where tanggal_pengeluaran BETWEEN '"+escapeSql(filterLaporanView.getStartCustomInterval())+"' AND '"
                                    +escapeSql(filterLaporanView.getEndCustomInterval())+"'";
                        }
                        String q=qPengeluaran;
                        if(qPengeluaran.length()>0){
                            tgl=tgl.replace("where", "and");
                        }
                        q=q+tgl;
                        // Same shape as the income query: LEFT JOIN for the bank name, then the
                        // username clause appended with AND, newest first.
                        ResultSet rs=App.app().dbLocalHelper.executeQuery("Select a.judul_pengeluaran,a.tanggal_pengeluaran,a.keperluan,a.jumlah_pengeluaran,a.jenis_pembayaran,a.keterangan_pengeluaran, (CASE a.id_rekening WHEN 'rekening_utama' THEN 'Rekening Utama' ELSE b.nama_bank END) as nama_bank from tbl_pengeluaran a LEFT JOIN tbl_rekening b ON a.id_rekening = b.id_rekening "+q+" AND a.username = '"+escapeSql(App.USER_DATA.getUsername())+"'  order by date(a.tanggal_pengeluaran) desc");

                        //headers table
                        headersTable=new String[]{"No", "Judul", "Tanggal Pengeluaran", "Keperluan",
                                "Jenis Pembayaran", "Nama Bank",
                                "Keterangan", "Jumlah"};

                        if(rs!=null){
                            int c=1;
                            long totalPengeluaran=0;
                            while(rs.next()){
                                String[] datas={c+"", rs.getString("judul_pengeluaran"),
                                        rs.getString("tanggal_pengeluaran"),
                                        rs.getString("keperluan"),
                                        rs.getString("jenis_pembayaran"),
                                        rs.getString("nama_bank"),
                                        rs.getString("keterangan_pengeluaran"),
                                        rs.getString("jumlah_pengeluaran")};
                                // Each amount is added as a long so the total row holds the full
                                // sum of the listed entries.
                                totalPengeluaran+=rs.getLong("jumlah_pengeluaran");
                                listData.add(datas);
                                c++;
                            }
                            // The empty first cell of the totals row is what makes addData style
                            // it as a totals row.
                            if(listData.size()>0){
                                String[] datas={"", "", "", "", "",
                                        "", "Total", totalPengeluaran+""};
                                listData.add(datas);
                            }
                        }
                    }else if(category==2){//mutasi
                        // The chosen account matches a transfer as either its source or its
                        // destination. The id comes from getIdRekeningMutasi, while the summary
                        // shows the spinner's displayed object.
                        String qMutasi="";
                        if(filterLaporanView.getSpinnerAsalKeperluanItem()>0){
                            String idRekening=escapeSql(filterLaporanView.getIdRekeningMutasi().toLowerCase());
                            qMutasi=" where (asal_dompet ='"+idRekening+"' OR tujuan_dompet ='"+idRekening
                                    +"')";
                            detailLaporan+=" <b>Mutasi</b> : <b>"+filterLaporanView.getObjectAsalKeperluan()
                                    .toString().toLowerCase()+"</b>, ";
                        }else{
                            detailLaporan=detailLaporan+" <b>Semua Mutasi</b>,";
                        }

                        String tgl="";
                        if(filterLaporanView.getSpinnerFilterItem()==0){//hari ini
                            tgl=" where tanggal_dompet = strftime('%Y-%m-%d',  datetime('now', 'localtime')) ";
                            detailLaporan+=" Laporan hari ini";

                        }else if(filterLaporanView.getSpinnerFilterItem()==1){//7 hari ini
                            detailLaporan+=" Laporan 7 Hari ini";

                            tgl=" where date(tanggal_dompet) BETWEEN date('now', 'localtime', '-6 days') AND date('now', 'localtime')";

                        }else if(filterLaporanView.getSpinnerFilterItem()==2){//bulan ini
                            detailLaporan+=" Laporan Bulan ini";

                            // Unlike the other reports, this month runs from the first day of the
                            // month up to today, as local dates.
                            tgl=" where date(tanggal_dompet) BETWEEN date('now', 'localtime', 'start of month') AND date('now', 'localtime')";

                        }else if(filterLaporanView.getSpinnerFilterItem()==3){//tahun ini
                            detailLaporan+=" Laporan Tahun ini";

                            // The year is compared with the device's current year, formatted as
                            // "yyyy" by DateTimeHelper.
                            tgl=" where strftime('%Y',tanggal_dompet) ='"+DateTimeHelper.getDateNowCustomString("yyyy")+"'";

                        }else if(filterLaporanView.getSpinnerFilterItem()==4){//custom
                            detailLaporan=detailLaporan+" Laporan tanggal "+filterLaporanView.getStartCustomInterval()+" sampai "+filterLaporanView.getEndCustomInterval();

                            tgl=" where tanggal_dompet BETWEEN '"+escapeSql(filterLaporanView.getStartCustomInterval())+"' AND '"
                                    +escapeSql(filterLaporanView.getEndCustomInterval())+"'";
                        }
                        String q=qMutasi;
                        if(qMutasi.length()>0){
                            tgl=tgl.replace("where", "and");
                        }
                        q=q+tgl;
                        // tbl_rekening is joined twice, c for the source and b for the
                        // destination, so both sides can show a bank name. The aliases asal_dompet
                        // and tujuan_dompet carry these display labels: 'rekening_utama' becomes
                        // "Rekening Utama", 'tunai' becomes "Tunai", and a 'pemasukan' source
                        // becomes "pemasukan" followed by the status. The getString calls below
                        // read these labels.
                        String qq="Select a.tanggal_dompet,a.status, a.jumlah_dompet,keterangan, " +
                                "(CASE a.asal_dompet    WHEN 'pemasukan' THEN a.asal_dompet || ' ' || a.status " +
                                "   WHEN 'rekening_utama' THEN 'Rekening Utama'    WHEN 'tunai' THEN 'Tunai' " +
                                "   ELSE c.nama_bank END) as asal_dompet, (CASE a.tujuan_dompet " +
                                "   WHEN 'rekening_utama' THEN 'Rekening Utama'    WHEN 'tunai' THEN 'Tunai' " +
                                "   ELSE b.nama_bank END) as tujuan_dompet from tbl_dompet a LEFT JOIN tbl_rekening b " +
                                "ON a.tujuan_dompet = b.id_rekening LEFT JOIN  tbl_rekening c " +
                                "ON a.asal_dompet = c.id_rekening  "+q+" AND a.username = '"+escapeSql(App.USER_DATA.getUsername())+"'  order by date(a.tanggal_dompet) desc";

                        // Writes the full transfer query to the log.
                        Utils.LoggingError("Query", "mutasi query : "+qq);
                        ResultSet rs=App.app().dbLocalHelper.executeQuery(qq);

                        //headers table
                        headersTable=new String[]{"No", "Tanggal Mutasi", "Status", "Asal Mutasi",
                                "Tujuan Mutasi", "Keterangan", "Jumlah"};

                        // Each row goes into exactly one of three totals, judged on the display
                        // labels. A row from "Rekening Utama" to "Tunai" counts as debit. A row
                        // from "Tunai" to "Rekening Utama" counts as cash to account. A row where
                        // both sides or neither side is cash falls into the third total.
                        if(rs!=null){
                            int c=1;
                            long totalDebet=0;
                            long totalTunai=0;
                            long totalPemasukan=0;
                            while(rs.next()){
                                String[] datas={c+"",
                                        rs.getString("tanggal_dompet"),
                                        rs.getString("status"),
                                        rs.getString("asal_dompet"),
                                        rs.getString("tujuan_dompet"),
                                        rs.getString("keterangan"),
                                        rs.getString("jumlah_dompet")};
                                if(!rs.getString("asal_dompet")
                                        .toLowerCase().contains("tunai")
                                        && rs.getString("tujuan_dompet")
                                        .equalsIgnoreCase("tunai")){//debet
                                    totalDebet+=rs.getLong("jumlah_dompet");

                                }else if(rs.getString("asal_dompet")
                                        .toLowerCase().contains("tunai")
                                        && !rs.getString("tujuan_dompet")
                                        .equalsIgnoreCase("tunai")){//tunai ke rek
                                    totalTunai+=rs.getLong("jumlah_dompet");
                                }else{
                                    totalPemasukan+=rs.getLong("jumlah_dompet");
                                }
                                listData.add(datas);
                                c++;
                            }
                            // Four totals rows of seven cells each, matching the seven transfer
                            // headers; the last row is the sum of the three others.
                            if(listData.size()>0){
                                String[] total1={"", "", "", "", "",
                                        "Total Aktifitas Debet", totalDebet+""};

                                String[] total2={"", "", "", "", "",
                                        "Total Aktifitas Tunai Ke Rekening", totalTunai+""};

                                String[] total3={"", "", "", "", "",
                                        "Total Aktifitas Pemasukan", totalPemasukan+""};

                                String[] total4={"", "", "", "", "",
                                        "Total Aktifitas", (totalPemasukan+totalDebet+totalTunai)+""};

                                listData.add(total1);
                                listData.add(total2);
                                listData.add(total3);
                                listData.add(total4);
                            }
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid){
                super.onPostExecute(aVoid);
                // Publishing happens before the isAdded check, so export sees the latest data even
                // if the table can't be drawn.
                ReportFragment.this.listData=listData;
                ReportFragment.this.headersTable=headersTable;
                // A fragment that left its activity while the rows loaded has no resources to
                // build the table with.
                if(!isAdded()) return;
                // Clears again because an overlapping load may have added rows since this task's
                // onPreExecute.
                tableLayout.removeAllViews();

                addHeaders();
                // With no rows, only the header row stays and the empty-state layout is shown.
                if(listData.size()>0){
                    textTidakAdaData.setVisibility(View.GONE);
                    for(int i=0; i<listData.size(); i++){
                        addData(listData.get(i));
                    }
                }else{
                    textTidakAdaData.setVisibility(View.VISIBLE);
                }
                // API 24 and up take the mode flag; older versions use the one-argument form.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    textDetails.setText(Html.fromHtml(detailLaporan, Html.FROM_HTML_MODE_LEGACY));

                }else{
                    textDetails.setText(Html.fromHtml(detailLaporan));
                }
                // The dialog is closed only after the table and summary are in place.
                if(progressDialog!=null){
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            protected void onPreExecute(){
                super.onPreExecute();
                try{
                    progressDialog=new ProgressDialog(getContext(),
                            5);
                    // The dialog can't be dismissed by the user, so the screen stays blocked until
                    // onPostExecute closes it.
                    progressDialog.setCancelable(false);
                    progressDialog.setMessage("Memproses Data....");
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.show();
                    tableLayout.removeAllViews();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Names the file after the selected report label, e.g. "Pengeluaran", and exports the last
     * finished headers and rows, totals rows included.
     */
    public void actionExport(){
        exportToExcelDialog.setNamaFileString(spinnerLaporan.getSelectedItem().toString());
        exportToExcelDialog.showExportDialog(headersTable, listData);
    }

    public void actionFilterReport(){
        // Passes the current spinner position so the dialog offers the choices for that report
        // type.
        filterLaporanView.showFilterDialog(spinnerLaporan.getSelectedItemPosition());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        // pass along the activity result to the export view
        exportToExcelDialog.onActivityResult(requestCode, resultCode, data, headersTable, listData);
    }

    /**
     * Builds a new adapter and listener on each call; returns early with no context, leaving
     * spinnerLaporan as it was.
     */
    public void refreshMenuToolbar(Menu menu){
        if(getContext()==null) return;
        MenuItem itemLaporan=menu.findItem(R.id.action_spinner_laporan);
        spinnerLaporan=(Spinner) itemLaporan.getActionView();

        TableRow.LayoutParams params=new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                TableRow.LayoutParams.WRAP_CONTENT);
        spinnerLaporan.setLayoutParams(params);

        // The order of these labels is the category index loadLaporan expects: 0 income, 1
        // expense, 2 transfers.
        String[] laporan={"Pemasukan", "Pengeluaran", "Mutasi"};
        ArrayAdapter<String> spinnerLaporanAdapter=new ArrayAdapter<String>(getContext(),
                R.layout.spinner_dropdown_item_text_white, laporan);
        spinnerLaporan.setAdapter(spinnerLaporanAdapter);
        // A Spinner usually reports its initial selection once it is laid out, which starts a load
        // for position 0.
        spinnerLaporan.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                loadLaporan(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent){

            }
        });

    }
}

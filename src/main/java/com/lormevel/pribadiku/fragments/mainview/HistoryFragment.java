/*
 * Shows the user's saved money records in a list, either as individual rows from the local
 * database or as per-month totals. onCreateView calls initViews, which binds the views, decides
 * the row limit and simulates a tap on the "semua" button. That tap goes through onClick, which
 * sets riwayatCategory, highlights the matching button and calls setUpListView. setUpListView
 * queries the database on a background task and hands the rows to the RecyclerView adapter on the
 * UI thread. A "refresh_all" broadcast, registered in onViewCreated and removed in onDestroyView,
 * recomputes the limit and reloads the list.
 */
package com.lormevel.pribadiku.fragments.mainview;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.fragments.RewardAdsFragment;
import com.lormevel.pribadiku.helper.BroadcastHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.ui.MainActivity;
import com.lormevel.pribadiku.ui.riwayat.ListRiwayatSectionAdapter;
import com.lormevel.pribadiku.ui.riwayat.RiwayatObjectHelper;

import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * Handles clicks for all six header buttons itself, so every click ends up in onClick below.
 */
public class HistoryFragment extends Fragment implements View.OnClickListener{

    /**
     * Category buttons; setColorCategory gives exactly one of them the primary background at a
     * time.
     */
    private TextView btnSemua, btnPemasukan, btnPengeluaran, btnMutasi, btnBulanan;
    /**
     * btnLimit is visible only while limitData caps the query; viewData and textTidakAdaData are
     * toggled so that only one of them shows.
     */
    private LinearLayout btnLimit,  viewData, textTidakAdaData;
    private RecyclerView rvRiwayat;
    /**
     * The list the adapter is built on; onPostExecute refills this same instance on the UI thread
     * instead of replacing it.
     */
    private ArrayList<RiwayatObjectHelper> listData = new ArrayList<>();

    /**
     * riwayatCategory selects the query in setUpListView and starts as "semua". limitData is
     * appended verbatim after the ORDER BY clause and is either empty or " limit 20".
     */
    private String riwayatCategory = "semua", limitData;
    private ListRiwayatSectionAdapter listAdapter;

    /**
     * Must run before any query: it sets limitData and binds rvRiwayat, viewData and
     * textTidakAdaData, which the first task's onPostExecute uses.
     */
    private void initViews(View v){
        btnSemua =  v.findViewById(R.id.btn_riwayat_semua);
                    btnSemua.setOnClickListener(this);
        btnPemasukan =  v.findViewById(R.id.btn_riwayat_pemasukan);
                    btnPemasukan.setOnClickListener(this);
        btnPengeluaran =  v.findViewById(R.id.btn_riwayat_pengeluaran);
                    btnPengeluaran.setOnClickListener(this);
        btnMutasi =  v.findViewById(R.id.btn_riwayat_mutasi);
                    btnMutasi.setOnClickListener(this);
        btnBulanan =  v.findViewById(R.id.btn_riwayat_bulanan);
                    btnBulanan.setOnClickListener(this);

        btnLimit = v.findViewById(R.id.btn_limit_riwayat);
        btnLimit.setOnClickListener(this);
        ImageView img_show = v.findViewById(R.id.image_view_tidak_ada_data);
        // Pro users never get a row cap or the limit button; other users go through refreshLimit,
        // which can also lift the cap.
        if(Helper.isProVersion()){
            img_show.setImageResource(R.drawable.image_uang_pro);
            btnLimit.setVisibility(View.GONE);
            limitData = "";
        }else {
            img_show.setImageResource(R.drawable.image_uang);
            refreshLimit();
        }

        viewData = v.findViewById(R.id.view_data_riwayat);
        textTidakAdaData = v.findViewById(R.id.text_tidak_ada_data);
        rvRiwayat = v.findViewById(R.id.rv_riwayat);
        // The list's own size does not depend on its contents, so RecyclerView can skip relayout
        // of the parent when items change.
        rvRiwayat.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvRiwayat.setLayoutManager(linearLayoutManager);

        // Goes through onClick, so the first load both highlights "semua" and runs the query, with
        // no separate code path.
        btnSemua.callOnClick();
    }

    /**
     * Also called from the refresh broadcast, so the cap can change while the fragment is open;
     * the next setUpListView picks up the new limitData.
     */
    private void refreshLimit(){
        //limit data
        if(Helper.isProVersion() || MainActivity.main().admobHelper.isHideAds(3)){
            // No cap when the user is pro or when admobHelper.isHideAds(3) returns true.
            limitData = "";
            btnLimit.setVisibility(View.GONE);
        }else{
            // The leading space keeps the clause separate from the SQL it is appended to; the
            // query keeps only the 20 newest rows by tgl_input.
            limitData = " limit 20";
            btnLimit.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each category case sets the category and highlight and then falls out to setUpListView.
        // The limit button and unknown ids return early, so they do not reload the list.
        switch (v.getId()){
            case R.id.btn_riwayat_semua:
                riwayatCategory = "semua";
                setColorCategory(R.id.btn_riwayat_semua);
                break;
            case R.id.btn_riwayat_pemasukan:
                riwayatCategory = "pemasukan";
                setColorCategory(R.id.btn_riwayat_pemasukan);
                break;
            case R.id.btn_riwayat_pengeluaran:
                riwayatCategory = "pengeluaran";
                setColorCategory(R.id.btn_riwayat_pengeluaran);
                break;
            case R.id.btn_riwayat_mutasi:
                riwayatCategory = "mutasi";
                setColorCategory(R.id.btn_riwayat_mutasi);
                break;
            case R.id.btn_riwayat_bulanan:
                riwayatCategory = "bulanan";
                setColorCategory(R.id.btn_riwayat_bulanan);
                break;
            case R.id.btn_limit_riwayat:
                //show reward ads
                MainActivity.main().addFragment(new RewardAdsFragment());
                return;
            default:
                return;
        }
        setUpListView();
    }

    /**
     * Gives the chosen button the primary background with white text and resets the other four to
     * a white background with black text. It also sets riwayatCategory again, so calling it alone
     * keeps the category and the highlight in step. An id that matches none of the branches
     * changes nothing.
     */
    private void setColorCategory(int btnType){
        if(btnType == R.id.btn_riwayat_semua){
            riwayatCategory = "semua";
            btnSemua.setBackgroundResource(R.color.colorPrimary);
            btnSemua.setTextColor(getResources().getColor(android.R.color.white));

            btnBulanan.setBackgroundResource(android.R.color.white);
            btnBulanan.setTextColor(getResources().getColor(android.R.color.black));

            btnPemasukan.setBackgroundResource(android.R.color.white);
            btnPemasukan.setTextColor(getResources().getColor(android.R.color.black));

            btnPengeluaran.setBackgroundResource(android.R.color.white);
            btnPengeluaran.setTextColor(getResources().getColor(android.R.color.black));

            btnMutasi.setBackgroundResource(android.R.color.white);
            btnMutasi.setTextColor(getResources().getColor(android.R.color.black));
        }else if(btnType == R.id.btn_riwayat_pemasukan){
            riwayatCategory = "pemasukan";
            btnPemasukan.setBackgroundResource(R.color.colorPrimary);
            btnPemasukan.setTextColor(getResources().getColor(android.R.color.white));

            btnBulanan.setBackgroundResource(android.R.color.white);
            btnBulanan.setTextColor(getResources().getColor(android.R.color.black));

            btnSemua.setBackgroundResource(android.R.color.white);
            btnSemua.setTextColor(getResources().getColor(android.R.color.black));

            btnPengeluaran.setBackgroundResource(android.R.color.white);
            btnPengeluaran.setTextColor(getResources().getColor(android.R.color.black));

            btnMutasi.setBackgroundResource(android.R.color.white);
            btnMutasi.setTextColor(getResources().getColor(android.R.color.black));
        }else if(btnType == R.id.btn_riwayat_pengeluaran){
            riwayatCategory = "pengeluaran";
            btnPengeluaran.setBackgroundResource(R.color.colorPrimary);
            btnPengeluaran.setTextColor(getResources().getColor(android.R.color.white));

            btnBulanan.setBackgroundResource(android.R.color.white);
            btnBulanan.setTextColor(getResources().getColor(android.R.color.black));

            btnPemasukan.setBackgroundResource(android.R.color.white);
            btnPemasukan.setTextColor(getResources().getColor(android.R.color.black));

            btnSemua.setBackgroundResource(android.R.color.white);
            btnSemua.setTextColor(getResources().getColor(android.R.color.black));

            btnMutasi.setBackgroundResource(android.R.color.white);
            btnMutasi.setTextColor(getResources().getColor(android.R.color.black));
        }else if(btnType == R.id.btn_riwayat_mutasi){
            riwayatCategory = "mutasi";
            btnMutasi.setBackgroundResource(R.color.colorPrimary);
            btnMutasi.setTextColor(getResources().getColor(android.R.color.white));

            btnBulanan.setBackgroundResource(android.R.color.white);
            btnBulanan.setTextColor(getResources().getColor(android.R.color.black));

            btnPemasukan.setBackgroundResource(android.R.color.white);
            btnPemasukan.setTextColor(getResources().getColor(android.R.color.black));

            btnPengeluaran.setBackgroundResource(android.R.color.white);
            btnPengeluaran.setTextColor(getResources().getColor(android.R.color.black));

            btnSemua.setBackgroundResource(android.R.color.white);
            btnSemua.setTextColor(getResources().getColor(android.R.color.black));
        }else if(btnType == R.id.btn_riwayat_bulanan){
            riwayatCategory = "bulanan";
            btnBulanan.setBackgroundResource(R.color.colorPrimary);
            btnBulanan.setTextColor(getResources().getColor(android.R.color.white));

            btnSemua.setBackgroundResource(android.R.color.white);
            btnSemua.setTextColor(getResources().getColor(android.R.color.black));

            btnPemasukan.setBackgroundResource(android.R.color.white);
            btnPemasukan.setTextColor(getResources().getColor(android.R.color.black));

            btnPengeluaran.setBackgroundResource(android.R.color.white);
            btnPengeluaran.setTextColor(getResources().getColor(android.R.color.black));

            btnMutasi.setBackgroundResource(android.R.color.white);
            btnMutasi.setTextColor(getResources().getColor(android.R.color.black));
        }
    }

    // doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value){
        // For example, ab'c becomes ab''c, which SQL reads back as ab'c. A null value stays null,
        // and the string concatenation below then writes the four letters null.
        return value == null ? null : value.replace("'", "''");
    }

    @SuppressLint("StaticFieldLeak")
    private void setUpListView(){
        new AsyncTask<Void, Void, Void>(){
            // The task keeps the category chosen when it was started and its own rows. The rows
            // are copied into the adapter's list on the UI thread in onPostExecute.
            private final String riwayatCategory = HistoryFragment.this.riwayatCategory;
            private final ArrayList<RiwayatObjectHelper> listData = new ArrayList<>();
            @Override
            protected Void doInBackground(Void... voids) {
                // listData here is this task's own list. It is filled here and copied into the
                // adapter's list in onPostExecute.
                listData.clear();

                // These four categories return individual records that share one column layout;
                // "bulanan" below returns monthly totals instead.
                if(riwayatCategory.equalsIgnoreCase("semua") ||
                        riwayatCategory.equalsIgnoreCase("pemasukan") ||
                        riwayatCategory.equalsIgnoreCase("pengeluaran") ||
                        riwayatCategory.equalsIgnoreCase("mutasi")){
                    try {
                        // Renames the table's columns to shared aliases and tags each row with the
                        // literal 'pemasukan'. The LEFT JOIN keeps records that have no image,
                        // with filename and full_path null; a record matching several tbl_image
                        // rows appears once per match.
                        String q1 = "select a.id_pemasukan as id," +
                                "'pemasukan' as category, " +
                                "a.judul_pemasukan as judul, " +
                                "a.tanggal_pemasukan as tanggal, " +
                                "a.asal_pemasukan as asal_keperluan, " +
                                "a.jumlah_pemasukan as nominal, " +
                                "a.keterangan ," +
                                "a.tgl_input," +
                                "a.jenis_pemasukan as jenis, " +
                                " b.filename, b.full_path," +
                                " a.id_rekening" +
                                " from tbl_pemasukan a" +
                                " LEFT JOIN tbl_image b ON a.id_pemasukan = b.id_data" +
                                " where a.username ='"+escapeSql(App.USER_DATA.getUsername())+"' ";


                        // Uses the same aliases in the same column order as q1, because UNION
                        // matches columns by position, not by name.
                        String q2 = "select a.id_pengeluaran as id," +
                                "'pengeluaran' as category ," +
                                "a.judul_pengeluaran as judul, " +
                                " a.tanggal_pengeluaran as tanggal," +
                                " a.keperluan as asal_keperluan, " +
                                "a.jumlah_pengeluaran as nominal , " +
                                "a.keterangan_pengeluaran as keterangan , " +
                                "a.tgl_input_pengeluaran as tgl_input," +
                                "a.jenis_pembayaran as jenis, " +
                                "b.filename, b.full_path," +
                                " a.id_rekening" +
                                " from tbl_pengeluaran a" +
                                " LEFT JOIN tbl_image b ON a.id_pengeluaran = b.id_data" +
                                " where a.username ='"+escapeSql(App.USER_DATA.getUsername())+"' ";

                        //mutasi rekening
                        String q3 = "select a.id_dompet as id, " +
                                "'dompet' as category, " +
                                "('Dompet '  || status) " +
                                " as judul,a.tanggal_dompet as tanggal, " +
                                "replace(a.asal_dompet,'_',' ') as asal_keperluan, " +
                                " a.jumlah_dompet as nominal, " +
                                "a.keterangan , " +
                                "a.tgl_input , " +
                                "a.status as jenis," +
                                " b.filename, b.full_path," +
                                " 'rekening' as id_rekening" +
                                " from tbl_dompet a" +
                                " LEFT JOIN tbl_image b ON a.id_dompet = b.id_data" +
                                " where a.username ='"+escapeSql(App.USER_DATA.getUsername())+"'" +
                                " and a.asal_dompet !='pemasukan' ";

                        // rs stays null only if no branch matches, which the enclosing if rules
                        // out. UNION, not UNION ALL, also drops rows that are identical in every
                        // column. Sorting by tgl_input descending before limitData means " limit
                        // 20" keeps the newest 20.
                        ResultSet rs = null;
                        if(riwayatCategory.equalsIgnoreCase("semua")) {
                            rs = App.app().dbLocalHelper.executeQuery("select * from  (" + q1 + " UNION " + q2 + " UNION " + q3 + ") as Tb order by tgl_input desc "+limitData);
                        }else if(riwayatCategory.equalsIgnoreCase("pemasukan")){
                            rs = App.app().dbLocalHelper.executeQuery("select * from  (" + q1 + ") as Tb order by tgl_input desc "+limitData);
                        }else if(riwayatCategory.equalsIgnoreCase("pengeluaran")){
                            rs = App.app().dbLocalHelper.executeQuery("select * from  (" + q2 + ") as Tb order by tgl_input desc "+limitData);
                        }else if(riwayatCategory.equalsIgnoreCase("mutasi")){
                            rs = App.app().dbLocalHelper.executeQuery("select * from  (" + q3 + ") as Tb order by tgl_input desc "+limitData);
                        }
                        if (rs != null) {
                            // The finally block closes the result set even if a getter throws. The
                            // outer catch only prints the error, so any rows read before the
                            // failure are still shown.
                            try {
                            while (rs.next()){
                                RiwayatObjectHelper objectHelper = new RiwayatObjectHelper();
                                objectHelper.setId(rs.getString("id"));
                                objectHelper.setCategory(rs.getString("category"));
                                objectHelper.setJudul(rs.getString("judul"));
                                objectHelper.setTanggal(rs.getString("tanggal"));
                                objectHelper.setAsalKeperluan(rs.getString("asal_keperluan"));
                                objectHelper.setNominal(rs.getString("nominal"));
                                objectHelper.setJenis(rs.getString("jenis"));
                                objectHelper.setIdRekening(rs.getString("id_rekening"));
                                objectHelper.setKeterangan(rs.getString("keterangan"));
                                // tgl_input is read as a number, matching the numeric ordering
                                // used in the query.
                                objectHelper.setTanggalInput(rs.getLong("tgl_input"));
                                objectHelper.setImageFileName(rs.getString("filename"));
                                objectHelper.setImageFullPath(rs.getString("full_path"));
                                listData.add(objectHelper);
                            }
                            } finally {
                                rs.close();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(riwayatCategory.equalsIgnoreCase("bulanan")){
                    // The inner selects total each table per month as a "YYYY-MM" text, putting 0
                    // in the other table's column. The outer GROUP BY then adds both columns per
                    // month, so a month with only pemasukan rows shows 0 for pengeluaran. The
                    // zero-padded text sorts newest first, and limitData is not applied to this
                    // query.
                    String x = "SELECT bulan,sum(jumlah_pemasukan) as jumlah_pemasukan, sum(jumlah_pengeluaran) as jumlah_pengeluaran FROM ( " +
                            "    SELECT strftime('%Y-%m',I.tanggal_pemasukan) AS bulan  " +
                            "         , sum(I.jumlah_pemasukan) AS jumlah_pemasukan  " +
                            "         , 0 AS jumlah_pengeluaran " +
                            "      FROM tbl_pemasukan I " +
                            "     WHERE I.username ='"+escapeSql(App.USER_DATA.getUsername())+"'" +
                            "    GROUP BY strftime('%Y-%m',I.tanggal_pemasukan) " +
                            "    UNION " +
                            "    SELECT strftime('%Y-%m',O.tanggal_pengeluaran) AS bulan  " +
                            "         , 0 AS jumlah_pemasukan  " +
                            "         , sum(O.jumlah_pengeluaran) AS jumlah_pengeluaran " +
                            "      FROM tbl_pengeluaran O " +
                            "     WHERE O.username ='"+escapeSql(App.USER_DATA.getUsername())+"'" +
                            "    GROUP BY strftime('%Y-%m',O.tanggal_pengeluaran) " +
                            "    ) tbl GROUP BY bulan order by bulan desc ";
                    try {
                        ResultSet rs = App.app().dbLocalHelper.executeQuery(x);
                        if(rs != null){
                            try {
                            while (rs.next()){
                                RiwayatObjectHelper objectHelper = new RiwayatObjectHelper();
                                // Monthly rows reuse the record fields: judul holds the month,
                                // tanggal and asalKeperluan hold fixed labels, nominal holds the
                                // pengeluaran total and jenis holds the pemasukan total.
                                objectHelper.setCategory(riwayatCategory);
                                objectHelper.setJudul(rs.getString("bulan"));
                                objectHelper.setTanggal("Pemasukan");
                                objectHelper.setAsalKeperluan("Pengeluaran");
                                objectHelper.setNominal(rs.getString("jumlah_pengeluaran"));
                                objectHelper.setJenis(rs.getString("jumlah_pemasukan"));
                                listData.add(objectHelper);
                            }
                            } finally {
                                rs.close();
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    // Passes the number of monthly rows to Utils.LoggingError under the tag
                    // listSizeRiwayat.
                    Utils.LoggingError("listSizeRiwayat","listData : "+listData.size());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                HistoryFragment.this.listData.clear();
                HistoryFragment.this.listData.addAll(listData);
                // An empty result shows the no-data view and hides the list, and the reverse when
                // there are rows.
                if(listData.size() > 0){
                    textTidakAdaData.setVisibility(View.GONE);
                    viewData.setVisibility(View.VISIBLE);
                }else{
                    textTidakAdaData.setVisibility(View.VISIBLE);
                    viewData.setVisibility(View.GONE);
                }
                // The adapter is created on the first result only; later results go through
                // updateList with the same list instance.
                if(listAdapter == null){
                    listAdapter = new ListRiwayatSectionAdapter(HistoryFragment.this.listData);
                    rvRiwayat.setAdapter(listAdapter);
                }else {
                    listAdapter.updateList(HistoryFragment.this.listData);
                }
                rvRiwayat.invalidate();
            }
        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.riwayat_activity, container,false);
        initViews(v);
        return v;
    }

    /**
     * Holds the receiver registered in onViewCreated, so onDestroyView can unregister the same
     * one.
     */
    private BroadcastHelper broadcastHelper = new BroadcastHelper();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a context the receiver cannot be registered, so refresh broadcasts are ignored
        // for this view.
        if(getContext() == null)return;

        // On "refresh_all", refreshLimit runs before setUpListView so the new query reads the
        // updated limitData.
        broadcastHelper.startReceiver(getContext(), new String[]{"refresh_all"});
        broadcastHelper.setOnRefreshAll(new BroadcastHelper.OnRefreshAll() {
            @Override
            public void onRefreshAll() {
                refreshLimit();
                setUpListView();
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(getContext() == null)return;
        // Pairs with startReceiver in onViewCreated, so a recreated view registers a receiver
        // again without leaving the old one active.
        broadcastHelper.stopReceiver(getContext());
    }
}

/*
 * Searches the user's income, expense and wallet records for the text typed in a SearchView and
 * shows the matches in a sectioned list. The host calls refreshActionSearchMenu to wire up the
 * search view. Typing schedules setUpListView after a 2000 ms pause, and submitting runs it at
 * once. setUpListView builds one UNION query over three tables, optionally capped by limitData,
 * and maps rows off the main thread. It then refills listData and updates the adapter. A
 * "refresh_all" broadcast, started in onViewCreated and stopped in onDestroyView, recomputes the
 * cap and reruns the current search.
 */
package com.lormevel.pribadiku.fragments;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.BroadcastHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.ui.MainActivity;
import com.lormevel.pribadiku.ui.riwayat.ListRiwayatSectionAdapter;
import com.lormevel.pribadiku.ui.riwayat.RiwayatObjectHelper;

import java.sql.ResultSet;
import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class SearchDataFragment extends Fragment {

    /**
     * The list handed to the adapter when it is first created; each result clears and refills it
     * in place.
     */
    private ArrayList<RiwayatObjectHelper> listData = new ArrayList<>();
    private ListRiwayatSectionAdapter listAdapter;
    private RecyclerView listView;
    private ImageView imageView;

    private LinearLayout textNoResult, viewData;
    /**
     * Latest text from the search view, read by the background task when it runs. While it is
     * empty, the task adds no rows.
     */
    private String searchText = "";
    /**
     * SQL suffix appended after the ORDER BY clause. refreshLimit sets it to " limit 20" for
     * capped users and to nothing otherwise.
     */
    private String limitData = " limit 20";

    private View btnLimit;
    private BroadcastHelper broadcastHelper = new BroadcastHelper();
    /**
     * Posting and removing the same runnable instance lets a pending search be cancelled before a
     * new one is scheduled.
     */
    private Handler handler = new Handler();
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            setUpListView();
        }
    };

    private void initViews(View view) {
        textNoResult = view.findViewById(R.id.text_tidak_ada_hasil_cari);
        TextView tvUpdateVersi = view.findViewById(R.id.tv_update_versi_pro_cari);
        viewData = view.findViewById(R.id.view_data_cari);
        listView = view.findViewById(R.id.listView_pencarian);
        // Sets the fixed-size hint for the search results list.
        listView.setHasFixedSize(true);
        LinearLayoutManager layoutManager =  new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        imageView = view.findViewById(R.id.iv_tidak_ada_data_cari);
        btnLimit = view.findViewById(R.id.btn_limit_riwayat);
        btnLimit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The limit button opens RewardAdsFragment through MainActivity.
                MainActivity.main().addFragment(new RewardAdsFragment());
            }
        });

        // Called last because it writes to imageView and btnLimit, which must already be found.
        refreshLimit();
    }

    private void refreshLimit(){
        String limit = "";
        // The pro version, or isHideAds(3) returning true on the ad helper, lifts the cap and
        // hides the limit button; otherwise results stop at 20 rows.
        if (Helper.isProVersion() || MainActivity.main().admobHelper.isHideAds(3)) {
            imageView.setImageResource(R.drawable.image_uang_pro);
            btnLimit.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(R.drawable.image_uang);
            btnLimit.setVisibility(View.VISIBLE);
            limit = " limit 20";
        }

        limitData = limit;
    }


    @SuppressWarnings("FieldCanBeLocal")
	@SuppressLint("StaticFieldLeak")
    private void setUpListView() {

        // Runs on the thread pool executor, so a search typed during a slow one can overlap it;
        // each result replaces the list when it arrives.
        new AsyncTask<Void, Void, Void>() {
            // A fresh list per task, so one search's rows never mix with another's.
            private final ArrayList<RiwayatObjectHelper> rows = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {

                // Each run collects into its own list, so blank search text leaves an empty list.
                if (searchText.length() > 0) {
                    String queryAll;
                    // escape single quotes so the text stays inside the SQL literals
                    String keyword = searchText.replace("'", "''");
                    try {
                        //ambil dari tbl pemasukan
                        String queryPemasukan = "select a.id_pemasukan as id,'pemasukan' as category, a.judul_pemasukan as judul," +
                                " a.tanggal_pemasukan as tanggal, a.asal_pemasukan as asal_keperluan, " +
                                "a.jumlah_pemasukan as nominal, a.keterangan ,a.tgl_input,a.jenis_pemasukan as jenis,  b.filename, b.full_path, a.id_rekening" +
                                " from tbl_pemasukan a LEFT JOIN tbl_image b ON a.id_pemasukan = b.id_data where a.username ='"
                                +App.USER_DATA.getUsername().replace("'", "''")+"' and (a.judul_pemasukan like '%"+keyword+"%' or a.tanggal_pemasukan like'"+keyword+"' or a.asal_pemasukan like '%"+keyword+
                                "%' or a.jenis_pemasukan like '%"+keyword+"%'or a.jumlah_pemasukan like '%"+keyword+"%' or a.keterangan like '%"+keyword+"%')";

                        //ambil dari tbl pengeluaran
                        String queryPengeluaran = "select a.id_pengeluaran as id,'pengeluaran' as category ," +
                                "a.judul_pengeluaran as judul,  a.tanggal_pengeluaran as tanggal, a.keperluan as asal_keperluan," +
                                " a.jumlah_pengeluaran as nominal , a.keterangan_pengeluaran as keterangan , a.tgl_input_pengeluaran as tgl_input,a.jenis_pembayaran as jenis," +
                                "  b.filename, b.full_path,a.id_rekening " +
                                "from tbl_pengeluaran " +
                                "a LEFT JOIN tbl_image b ON a.id_pengeluaran = b.id_data where a.username ='"
                                +App.USER_DATA.getUsername().replace("'", "''")+"'and (a.judul_pengeluaran like '%"+keyword+"%' or a.tanggal_pengeluaran like'"+keyword
                        +"' or a.keperluan like '%"+keyword+
                                "%' or a.jenis_pembayaran like '%"+keyword+"%'or a.jumlah_pengeluaran like '%"+keyword+"%' or a.keterangan_pengeluaran like '%"
                                +keyword+"%')";

                        //ambil dari tbl dompet
                        String queryDompet = "select a.id_dompet, 'dompet' as category, ('Dompet ' || status)  as judul,a.tanggal_dompet as tanggal, replace(a.asal_dompet,'_',' ') as asal_keperluan," +
                                " a.jumlah_dompet as nominal, a.keterangan , a.tgl_input , a.status as jenis,  b.filename, b.full_path, 'rekening' as id_rekening " +
                                "from tbl_dompet " +
                                "a LEFT JOIN tbl_image b ON " +
                                "a.id_dompet = b.id_data where a.username ='"
                                +App.USER_DATA.getUsername().replace("'", "''")+"' and a.asal_dompet !='pemasukan'and (a.tanggal_dompet like'"+keyword+"' or a.jumlah_dompet like '%"+keyword+
                                "%' or a.keterangan like '%"+keyword+"%')";

                        // The three selects return the same columns in the same order, so UNION
                        // can stack them. Column names come from the first select, which is why
                        // the wallet branch's id_dompet is read back as id. UNION also drops
                        // identical rows. Date columns are compared with like and no %, so they
                        // match only the exact typed text. Wallet rows match only on date, amount
                        // or note, and rows whose origin is 'pemasukan' are left out.
                        queryAll = "select * from  ("+queryPemasukan+
                                " UNION "+queryPengeluaran+ " UNION "+queryDompet+") as Tb order by tgl_input desc ";


                        @SuppressWarnings("Recycle")
                        ResultSet rsData = App.app().dbLocalHelper.executeQuery(queryAll+limitData);

                        if (rsData != null) {
                            try {
                            while (rsData.next()) {
                                RiwayatObjectHelper riwayatObjectHelper =new RiwayatObjectHelper();
                                riwayatObjectHelper.setId(rsData.getString("id"));
                                riwayatObjectHelper.setCategory(rsData.getString("category"));
                                riwayatObjectHelper.setJudul(rsData.getString("judul"));
                                riwayatObjectHelper.setTanggal(rsData.getString("tanggal"));
                                riwayatObjectHelper.setAsalKeperluan(rsData.getString("asal_keperluan"));
                                riwayatObjectHelper.setNominal(rsData.getString("nominal"));
                                riwayatObjectHelper.setJenis(rsData.getString("jenis"));
                                riwayatObjectHelper.setIdRekening(rsData.getString("id_rekening"));
                                riwayatObjectHelper.setKeterangan(rsData.getString("keterangan"));
                                riwayatObjectHelper.setTanggalInput(rsData.getLong("tgl_input"));
                                riwayatObjectHelper.setImageFileName(rsData.getString("filename"));
                                riwayatObjectHelper.setImageFullPath(rsData.getString("full_path"));

                                rows.add(riwayatObjectHelper);
                            }
                            } finally {
                                rsData.close();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // Clears and refills listData instead of replacing it, so the list object handed
                // to the adapter stays the same.
                listData.clear();
                listData.addAll(rows);

                // onPreExecute shows textNoResult while the search runs, and it stays shown only
                // when no rows were found. viewData is shown only when rows were found.
                if (listData.size() > 0) {
                    //jika data tidak = 0 atau ada data
                    textNoResult.setVisibility(View.GONE);
                    viewData.setVisibility(View.VISIBLE);
                } else {
                    textNoResult.setVisibility(View.VISIBLE);
                    viewData.setVisibility(View.GONE);
                }

                // The first result creates the adapter; later ones go through updateList, and the
                // adapter is reattached only if the view holds a different one.
                if (listAdapter == null) {
                    listAdapter = new ListRiwayatSectionAdapter(listData);
                    listAdapter.notifyDataSetChanged();
                    listView.setAdapter(listAdapter);
                } else {
                    listAdapter.updateList(listData);
                    if (listView.getAdapter() != listAdapter) listView.setAdapter(listAdapter);
                }
                listView.invalidate();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                textNoResult.setVisibility(View.VISIBLE);
                viewData.setVisibility(View.GONE);
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.search_view, container, false);

        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        initViews(view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (getContext() == null) return;
        // Stops the broadcast receiver started in onViewCreated, so a destroyed view gets no
        // refresh callbacks.
        broadcastHelper.stopReceiver(getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getContext() == null) return;
        // On "refresh_all" the cap is re-read first, because pro or ad state may have changed, and
        // then the current search reruns with it.
        broadcastHelper.startReceiver(getContext(), new String[]{"refresh_all"});
        broadcastHelper.setOnRefreshAll(new BroadcastHelper.OnRefreshAll() {
            @Override
            public void onRefreshAll() {
                refreshLimit();
                setUpListView();
            }
        });
    }

    /**
     * Must be called by the host with a menu that has action_search, whose action view must be an
     * androidx SearchView for the cast to work.
     */
    public void refreshActionSearchMenu(Menu menu){
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search)
                .getActionView();

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke resets the 2000 ms timer, so typing "abc" quickly runs one
                // search, 2000 ms after the "c".
                searchText = newText;
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 2000);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit cancels any pending delayed run and posts one right away, so typing and
                // then submitting runs the search once, not twice.
                handler.removeCallbacks(runnable);
                handler.post(runnable);
                return false;
            }
        });
    }


}

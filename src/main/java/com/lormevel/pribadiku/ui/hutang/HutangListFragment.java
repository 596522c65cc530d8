/*
 * Shows the signed-in user's debts from the local `tbl_hutang` table, grouped by debt date, with a
 * grand total above the list. `onCreateView` binds the views in `initViews` before calling
 * `refreshListHutang`, because the refresh writes to those views. Each refresh clears the shared
 * `listHutang` and `totalHutang` fields, reads every row for the user into them, and switches
 * between the list and the empty-state view. It then hands the list to a new
 * `ListHutangSectionAdapter`. The add dialog and the adapter's delete callback both call
 * `refreshListHutang` again, so the screen is rebuilt from the database after each change.
 */
package com.lormevel.pribadiku.ui.hutang;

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
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.ui.hutang.hutanglist.ListHutangSectionAdapter;
import com.lormevel.pribadiku.ui.hutang.hutanglist.TambahHutangDialog;
import com.lormevel.pribadiku.ui.hutang.others.HutangObjectHelper;

import java.sql.ResultSet;
import java.util.ArrayList;

public class HutangListFragment extends Fragment implements View.OnClickListener {

    /**
     * Shows the formatted grand total and is hidden when there are no rows.
     */
    private TextView textTotalHutang;
    /**
     * Holds the rows from the latest refresh; it is cleared and refilled on each refresh and
     * passed to the section adapter by reference.
     */
    private ArrayList<HutangObjectHelper> listHutang = new ArrayList<>();
    /**
     * Running sum of `nominal_hutang` over the loaded rows, reset to 0 at the start of each
     * refresh.
     */
    private long totalHutang = 0;
    private ListHutangSectionAdapter listHutangAdapter;
    /**
     * Created lazily on the first tap of the add button and then reused.
     */
    private TambahHutangDialog tambahHutangDialog;
    /**
     * Empty-state container, shown only when the refresh loads no rows.
     */
    private LinearLayout textTidakAdaData;
    private RecyclerView rvHutangList;

    public HutangListFragment() {

    }

    private void initViews(View view) {
        // The empty-state picture depends on `Helper.isProVersion()`, choosing between two image
        // resources.
        if (Helper.isProVersion()) {
            ((ImageView) view.findViewById(R.id.image_view_tidak_ada_data)).setImageResource(R.drawable.image_uang_pro);
        } else {
            ((ImageView) view.findViewById(R.id.image_view_tidak_ada_data)).setImageResource(R.drawable.image_uang);
        }
        textTidakAdaData = view.findViewById(R.id.textview_tidak_ada_hutang);

        textTotalHutang = view.findViewById(R.id.textview_total_hutang);
        view.findViewById(R.id.tv_tambah_hutang_baru).setOnClickListener(this);

        rvHutangList = view.findViewById(R.id.listview_hutang_list);
        // The list's own size does not change with its content, so RecyclerView can skip
        // re-measuring it when items change.
        rvHutangList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvHutangList.setLayoutManager(layoutManager);
    }

    private void refreshListHutang() {
        // load list hutang
        ResultSet rsHutang = null;
        try {
            // Resetting both the list and the sum first keeps repeated refreshes from
            // double-counting earlier rows.
            listHutang.clear();
            totalHutang = 0;
            // escape single quotes so the username cannot break out of the SQL literal
            rsHutang = App.app().dbLocalHelper.executeQuery("select * FROM tbl_hutang where " +
                    "username = '" + String.valueOf(App.USER_DATA.getUsername()).replace("'", "''") + "' ");
            // A null result set is treated like an empty table, so the empty-state branch below
            // runs.
            if (rsHutang != null) {
                while (rsHutang.next()) {
                    HutangObjectHelper hutang = new HutangObjectHelper();
                    hutang.setIdHutang(rsHutang.getString("id_hutang"));
                    hutang.setIdData(rsHutang.getInt("id"));
                    hutang.setIdPerson(rsHutang.getString("id_person"));
                    hutang.setJudul(rsHutang.getString("judul_hutang"));
                    hutang.setTanggalHutang(rsHutang.getString("tgl_hutang"));
                    hutang.setTanggalPelunasan(rsHutang.getString("tgl_target_pelunasan"));
                    hutang.setTanggalInput(rsHutang.getLong("tgl_input"));
                    hutang.setKeterangan(rsHutang.getString("keterangan"));
                    hutang.setNominal(rsHutang.getLong("nominal_hutang"));
                    hutang.setJenisHutang(rsHutang.getString("jenis_hutang"));
                    listHutang.add(hutang);
                    // Sums `nominal` per row, for example 50000 and 100000 give 150000.
                    totalHutang += hutang.getNominal();
                }
            }
        } catch (Exception e) {
            // On a failure partway through, the rows read so far and their partial sum stay in
            // place, and the UI below still updates from them.
            e.printStackTrace();
        } finally {
            if (rsHutang != null) {
                try {
                    rsHutang.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Visibility is set in both branches because the same views are reused across refreshes;
        // each branch shows one state and hides the other.
        if (listHutang.size() > 0) {
            textTotalHutang.setVisibility(View.VISIBLE);
            textTidakAdaData.setVisibility(View.GONE);
            rvHutangList.setVisibility(View.VISIBLE);
            // The local string shadows the `totalHutang` field, so the sum is read through
            // `this.totalHutang` and passed to `convertToRupiah` as text.
            String totalHutang = "Total Hutang : " + CurrencyHelper.convertToRupiah(String.valueOf(this.totalHutang));
            textTotalHutang.setText(totalHutang);
        } else {
            textTotalHutang.setVisibility(View.GONE);
            textTidakAdaData.setVisibility(View.VISIBLE);
            rvHutangList.setVisibility(View.GONE);
        }

        // A fresh adapter is built on each refresh, because the section adapter groups its list
        // only once, in its constructor.
        listHutangAdapter = new ListHutangSectionAdapter(listHutang);
        listHutangAdapter.setListener(new ListHutangSectionAdapter.SectionListener() {
            @Override
            public void onDeletedHutang(HutangObjectHelper hutang) {
                // A deletion reloads everything from the database instead of removing one item in
                // place.
                refreshListHutang();
            }
        });
        listHutangAdapter.notifyDataSetChanged();
        rvHutangList.setAdapter(listHutangAdapter);
        rvHutangList.invalidate();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.hutang_list_fragment, container, false);
        initViews(view);
        refreshListHutang();
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_tambah_hutang_baru) {
            // The dialog's listener refreshes this fragment after a debt is added, so one instance
            // serves every later tap.
            if (tambahHutangDialog == null) {
                // kelas untuk tambah hutang baru
                tambahHutangDialog = new TambahHutangDialog(getContext(), new TambahHutangDialog.HutangListener() {
                    @Override
                    public void onAddedHutang(HutangObjectHelper hutang) {
                        refreshListHutang();
                    }
                });
            }
            tambahHutangDialog.show();
        }
    }
}

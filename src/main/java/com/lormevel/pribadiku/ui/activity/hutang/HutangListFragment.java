/*
 * Screen that lists the signed-in user's debts from the local tbl_hutang table and shows their
 * total. onCreateView inflates the layout, wires the views in initViews, then calls
 * refreshListHutang. That method rereads all matching rows into listHutang and sums nominal_hutang
 * into totalHutang. It then switches between the list view and the empty-state view and installs a
 * new adapter. Adding a debt through TambahHutangDialog and deleting one through the adapter's
 * listener both call refreshListHutang again. listHutang and totalHutang are shared state that
 * each refresh resets and rebuilds.
 */
package com.lormevel.pribadiku.ui.activity.hutang;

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
import com.lormevel.pribadiku.ui.activity.hutang.hutanglist.ListHutangSectionAdapter;
import com.lormevel.pribadiku.ui.activity.hutang.hutanglist.TambahHutangDialog;
import com.lormevel.pribadiku.ui.activity.hutang.others.HutangObjectHelper;

import java.sql.ResultSet;
import java.util.ArrayList;

public class HutangListFragment extends Fragment implements View.OnClickListener {
    private ListHutangSectionAdapter listHutangAdapter;
    /**
     * Filled only by refreshListHutang and then passed to each new adapter.
     */
    private ArrayList<HutangObjectHelper> listHutang = new ArrayList<>();

    private RecyclerView rvHutangList;
    private TextView textTotalHutang;
    private LinearLayout textTidakAdaData;

    private TambahHutangDialog tambahHutangDialog;
    /**
     * Sum of nominal_hutang over the rows loaded by the latest refresh. For example, rows of
     * 100000 and 50000 give 150000.
     */
    private long totalHutang = 0;

    /**
     * Must run before refreshListHutang, which needs the three views found here.
     */
    private void initViews(View view) {
        ((ImageView) view.findViewById(R.id.iv_no_data)).setImageResource(
                Helper.isProVersion() ? R.drawable.image_uang_pro : R.drawable.image_money);

        textTidakAdaData = view.findViewById(R.id.textview_tidak_ada_hutang);
        textTotalHutang = view.findViewById(R.id.textview_total_hutang);
        View tvTambahDataBaru = view.findViewById(R.id.tv_tambah_hutang_baru);
        tvTambahDataBaru.setOnClickListener(this);

        rvHutangList = view.findViewById(R.id.listview_hutang_list);
        // The list size does not change the RecyclerView's own size, which the layout manager uses
        // to skip re-measuring.
        rvHutangList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvHutangList.setLayoutManager(linearLayoutManager);
    }

    /**
     * Rebuilds the list from the database, updates the total and visibility, and attaches a fresh
     * adapter. It is safe to call again because it clears the previous state first.
     */
    private void refreshListHutang() {
        ResultSet resultSet = null;
        try {
            // Both are reset first so a repeated refresh does not double the rows or the total.
            listHutang.clear();
            totalHutang = 0;
            // escape single quotes so the username cannot break out of the SQL literal
            String username = App.USER_DATA.getUsername();
            // Each quote is doubled, so "a'b" becomes "a''b". A null username is passed through,
            // and string concatenation then writes it as the text null inside the quotes.
            String safeUsername = username == null ? null : username.replace("'", "''");
            resultSet = App.app().dbLocalHelper.executeQuery(
                    "select * FROM tbl_hutang where username = '" + safeUsername + "' ");

            // A null result is treated as no rows, which leads to the empty-state view below.
            if (resultSet != null) {
                while (resultSet.next()) {
                    HutangObjectHelper item = new HutangObjectHelper();
                    item.setIdHutang(resultSet.getString("id_hutang"));
                    item.setIdData(resultSet.getInt("id"));
                    item.setIdPerson(resultSet.getString("id_person"));
                    item.setJudul(resultSet.getString("judul_hutang"));
                    item.setTanggalHutang(resultSet.getString("tgl_hutang"));
                    item.setTanggalPelunasan(resultSet.getString("tgl_target_pelunasan"));
                    item.setTanggalInput(resultSet.getLong("tgl_input"));
                    item.setKeterangan(resultSet.getString("keterangan"));
                    item.setNominal(resultSet.getLong("nominal_hutang"));
                    item.setJenisHutang(resultSet.getString("jenis_hutang"));

                    listHutang.add(item);
                    // Accumulated in a long, in the same pass that builds the list.
                    totalHutang += item.getNominal();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the result set whether or not the loop failed, and a
            // failure while closing is only printed.
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
        }

        // The total and the list are shown only when at least one row was loaded; otherwise only
        // the "no debts" view is visible.
        if (listHutang.size() > 0) {
            textTotalHutang.setVisibility(View.VISIBLE);
            textTidakAdaData.setVisibility(View.GONE);
            rvHutangList.setVisibility(View.VISIBLE);

            // The total goes in as its decimal string, for example "150000", and CurrencyHelper
            // does the rupiah formatting.
            String nominal = "Total Hutang : " + CurrencyHelper.convertToRupiah(String.valueOf(totalHutang));

            textTotalHutang.setText(nominal);
        } else {
            textTotalHutang.setVisibility(View.GONE);
            textTidakAdaData.setVisibility(View.VISIBLE);
            rvHutangList.setVisibility(View.GONE);
        }

        // A new adapter on every refresh. Its delete callback calls this method again, so the list
        // and total reload after each deletion.
        listHutangAdapter = new ListHutangSectionAdapter(listHutang);
        listHutangAdapter.setListener(new ListHutangSectionAdapter.SectionListener() {
            @Override
            public void onDeletedHutang(HutangObjectHelper hutangObject) {
                refreshListHutang();
            }
        });
        listHutangAdapter.notifyDataSetChanged();
        rvHutangList.setAdapter(listHutangAdapter);
        rvHutangList.invalidate();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_tambah_hutang_baru) {
            // The dialog is built once and reused. Each added debt triggers a full reload from the
            // database, not a local insert.
            if (tambahHutangDialog == null) {
                tambahHutangDialog = new TambahHutangDialog(getContext(), new TambahHutangDialog.HutangListener() {
                    @Override
                    public void onAddedHutang(HutangObjectHelper hutangObject) {
                        refreshListHutang();
                    }
                });
            }

            tambahHutangDialog.show();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, so the fragment system can add the returned
        // view itself.
        View view = inflater.inflate(R.layout.hutang_list_fragment, container, false);
        initViews(view);

        // Runs after initViews, so the first data load can set visibility and text on views that
        // already exist.
        refreshListHutang();
        return view;
    }
}

/*
 * initViews starts the view on the current month and year and fills the list through
 * refreshListAnggaran. Picking another month in the dialog rewrites month and year and refreshes
 * again. While the fragment is resumed, a broadcast on "action_anggaran" also triggers a refresh,
 * and that receiver is stopped in onDestroyView. The query returns every plan of the user, and the
 * month is filtered in Java.
 */
package com.lormevel.pribadiku.fragments;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.lormevel.pribadiku.helper.BroadcastHelper;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.ui.rencanaanggaran.AnggaranObjectHelper;
import com.lormevel.pribadiku.ui.rencanaanggaran.ListAnggaranSectionAdapter;
import com.lormevel.pribadiku.ui.rencanaanggaran.RencanaAnggaranDialog;
import com.lormevel.pribadiku.uihelper.MonthYearPickerDialog;

import java.sql.ResultSet;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Lists the user's budget plans of the picked month, each with what was spent in its category
 * during that month, plus the sum of their planned amounts.
 */
public class BudgetPlanFragment extends Fragment implements View.OnClickListener {

    private TextView textTotalAnggaran,textviewBulanTahun;
    private RecyclerView rvAnggaran;
    private LinearLayout textTidakAdaData;
    /**
     * One list instance is cleared and refilled on every refresh, and that same instance is handed
     * to the adapter.
     */
    private ArrayList<AnggaranObjectHelper> listAnggaran = new ArrayList<>();
    private ListAnggaranSectionAdapter listAnggaranAdapter;
    /**
     * Sum of total_rencana over the plans currently shown; it is reset on each refresh.
     */
    private long totalAnggaran = 0L;

    /**
     * month is a two-digit string such as "03". Combined with year it forms the "yyyy-MM" prefix
     * matched against tanggal_rencana.
     */
    private String month;
    private int year;
    /**
     * Receives "action_anggaran" broadcasts so that changes made on other screens refresh this
     * list.
     */
    private BroadcastHelper broadcastHelper = new BroadcastHelper();

    private void initViews(View v) {
        ImageView imageView = v.findViewById(R.id.image_view_tidak_ada_data);
        // The empty-state picture differs between the pro and the standard version.
        int imgViewId = Helper.isProVersion() ? R.drawable.image_uang_pro : R.drawable.image_uang;
        imageView.setImageResource(imgViewId);
        v.findViewById(R.id.btn_add_new_rencana).setOnClickListener(this);
        textviewBulanTahun = v.findViewById(R.id.textview_bulan_tahun_anggaran);
        textTidakAdaData = v.findViewById(R.id.textview_tidak_ada_anggaran);
        textTotalAnggaran = v.findViewById(R.id.textview_total_anggaran);

        rvAnggaran = v.findViewById(R.id.listview_anggaran);
        rvAnggaran.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvAnggaran.setLayoutManager(linearLayoutManager);

        month = DateTimeHelper.getDateNowCustomString("MM");
        year = Integer.parseInt(DateTimeHelper.getDateNowCustomString("yyyy"));

        // Uses Indonesian month names. The months array is zero-based, so for example "03" selects
        // index 2.
        String bulanTahun = new DateFormatSymbols(new Locale("in")).getMonths()[Integer.parseInt(month) -1] + " " + year;
        textviewBulanTahun.setText(bulanTahun);
        textviewBulanTahun.setOnClickListener(this);

        refreshListAnggaran();
    }

    /**
     * Rebuilds the list and total from the database, then switches between the list and the empty
     * view. Each plan row gets two subqueries over tbl_pengeluaran limited to the same user, the
     * same year-month as tanggal_rencana and keperluan equal to the plan's category: one sums the
     * spent amounts and one counts the rows. Rows come newest plan date first.
     */
    private void refreshListAnggaran() {
        try {
            listAnggaran.clear();
            totalAnggaran = 0;
            // sqlEscapeString wraps the name in quotes and escapes it, so it is placed in the SQL
            // without extra quotes.
            String username = DatabaseUtils.sqlEscapeString(App.USER_DATA.getUsername());
            String querySelect = "select *," +
                    "(select sum(jumlah_pengeluaran) as jml_pengeluaran " +
                    "FROM tbl_pengeluaran where username = "+ username +" " +
                    "   and strftime('%Y-%m', tanggal_pengeluaran) = strftime('%Y-%m', a.tanggal_rencana) and keperluan = a.category) as jml_pengeluaran," +
                    "(select count(*) as jml_data " +
                    "FROM tbl_pengeluaran where username = "+ username +" " +
                    "   and strftime('%Y-%m', tanggal_pengeluaran) = strftime('%Y-%m', a.tanggal_rencana) and keperluan = a.category) as jml_data " +
                    ", id_anggaran " +
                    "from tbl_rencana_anggaran a " +
                    "where username ="+ username +" " +
                    "order by a.tanggal_rencana desc";
            ResultSet resultSet = App.app().dbLocalHelper.executeQuery(querySelect);
            // A null result is skipped, so the UI below shows the empty state.
            if (resultSet != null) {
                while (resultSet.next()) {
                    // Only the plans of the month and year shown above the list.
                    if (!resultSet.getString("tanggal_rencana").startsWith(year + "-" + month)) continue;
                    AnggaranObjectHelper anggarano = new AnggaranObjectHelper();
                    anggarano.setId(resultSet.getInt("id"));
                    anggarano.setIdAnggaran(resultSet.getString("id_anggaran"));
                    anggarano.setKategori(resultSet.getString("category").toLowerCase());
                    anggarano.setTanggalAnggaran(resultSet.getString("tanggal_rencana"));
                    anggarano.setTanggalInput(resultSet.getString("tanggal_input"));
                    anggarano.setKeterangan(resultSet.getString("keterangan"));
                    anggarano.setJumlahAnggaran(resultSet.getLong("total_rencana"));
                    // With no matching expenses the SQL sum is NULL, which ResultSet.getLong reads
                    // as 0.
                    anggarano.setTotalPengeluaran(resultSet.getLong("jml_pengeluaran"));
                    anggarano.setTotalData(resultSet.getLong("jml_data"));
                    listAnggaran.add(anggarano);
                    totalAnggaran = totalAnggaran + resultSet.getLong("total_rencana");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (listAnggaran.size() > 0) {
            textTotalAnggaran.setVisibility(View.VISIBLE);
            textTidakAdaData.setVisibility(View.GONE);
            rvAnggaran.setVisibility(View.VISIBLE);
            String totalAnggaranFix = "Total Anggaran : " + CurrencyHelper.convertToRupiah(String.valueOf(totalAnggaran));
            textTotalAnggaran.setText(totalAnggaranFix);
        } else {
            textTotalAnggaran.setVisibility(View.GONE);
            textTidakAdaData.setVisibility(View.VISIBLE);
            rvAnggaran.setVisibility(View.GONE);
        }
        // The adapter is created on the first refresh. Later refreshes pass the refilled list and
        // notify the adapter, because the list contents changed in place.
        if (listAnggaranAdapter == null) {
            listAnggaranAdapter = new ListAnggaranSectionAdapter(listAnggaran);
            rvAnggaran.setAdapter(listAnggaranAdapter);
        } else {
            listAnggaranAdapter.updateListAnggaran(listAnggaran);
            listAnggaranAdapter.notifyDataSetChanged();
        }
        rvAnggaran.invalidate();
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_add_new_rencana) {
            startActivity(new Intent(getContext(), RencanaAnggaranDialog.class).putExtra("dataAnggaran", "baru"));
        } else if (id == R.id.textview_bulan_tahun_anggaran) {
            MonthYearPickerDialog pickerDialog = new MonthYearPickerDialog();
            pickerDialog.setListener((datepicker, year, month, dayOfMonth) -> {
                // The lambda parameters hide the fields, so the fields are written through this.
                // The padding and the month-name index below treat month as 1 to 12; for example 7
                // becomes "07" and 10 stays "10".
                this.month = (month<=9)? "0"+month : String.valueOf(month);
                this.year = year;
                String bulanTahun = new DateFormatSymbols(new Locale("in")).getMonths()[Integer.parseInt(this.month) -1] + " " + this.year;
                textviewBulanTahun.setText(bulanTahun);

                refreshListAnggaran();
            });
            pickerDialog.show(getChildFragmentManager(), "MonthYearPickerDialog");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rencana_anggaran_view,container,false);
        if (getActivity() != null) getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without a context there is no receiver to unregister.
        if (getContext() == null) return;
        broadcastHelper.stopReceiver(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getContext() == null) return;
        // The receiver is registered again on every resume. The callback reloads the list for the
        // month currently shown.
        broadcastHelper.startReceiver(getContext(), new String[]{"action_anggaran"});
        broadcastHelper.setOnRefreshBudgetPlan(() -> {
            refreshListAnggaran();
        });
    }

}

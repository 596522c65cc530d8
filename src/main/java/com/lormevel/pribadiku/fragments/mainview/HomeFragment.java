/*
 * Drives the home screen. onCreateView inflates the layout, wires the menu buttons to onClick,
 * labels the header with the current month and loads that month's income and spending totals from
 * the local database. The chosen month (a two-digit string) and year are kept in fields. The
 * month-year picker and the "refresh_all" broadcast both rerun showTotalBalance with those fields,
 * and the details button passes them on to RingkasanBulananFragment. Most buttons open a new
 * fragment through MainActivity.addFragment, while share and the picker are handled in place.
 */
package com.lormevel.pribadiku.fragments.mainview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.fragments.BudgetPlanFragment;
import com.lormevel.pribadiku.fragments.IncomeFragment;
import com.lormevel.pribadiku.fragments.MutationFragment;
import com.lormevel.pribadiku.fragments.OutcomeFragment;
import com.lormevel.pribadiku.fragments.ReportFragment;
import com.lormevel.pribadiku.fragments.RewardAdsFragment;
import com.lormevel.pribadiku.fragments.RingkasanBulananFragment;
import com.lormevel.pribadiku.fragments.SavedPhotosFragment;
import com.lormevel.pribadiku.fragments.SearchDataFragment;
import com.lormevel.pribadiku.helper.BroadcastHelper;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.ui.MainActivity;
import com.lormevel.pribadiku.ui.mainactivity.BalanceView;
import com.lormevel.pribadiku.uihelper.MonthYearPickerDialog;

import java.sql.ResultSet;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class HomeFragment extends Fragment implements View.OnClickListener {

    private Button btnBulanTahun;
    private TextView textTotalPemasukan;
    private TextView textTotalPengeluaran;
    /**
     * Selected month as a two-digit string such as "03", so it fits the %m part of the strftime
     * filter in showTotalBalance.
     */
    private String month;
    /**
     * Selected year; paired with month in the SQL filter and in the details bundle.
     */
    private int year;
    /**
     * One receiver helper per fragment, started in onCreateView and stopped in onDestroyView.
     */
    private final BroadcastHelper broadcastHelper = new BroadcastHelper();
    /**
     * Must be assigned before initFooterBalance runs, because showTotalBalance calls
     * balanceView.showTotalBalance().
     */
    private BalanceView balanceView;
    public static final String REFRESH_LIMIT = "REFRESH_LIMIT";

    private void initFooterBalance(View view) {
        btnBulanTahun = view.findViewById(R.id.btn_header_nama_bulan);
        view.findViewById(R.id.btn_lihat_details_kegiatan).setOnClickListener(this);
        textTotalPemasukan = view.findViewById(R.id.text_total_pemasukan_main);
        textTotalPengeluaran = view.findViewById(R.id.text_total_pengeluaran_main);

        // Uses Indonesian month names. Calendar.MONTH is zero-based, so it indexes the array
        // directly: March is 2 and gives month[2].
        DateFormatSymbols symbols = new DateFormatSymbols(new Locale("in"));
        String[] month = symbols.getMonths();
        String pemasukan = month[Calendar.getInstance().get(Calendar.MONTH)] + " " + Calendar.getInstance().get(Calendar.YEAR);
        btnBulanTahun.setText(pemasukan);
        // The stored month uses the "MM" pattern, giving "03" for March, not the zero-based index
        // used for the label.
        this.month = DateTimeHelper.getDateNowCustomString("MM");
        this.year = Integer.parseInt(DateTimeHelper.getDateNowCustomString("yyyy"));
        btnBulanTahun.setOnClickListener(this);
        showTotalBalance();
    }

    private void setUpMenu(View view) {
        view.findViewById(R.id.btn_pemasukan).setOnClickListener(this);
        view.findViewById(R.id.btn_mutasi).setOnClickListener(this);
        view.findViewById(R.id.btn_pengeluaran).setOnClickListener(this);
        view.findViewById(R.id.btn_laporan).setOnClickListener(this);
        view.findViewById(R.id.btn_rencana_anggaran).setOnClickListener(this);
        view.findViewById(R.id.btn_foto_tersimpan).setOnClickListener(this);
        view.findViewById(R.id.btn_pencarian).setOnClickListener(this);
        view.findViewById(R.id.btn_bagikan_aplikasi).setOnClickListener(this);
        View btnRemoveAds = view.findViewById(R.id.btn_remove_ads);
        btnRemoveAds.setOnClickListener(this);
        // Pro users get the remove-ads button hidden; the click listener stays attached but cannot
        // be reached.
        if (Helper.isProVersion()) {
            btnRemoveAds.setVisibility(View.GONE);
        }
    }

    /**
     * Inisialisasi untuk set total data Balance per-bulan
     */
    private void showTotalBalance() {

        ResultSet resultSet = null;
        try {
            // escape quotes so the username stays a single SQL string literal
            String username = String.valueOf(App.USER_DATA.getUsername()).replace("'", "''");
            // Builds one row from two scalar subqueries. Each sums this user's rows whose date
            // formats as year-month, so year 2024 with month "03" matches '2024-03'. COALESCE
            // turns a month with no rows into 0 instead of null.
            String sql = "select " +
                    "(select " +
                    "COALESCE(sum(jumlah_pemasukan), 0) " +
                    "FROM tbl_pemasukan " +
                    "where username = '" + username + "' " +
                    "   and strftime('%Y-%m', tanggal_pemasukan) = '" + year + "-" + month + "') as jml_pemasukan," +
                    "(select " +
                    "COALESCE(sum(jumlah_pengeluaran), 0) " +
                    "FROM tbl_pengeluaran " +
                    "where username = '" + username + "' " +
                    "   and strftime('%Y-%m', tanggal_pengeluaran) = '" + year + "-" + month + "') as jml_pengeluaran ";

            resultSet = App.app().dbLocalHelper.executeQuery(sql);
            // first() moves to the single row; a null result or an empty cursor leaves the labels
            // unchanged.
            if (resultSet != null && resultSet.first()) {
                int pemasukan = resultSet.getInt("jml_pemasukan");
                int pengeluaran = resultSet.getInt("jml_pengeluaran");

                // A zero total shows a dash placeholder instead of a formatted zero. Spending is
                // always shown with a leading "- ".
                if (pemasukan == 0) {
                    textTotalPemasukan.setText("Rp. -");
                } else {
                    String rupiah = CurrencyHelper.convertToRupiah(String.valueOf(pemasukan));
                    textTotalPemasukan.setText(rupiah);
                }
                if (pengeluaran == 0) {
                    textTotalPengeluaran.setText("- Rp. -");
                } else {
                    String rupiah = "- " + CurrencyHelper.convertToRupiah(String.valueOf(pengeluaran));
                    textTotalPengeluaran.setText(rupiah);
                }
                // Only reached when a row was read, so the balance view refreshes together with
                // the labels.
                balanceView.showTotalBalance();
            }
        } catch (Exception e) {
            // Failures are only printed; the labels keep whatever they showed before.
            e.printStackTrace();
        } finally {
            // Closing happens in finally so the result set is released even when reading it
            // throws.
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Returns early when the fragment is detached, since the share action and getString need a
        // context.
        if(getContext() == null){
            return;
        }
        Fragment fragment;
        MainActivity mainActivity;
        // Every case that breaks assigns both mainActivity and fragment, which the call after the
        // switch needs. Share and the picker return early, as do unknown ids.
        switch (view.getId()) {
            case R.id.btn_pemasukan:
                mainActivity = MainActivity.main();
                fragment = new IncomeFragment();
                break;
            case R.id.btn_mutasi:
                mainActivity = MainActivity.main();
                fragment = new MutationFragment();
                break;
            case R.id.btn_pengeluaran:
                mainActivity = MainActivity.main();
                fragment = new OutcomeFragment();
                break;
            case R.id.btn_bagikan_aplikasi:
                String message =  "Aplikasi " + getString(R.string.app_name) + "\n\n" + "https://play.google.com/store/apps/details?id=com.lormevel.pribadiku";
                Utils.shareText(getContext(), "Share Aplikasi ini...", message);
                return;
            case R.id.btn_laporan:
                mainActivity = MainActivity.main();
                fragment = new ReportFragment();
                break;
            case R.id.btn_rencana_anggaran:
                mainActivity = MainActivity.main();
                fragment = new BudgetPlanFragment();
                break;
            case R.id.btn_foto_tersimpan:
                mainActivity = MainActivity.main();
                fragment = new SavedPhotosFragment();
                break;
            case R.id.btn_header_nama_bulan:
                MonthYearPickerDialog dialogMonthView = new MonthYearPickerDialog();
                // The lambda parameters hide the year and month fields, hence this.month and
                // this.year below. Here month is 1-based: 3 picks monthu[2] and becomes "03".
                dialogMonthView.setListener((view1, year, month, day) -> {
                    DateFormatSymbols symbols = new DateFormatSymbols(new Locale("in"));
                    String[] monthu = symbols.getMonths();
                    String pemasukan = monthu[month - 1] + " " + year;
                    String convertMonth;
                    // Pads months 1 to 9 with a leading zero so the value matches the "MM" form
                    // used by initFooterBalance and the SQL filter.
                    if (month <= 9) {
                        convertMonth = 0 + "" + month;
                    } else {
                        convertMonth = month + "";
                    }
                    btnBulanTahun.setText(pemasukan);
                    // Updating the fields also makes a later details click use the chosen period.
                    this.month = convertMonth;
                    this.year = year;
                    showTotalBalance();
                });
                dialogMonthView.show(getChildFragmentManager(), "MonthYearPickerDialog");
                return;
            case R.id.btn_lihat_details_kegiatan:
                Bundle bundle = new Bundle();
                // The summary screen receives the same month string and year that the totals were
                // filtered by.
                bundle.putString("month", month);
                bundle.putInt("year", year);
                fragment = new RingkasanBulananFragment();
                fragment.setArguments(bundle);
                mainActivity = MainActivity.main();
                break;
            case R.id.btn_pencarian:
                mainActivity = MainActivity.main();
                fragment = new SearchDataFragment();
                break;
            case R.id.btn_remove_ads:
                mainActivity = MainActivity.main();
                fragment = new RewardAdsFragment();
                break;
            default:
                return;
        }
        mainActivity.addFragment(fragment);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The order matters: balanceView and the label views must exist before initFooterBalance
        // triggers the first query.
        View view = inflater.inflate(R.layout.home_view, container, false);
        balanceView = new BalanceView(view);
        setUpMenu(view);
        initFooterBalance(view);
        // On each "refresh_all" broadcast, the horizontal list and the monthly totals are
        // reloaded.
        broadcastHelper.startReceiver(getContext(), new String[]{"refresh_all"});
        broadcastHelper.setOnRefreshAll(new BroadcastHelper.OnRefreshAll() {
            @Override
            public void onRefreshAll() {
                balanceView.showHorizontalListView();
                showTotalBalance();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The receiver is only stopped while a context is still available.
        if(getContext() == null){
            return;
        }
        broadcastHelper.stopReceiver(getContext());
    }
}

/*
 * Builds a monthly summary screen: total income and total spending for one user and one month,
 * each split by category into a pie chart and a matching colored table. refreshView first runs a
 * totals query and then, for each side with a non-zero total, calls the refresh method that groups
 * rows by source or purpose. Tapping the detail cell of a spending row opens a dialog, and an
 * AsyncTask fills that dialog's table with the individual records. All queries share the month and
 * year fields, so they must be set before any refresh; the options menu resets them and refreshes
 * again.
 */
package com.lormevel.pribadiku.fragments;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.uihelper.DialogHelper;
import com.lormevel.pribadiku.uihelper.MonthYearPickerDialog;

import java.sql.ResultSet;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

@SuppressWarnings("ConstantConditions")
public class RingkasanBulananFragment extends Fragment {

    private TextView tvTotalPemasukan, tvTotalPengeluaran, tvNoDetailsPemasukan, tvNoDetailsPengeluaran;
    private TableRow trPemasukan, trPengeluaran;
    private TableLayout tblDataPemasukan;
    private TableLayout tblDataPengeluaran;
    private TableLayout tableRincianBulanan;
    private ProgressBar progressBarRincian;
    /**
     * Two-digit month text such as "03". It is joined with year into the 'YYYY-MM' key compared
     * against strftime('%Y-%m', ...) in every query, and refreshView parses it as a 1-based index
     * into the month names.
     */
    private String month;
    /**
     * Four-digit year. It is concatenated before month, so the zero padding of month is what lets
     * the text match SQLite's '%Y-%m' output.
     */
    private int year;
    private PieChart pieChartPemasukan;
    private PieChart pieChartPengeluaran;
    /**
     * Holds the last chart toast so showToast can cancel it before showing the next one.
     */
    private Toast toast;

    public RingkasanBulananFragment() {
    }

    // Doubles single quotes so a value can be placed inside an SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Appends one income row, with cells for count, source and amount, all tinted with the same
     * color as that source's pie slice so the table works as the chart legend.
     */
    private void addDataPemasukan(String[] data, String color) {
        trPemasukan = new TableRow(getContext());
        for (String dataPemasukan : data) {
            TextView tvData = new TextView(getContext());
            tvData.setText(Helper.toTitle(dataPemasukan));
            tvData.setTextColor(Color.parseColor(color));
            tvData.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
            tvData.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            tvData.setTextSize(13);
            tvData.setPadding(5, 5, 5, 5);
            tvData.setShadowLayer(1, 1f, 1, Color.BLACK);
            // Any cell whose lowercased text contains "rp" is aligned to the end, which
            // right-aligns the formatted amount; a source name containing those letters is aligned
            // the same way.
            if (dataPemasukan.toLowerCase().contains("rp")) {
                tvData.setGravity(Gravity.END);
            }
            trPemasukan.addView(tvData);
        }
        tblDataPemasukan.addView(trPemasukan, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Same layout as the income row, plus a trailing "rincian" cell that opens the detail dialog
     * for this purpose. The data array is final because the click listener reads it later.
     */
    private void addDataPengeluaran(final String[] data, String color) {
        trPengeluaran = new TableRow(getContext());

        for (String dataPengeluaran : data) {
            TextView tvData = new TextView(getContext());
            tvData.setText(Helper.toTitle(dataPengeluaran));
            tvData.setTextColor(Color.parseColor(color));
            tvData.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
            tvData.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            tvData.setTextSize(13);
            tvData.setPadding(5, 5, 5, 5);
            tvData.setShadowLayer(1, 1f, 1, Color.BLACK);
            if (dataPengeluaran.toLowerCase().contains("rp")) {
                tvData.setGravity(Gravity.END);
            }
            trPengeluaran.addView(tvData);
        }
        TextView tvData = new TextView(getContext());
        tvData.setText(R.string.rincian);
        tvData.setTypeface(Typeface.DEFAULT_BOLD);
        tvData.setClickable(true);
        tvData.setFocusableInTouchMode(true);
        tvData.setTextSize(15);
        tvData.setAllCaps(false);
        tvData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // data[1] is the raw keperluan value from the grouped query, unchanged, so it
                // matches the keperluan = '...' filter in loadRincianPengeluaran exactly.
                Toast.makeText(getContext(), "Lihat keperluan " + data[1] + " " + year + " " + month, Toast.LENGTH_SHORT).show();
                showDialogRincian(data[1]);
            }
        });
        trPengeluaran.addView(tvData);
        tblDataPengeluaran.addView(trPengeluaran, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Called from the AsyncTask's background thread, so the row is built and added inside
     * runOnUiThread. If the fragment is already detached, the row is dropped.
     */
    private void addDataRincian(final String[] data) {
        if(getActivity() == null){
            return;
        }
        // Each call posts its own Runnable. Because addHeaders posts first, the header row lands
        // above the data rows, and the rows keep their query order.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TableRow tableRowRincian = new TableRow(getContext());
                tableRowRincian.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                for (String dataRincian : data) {
                    TextView textViewRincian = new TextView(getContext());
                    textViewRincian.setText(dataRincian);

                    textViewRincian.setTextColor(Color.BLACK);
                    textViewRincian.setBackgroundColor(getResources().getColor(R.color.colorPrimary70));

                    textViewRincian.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    TableRow.LayoutParams layoutParams =
                            new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 1, 2);
                    textViewRincian.setTextSize(13);
                    textViewRincian.setLayoutParams(layoutParams);
                    textViewRincian.setPadding(5, 5, 5, 5);
                    tableRowRincian.addView(textViewRincian);
                }
                tableRincianBulanan.addView(tableRowRincian, new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }
        });
    }

    /**
     * Header row for the detail table. It is posted to the UI thread the same way as the data rows
     * but styled with the primary color and bold white text.
     */
    private void addHeaders(final String[] headers) {
        if(getActivity() == null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TableRow tableRowRincian = new TableRow(getContext());
                tableRowRincian.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                for (String dataRincian : headers) {
                    TextView textViewRincian = new TextView(getContext());
                    textViewRincian.setText(dataRincian);
                    textViewRincian.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    textViewRincian.setTextColor(Color.WHITE);
                    textViewRincian.setTextSize(14);
                    textViewRincian.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 1, 2);
                    textViewRincian.setLayoutParams(layoutParams);
                    textViewRincian.setPadding(5, 5, 5, 5);
                    tableRowRincian.addView(textViewRincian);
                }
                tableRincianBulanan.addView(tableRowRincian, new  TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }
        });
    }

    /**
     * Binds the views, configures both charts identically and loads data from the fragment
     * arguments. Without arguments, month and year stay unset and nothing is queried until a month
     * is picked from the menu.
     */
    private void initViews(View view) {
        tvTotalPemasukan = view.findViewById(R.id.tv_total_pemasukan_kegiatan);
        tvTotalPengeluaran = view.findViewById(R.id.tv_total_pengeluaran_kegiatan);
        tvNoDetailsPemasukan = view.findViewById(R.id.tv_rincian_pemasukan);
        tblDataPemasukan = view.findViewById(R.id.table_pemasukan_bulanan);

        pieChartPemasukan = view.findViewById(R.id.pie_chart_pemasukan);
        pieChartPemasukan.setMinimumHeight(pieChartPemasukan.getWidth());

        pieChartPemasukan.setSelected(true);
        pieChartPemasukan.setDrawHoleEnabled(true);
        pieChartPemasukan.setHoleColor(Color.TRANSPARENT);

        pieChartPemasukan.setHighlightPerTapEnabled(true);
        pieChartPemasukan.setEntryLabelColor(Color.BLACK);

        pieChartPemasukan.setUsePercentValues(true);
        pieChartPemasukan.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                try {
                    // Entry data is the label string given as the third PieEntry argument, e.g.
                    // "3x Gaji" followed by a newline and the amount. A null data value throws
                    // here and is caught so a tap cannot crash the screen.
                    showToast(e.getData().toString());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        tvNoDetailsPengeluaran = view.findViewById(R.id.tv_rincian_pengeluaran);
        tblDataPengeluaran = view.findViewById(R.id.table_kegiatan_bulanan);

        pieChartPengeluaran = view.findViewById(R.id.pie_chart_kegiatan);
        pieChartPengeluaran.setMinimumHeight(pieChartPengeluaran.getWidth());

        pieChartPengeluaran.setDrawHoleEnabled(true);
        pieChartPengeluaran.setHoleColor(Color.TRANSPARENT);

        pieChartPengeluaran.setSelected(true);
        pieChartPengeluaran.setHighlightPerTapEnabled(true);

        pieChartPengeluaran.setUsePercentValues(true);
        pieChartPengeluaran.setEntryLabelColor(Color.BLACK);

        pieChartPengeluaran.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                try {
                    showToast(e.getData().toString());
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // "month" falls back to the current month as "MM" and "year" to the current year. Only the
        // keys missing from the bundle fall back.
        Bundle data = getArguments();
        if (data != null) {
            month = data.getString("month", DateTimeHelper.getDateNowCustomString("MM"));
            year = data.getInt("year", Integer.parseInt(DateTimeHelper.getDateNowCustomString("yyyy")));
            refreshView();
        }
    }

    /**
     * Loads the records of one spending purpose for the selected month into the dialog table.
     * onPreExecute clears the table on the UI thread, doInBackground queries and posts the rows,
     * and onPostExecute hides the progress bar.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadRincianPengeluaran(final String keperluan) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                try {

                    // Filters by user, exact purpose and 'YYYY-MM' of the spending date, newest
                    // first. The string values pass through escapeSql; year and month are inserted
                    // as-is.
                    ResultSet resultSet = App.app().dbLocalHelper
                            .executeQuery("Select judul_pengeluaran,tanggal_pengeluaran,keperluan,jumlah_pengeluaran,jenis_pembayaran,keterangan_pengeluaran from tbl_pengeluaran " +
                                    "where username = '" + escapeSql(App.USER_DATA.getUsername()) + "' " +
                                    " and keperluan ='" + escapeSql(keperluan) + "' " +
                                    " and strftime('%Y-%m', tanggal_pengeluaran) = '" + year + "-" + month + "' order by date(tanggal_pengeluaran) desc");
                    final String[] headers = new String[]{"No", "Judul", "Tanggal Pengeluaran", "Keperluan", "Jumlah", "Jenis Pembayaran", "Keterangan"};

                    // The header is posted even when the query returns null or no rows, so an
                    // empty month still shows column titles.
                    addHeaders(headers);
                    if(resultSet != null){
                        int nomor = 1;
                        while (resultSet.next()) {
                            // nomor is a 1-based running number in query order, so the newest
                            // record is number 1.
                            String[] data = new String[]{String.valueOf(nomor),
                                    resultSet.getString("judul_pengeluaran"),
                                    resultSet.getString("tanggal_pengeluaran"),
                                    resultSet.getString("keperluan"),
                                    resultSet.getString("jumlah_pengeluaran"),
                                    resultSet.getString("jenis_pembayaran"),
                                    resultSet.getString("keterangan_pengeluaran")};
                            addDataRincian(data);
                            nomor++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                progressBarRincian.setVisibility(View.GONE);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Clears rows left from a previous dialog. tableRincianBulanan is reassigned each
                // time showDialogRincian runs, so this acts on the current dialog's table.
                tableRincianBulanan.removeAllViews();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Rebuilds the income chart and table from one grouped query. Each result row becomes one
     * slice, one color and one table row, added in the same order so the colors line up.
     */
    private void refreshPieChartPemasukan() {
        try {
            tblDataPemasukan.removeAllViews();

            // Groups by income source and orders by the summed amount ascending, so the smallest
            // source is drawn and listed first.
            String sql = "select asal_pemasukan,sum(jumlah_pemasukan) as jml, count(*) as count from tbl_pemasukan "
                    + "where username = '" + escapeSql(App.USER_DATA.getUsername()) + "' "
                    + "   and strftime('%Y-%m', tanggal_pemasukan) = '" + year + "-" + month + "' "
                    + " group by asal_pemasukan order by jml";
            ResultSet rs = App.app().dbLocalHelper.executeQuery(sql);
            if(rs != null){
                List<PieEntry> pieEntries = new ArrayList<>();
                Random random = new Random();
                ArrayList<Integer> colors = new ArrayList<>();
                while (rs.next()) {
                    // Amounts are read with getInt, so the sum is handled as an int throughout.
                    int count = rs.getInt("count");
                    int value_pemasukan = rs.getInt("jml");
                    // Underscores in the stored source name become spaces for both the slice label
                    // and the table cell.
                    String asal = rs.getString("asal_pemasukan").replace("_", " ");
                    String asalTemp = count + "x " + asal + "\n" + CurrencyHelper.convertToRupiah(String.valueOf(value_pemasukan));
                    asalTemp = Helper.toTitle(asalTemp);
                    // nextInt(255) yields 0 to 254 per channel, so colors are random on each
                    // refresh and two sources can get similar colors.
                    int color = Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255));
                    // Keeps the low 24 bits as six hex digits, e.g. rgb(18, 52, 86) is 0x123456
                    // and becomes "#123456". The same string colors the slice and the table text.
                    String colorString = "#" + String.format("%06X", (0xFFFFFF & color));
                    pieEntries.add(new PieEntry(value_pemasukan, asalTemp, asalTemp));
                    colors.add(Color.parseColor(colorString));
                    addDataPemasukan(new String[]{count + "x", asal, CurrencyHelper.convertToRupiah(String.valueOf(value_pemasukan))}, colorString);
                }

                // An empty label suppresses the data set name in the legend. If the loop found no
                // rows, the chart is set with an empty data set.
                PieDataSet pieDataSet = new PieDataSet(pieEntries, "");
                pieDataSet.setColors(colors);
                pieDataSet.setSliceSpace(2f);
                pieDataSet.setValueTextColor(Color.BLACK);
                pieDataSet.setUsingSliceColorAsValueLineColor(true);

                PieData pieData = new PieData(pieDataSet);
                pieData.setDrawValues(true);
                pieData.setHighlightEnabled(true);
                // With setUsePercentValues enabled in initViews, slice values are drawn as
                // percentages of the month total rather than as amounts.
                pieData.setValueFormatter(new PercentFormatter(pieChartPemasukan));
                pieChartPemasukan.setData(pieData);
                pieChartPemasukan.getLegend().setWordWrapEnabled(true);

                pieChartPemasukan.invalidate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Spending counterpart of refreshPieChartPemasukan, grouped by keperluan. Its table rows also
     * carry the detail link added by addDataPengeluaran.
     */
    private void refreshPieChartPengeluaran() {
        try {

            tblDataPengeluaran.removeAllViews();

            String sql = "select keperluan,sum(jumlah_pengeluaran) as jml, count(*) as count from tbl_pengeluaran "
                    + "where username = '" + escapeSql(App.USER_DATA.getUsername()) + "' "
                    + "   and strftime('%Y-%m', tanggal_pengeluaran) = '" + year + "-" + month + "'"
                    + " group by keperluan  order by jml";
            ResultSet rs = App.app().dbLocalHelper.executeQuery(sql);

            if(rs != null){
                List<PieEntry> pieEntries = new ArrayList<>();
                Random random = new Random();
                ArrayList<Integer> colors = new ArrayList<>();
                while (rs.next()) {
                    int count = rs.getInt("count");
                    int value_pengeluaran = rs.getInt("jml");
                    // Unlike the income source, keperluan is not rewritten, because the raw value
                    // is passed on to the detail query.
                    String keperluan = rs.getString("keperluan");

                    String keperluanTemp = count + "x " + keperluan + "\n" + CurrencyHelper.convertToRupiah(String.valueOf(value_pengeluaran));
                    keperluanTemp = Helper.toTitle(keperluanTemp);
                    int color = Color.rgb(random.nextInt(255), random.nextInt(255), random.nextInt(255));
                    String colorString = "#" + String.format("%06X", (0xFFFFFF & color));

                    pieEntries.add(new PieEntry(value_pengeluaran, keperluanTemp, keperluanTemp));
                    colors.add(Color.parseColor(colorString));

                    addDataPengeluaran(new String[]{count + "x", keperluan, CurrencyHelper.convertToRupiah(String.valueOf(value_pengeluaran))}, colorString);
                }

                PieDataSet pieDataSet = new PieDataSet(pieEntries, "");
                pieDataSet.setColors(colors);

                pieDataSet.setSliceSpace(2f);
                pieDataSet.setValueTextColor(Color.BLACK);
                pieDataSet.setUsingSliceColorAsValueLineColor(true);

                PieData pieData = new PieData(pieDataSet);
                pieData.setDrawValues(true);
                pieData.setHighlightEnabled(true);
                pieData.setValueFormatter(new PercentFormatter(pieChartPengeluaran));
                pieChartPengeluaran.setData(pieData);
                pieChartPengeluaran.getLegend().setWordWrapEnabled(true);


                pieChartPengeluaran.invalidate();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for every reload. It sets the activity title, reads both monthly totals, and for
     * each side either shows the empty state or fills the chart and table.
     */
    private void refreshView() {
        if(getActivity() == null){
            return;
        }
        // Month names come from the Indonesian locale; month "03" maps to index 2.
        getActivity().setTitle(new DateFormatSymbols(new Locale("in")).getMonths()[Integer.parseInt(month) - 1] + " " + year);
        try {
            // One row with two scalar subqueries. SUM over no rows gives NULL, which getInt reads
            // as 0, so a month without records takes the empty branch.
            ResultSet resultSet = App.app()
                    .dbLocalHelper
                    .executeQuery("select " +
                            "(select sum(jumlah_pemasukan) FROM tbl_pemasukan where username = '" + escapeSql(App.USER_DATA.getUsername()) + "' " +
                            "   and strftime('%Y-%m', tanggal_pemasukan) = '" + year + "-" + month + "') as jml_pemasukan," +
                            "(select sum(jumlah_pengeluaran) FROM tbl_pengeluaran where username = '" + escapeSql(App.USER_DATA.getUsername()) + "' " +
                            " " +
                            " and strftime('%Y-%m', tanggal_pengeluaran) = '" + year + "-" + month + "') as jml_pengeluaran ");
            Utils.LoggingError("RingkasanBulan", "refreshView : rs != null " + (resultSet != null));
            if(resultSet != null){
                Utils.LoggingError("RingkasanBulan", "refreshView : rs != null " + resultSet.first());
                // The cursor is positioned on the single result row before the columns are read.
                // If there is no row, the view is left as it was.
                if(resultSet.first()){
                    int value_pemasukan = resultSet.getInt("jml_pemasukan");
                    int value_pengeluaran = resultSet.getInt("jml_pengeluaran");

                    Utils.LoggingError("RingkasanBulan", "refreshView : " + value_pemasukan + ", " + value_pengeluaran);
                    // A zero total hides the chart, shows the no-details text and clears leftover
                    // table rows from a previously shown month.
                    if (value_pemasukan == 0) {
                        tvTotalPemasukan.setText(R.string.rp_empty);
                        pieChartPemasukan.setVisibility(View.GONE);
                        tvNoDetailsPemasukan.setVisibility(View.VISIBLE);
                        tvNoDetailsPemasukan.setText(R.string.tidak_ada_rincian);
                        tblDataPemasukan.removeAllViews();
                    } else {
                        tvTotalPemasukan.setText(CurrencyHelper.convertToRupiah(String.valueOf(value_pemasukan)));
                        tvNoDetailsPemasukan.setVisibility(View.GONE);
                        pieChartPemasukan.setVisibility(View.VISIBLE);
                        refreshPieChartPemasukan();
                    }

                    if(value_pengeluaran == 0){
                        tvTotalPengeluaran.setText(R.string.rp_minus_empty);
                        tvNoDetailsPengeluaran.setVisibility(View.VISIBLE);
                        tvNoDetailsPengeluaran.setText(R.string.tidak_ada_rincian);
                        pieChartPengeluaran.setVisibility(View.GONE);
                        tblDataPengeluaran.removeAllViews();
                    } else{
                        tvNoDetailsPengeluaran.setVisibility(View.GONE);
                        // Spending is shown with a leading "- " to mark it as an outflow.
                        String pengelararanTemp = "- " + CurrencyHelper.convertToRupiah(String.valueOf(value_pengeluaran));
                        tvTotalPengeluaran.setText(pengelararanTemp);
                        pieChartPengeluaran.setVisibility(View.VISIBLE);
                        refreshPieChartPengeluaran();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh dialog view on each call and points progressBarRincian and
     * tableRincianBulanan at it before loading starts, because the AsyncTask callbacks write into
     * those fields.
     */
    private void showDialogRincian(String keperluan) {
        View viewRincian = View.inflate(getContext(), R.layout.rincian_keperluan_kegiatan, null);
        TextView title = viewRincian.findViewById(R.id.text_title_rincian_keperluan);
        progressBarRincian = viewRincian.findViewById(R.id.progressBar_rincian_keperluan);
        tableRincianBulanan = viewRincian.findViewById(R.id.table_rincian_kegiatan_bulanan);
        Button button = viewRincian.findViewById(R.id.btn_finish_rincian_keperluan);

        final DialogHelper.CustomDialog customDialog = new DialogHelper.CustomDialog(getContext(), viewRincian);
        progressBarRincian.setVisibility(View.VISIBLE);
        // Loading starts before the dialog is shown. The progress bar stays visible until
        // onPostExecute hides it.
        loadRincianPengeluaran(keperluan);

        // The title combines the purpose, "Bulan", the Indonesian month name and the year.
        title.setText(Helper.toTitle(keperluan) + " Bulan " + new DateFormatSymbols(new Locale("in")).getMonths()[Integer.parseInt(month) - 1] + " " + year);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });

        customDialog.show();
    }

    /**
     * Ignores null messages. Cancelling the previous toast first means rapid slice taps replace
     * each other instead of queuing.
     */
    private void showToast(String msg) {
        if (msg == null) {
            return;
        }
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout is inflated without attaching, and the window's soft keyboard is kept hidden
        // while this screen is open.
        View view = inflater.inflate(R.layout.ringkasan_bulanan_view, container, false);
        if(getActivity() != null){
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        // initViews may already query and fill the views here, before the view is returned to the
        // fragment manager.
        initViews(view);
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if(getActivity() == null){
            return false;
        }
        // The month-year picker writes the picked values into month and year, then reloads
        // everything through refreshView.
        if (item.getItemId() == R.id.menu_bulan_tahun_kegiatan) {
            MonthYearPickerDialog monthYearPickerDialog = new MonthYearPickerDialog();
            monthYearPickerDialog.setListener(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int pickedYear, int pickedMonth, int dayOfMonth) {
                    // Pads single-digit months to two digits, e.g. 3 becomes "03" and 10 stays
                    // "10", so the strftime comparison and the month-name index both work.
                    month = pickedMonth <= 9 ? "0" + pickedMonth : String.valueOf(pickedMonth);
                    year = pickedYear;
                    refreshView();
                }
            });
            monthYearPickerDialog.show(getChildFragmentManager(), "MonthYearPickerDialog");
        } else {
            getActivity().onBackPressed();
        }
        // The superclass result is returned even after the item has been handled here.
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Builds two charts over the rows of the local table tbl_pengeluaran that belong to the signed-in
 * user. The line chart sums jumlah_pengeluaran per day, week, month or year, as chosen in
 * preferences. The pie chart sums it per keperluan. Both query builders read their date ranges
 * from grafikHelperDialog, so the dialog is created before the first load. The dialog's callback,
 * and a "refresh_all" broadcast for the pie only, rerun the builders. Each built SQL string is
 * kept in a field so the fullscreen buttons can send the same query to GrafikFullActivity.
 */
package com.lormevel.pribadiku.ui.grafikactivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.BroadcastHelper;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.ui.GrafikFullActivity;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Serves as the click listener for all four chart buttons, which onClick tells apart by view id.
 */
public class GrafikPengeluaranFragment extends Fragment implements View.OnClickListener {

    private LineChart lineChart;
    private PieChart pieChart;
    /**
     * Keeps the last toast so the next one can cancel it rather than queue behind it.
     */
    private Toast toast;
    /**
     * Holds the last line-chart SQL, which is rebuilt on every showChartPengeluaran call and sent
     * as the "query" extra for fullscreen.
     */
    private String queryPengeluaran;
    /**
     * Holds the last pie-chart SQL, which is rebuilt on every refreshPiechartKeperluan call and
     * sent as the "query" extra for fullscreen.
     */
    private String queryKeperluanPengeluaran;
    /**
     * Supplies the year, month and start/end interval values used in both queries, and calls back
     * when the user changes an interval.
     */
    private GrafikHelperDialog grafikHelperDialog;
    private BroadcastHelper broadcastHelper = new BroadcastHelper();

    /**
     * Holds x-axis labels indexed by entry position, so xLabel.get(i) is the label of the entry at
     * x = i; the axis formatter reads it.
     */
    private ArrayList<String> xLabel = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates without attaching, because the fragment framework adds the returned view to the
        // container.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.grafik_fragment_pengeluaran, container, false);
        // Both charts are queried and drawn during view creation, not later in onResume.
        initViewPengeluaran(root);
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver that onResume registers, so broadcasts stop reaching a fragment
        // whose views are gone.
        broadcastHelper.stopReceiver(getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // When Utils.isDoRestart is true for the activity, the method returns before registering
        // anything, so no refresh_all listener exists for this resume.
        if (Utils.isDoRestart(getActivity())){
            return;
        }

        broadcastHelper.startReceiver(getContext(), new String[]{"refresh_all"});
        // A "refresh_all" broadcast reloads only the pie chart; the line chart keeps its data
        // until the interval dialog asks for it.
        broadcastHelper.setOnRefreshAll(new BroadcastHelper.OnRefreshAll() {
            @Override
            public void onRefreshAll() {
                refreshPiechartKeperluan();
            }
        });
    }

    private void initViewPengeluaran(ViewGroup root){
        // The action string matches the key passed to showInterval in onClick: "pengeluaran"
        // rebuilds the line chart and "keperluan_pengeluaran" rebuilds the pie chart; any other
        // string does nothing.
        grafikHelperDialog = new GrafikHelperDialog(new GrafikHelperDialog.IntervalGrafikListener() {
            @Override
            public void onRefreshChart(String action) {
                if (action.equalsIgnoreCase("pengeluaran")){
                    showChartPengeluaran();
                }else if (action.equalsIgnoreCase("keperluan_pengeluaran")){
                    refreshPiechartKeperluan();
                }
            }
        });

        root.findViewById(R.id.btn_fullscreen_pengeluaran).setOnClickListener(this);
        root.findViewById(R.id.btn_set_interval_pengeluaran).setOnClickListener(this);

        lineChart = root.findViewById(R.id.chart_pengeluaran);
        // Animates both axes over 3000 ms when the view is set up.
        lineChart.animateXY(3000, 3000);
        lineChart.setPinchZoom(true);
        lineChart.enableScroll();
        lineChart.setDrawGridBackground(false);
        lineChart.setDrawBorders(false);

        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setEnabled(false);

        // A View method that shifts the chart 30 pixels to the right.
        lineChart.offsetLeftAndRight(30);
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Line entries carry "nominal\nlabel" as data (set in showLineChart), so a tapped
                // point toasts its amount and bucket; entries without data are skipped.
                if (e.getData() != null){
                    showToast(new String(e.getData().toString()));
                }
            }

            @Override
            public void onNothingSelected() { }
        });

        root.findViewById(R.id.btn_fullscreen_keperluan_pengeluaran).setOnClickListener(this);
        root.findViewById(R.id.btn_set_interval_keperluan_pengeluaran).setOnClickListener(this);


        pieChart = root.findViewById(R.id.pie_chart_pengeluaran);
        pieChart.setMinimumHeight(pieChart.getWidth());
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setSelected(true);
        pieChart.setEntryLabelColor(Color.BLACK);
        pieChart.setHighlightPerTapEnabled(true);
        // Percent mode makes each slice value its share of the total, which the PercentFormatter
        // set on the data then prints with a percent sign.
        pieChart.setUsePercentValues(true);
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Slice data is the same label-plus-amount string built in
                // refreshPiechartKeperluan; if it were null the exception is only printed and no
                // toast shows.
                try {
                    showToast("Total " + e.getData().toString());
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected() { }
        });

        // Runs after grafikHelperDialog is assigned, because both loaders call its interval
        // getters.
        refreshPiechartKeperluan();
        showChartPengeluaran();
    }

    private void refreshPiechartKeperluan(){
        try {

            String additionalNow = " ";
            // The mode defaults to "custom"; only that mode adds the date-between filter, and
            // every other mode groups across all of the user's dates.
            String modeInterval = App.app().preferencesHelper.getTipeInterval("keperluan_pengeluaran", "custom");

            if (modeInterval.equalsIgnoreCase("custom")){
                additionalNow = "  and date(tanggal_pengeluaran) " +
                        " between '"+grafikHelperDialog.getStartIntervalString()+"'" +
                        " and '"+grafikHelperDialog.getEndIntervalString()+"' ";
            }



            // The query text also goes to GrafikFullActivity as is, so the username stays in it
            // with its quotes doubled.
            queryKeperluanPengeluaran = "select keperluan,sum(jumlah_pengeluaran) as jml, count(*) as count " +
                    "from tbl_pengeluaran " +
                    "where username ='" + App.USER_DATA.getUsername().replace("'", "''") + "' "
                    + additionalNow + " "+
                    "group by keperluan ";

            // A null result leaves the pie chart exactly as it was.
            ResultSet resultSet = App.app().dbLocalHelper.executeQuery(queryKeperluanPengeluaran);

            if (resultSet != null){
                List<PieEntry> pieEntryList = new ArrayList<>();

                // Colors are drawn anew on each refresh, so slice colors change between reloads;
                // nextInt(255) gives each channel a value from 0 to 254.
                Random colorGen = new Random();
                ArrayList<Integer> colors = new ArrayList<>();
                while (resultSet.next()){
                    // Each row is one keperluan group: count is its number of rows and jml is its
                    // summed amount, both read as int.
                    int count = resultSet.getInt("count");
                    int jumlah = resultSet.getInt("jml");
                    int red = colorGen.nextInt(255);
                    int green = colorGen.nextInt(255);
                    int blue = colorGen.nextInt(255);

                    // For example, a group with count 3 and keperluan "makan" gives "3 makan",
                    // which is passed through Helper.toTitle and then gets a newline and the
                    // rupiah-formatted sum appended.
                    String descripton = count + " "+ resultSet.getString("keperluan");
                    descripton = Helper.toTitle(descripton);
                    String entry = descripton +"\n"+ CurrencyHelper.convertToRupiah(String.valueOf(jumlah));

                    // Colors are appended in row order, so the i-th color paints the i-th slice.
                    colors.add(Color.rgb(red, green, blue));

                    // The label string is also stored as the entry's data, which the tap listener
                    // shows after "Total ".
                    pieEntryList.add(new PieEntry(jumlah, entry, entry));
                }

                PieDataSet pieDataSet = new PieDataSet(pieEntryList, "");
                pieDataSet.setColors(colors);
                pieDataSet.setSliceSpace(2f);
                pieDataSet.setValueTextColor(Color.BLACK);
                pieDataSet.setUsingSliceColorAsValueLineColor(true);

                PieData pieData = new PieData(pieDataSet);
                pieData.setDrawValues(true);
                pieData.setHighlightEnabled(true);
                // Formats slice values as percentages of the chart total, matching
                // setUsePercentValues above.
                pieData.setValueFormatter(new PercentFormatter((pieChart)));

                pieChart.setData(pieData);
                pieChart.getLegend().setWordWrapEnabled(true);
                pieChart.invalidate();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void showChartPengeluaran(){

        String additionalNow = " ";
        // The "%m" token in this template is replaced by "%d", "%W" or "%Y" below to pick the
        // bucket; left unchanged, rows group by month number.
        String groupBy = " group by strftime('%m',tanggal_pengeluaran) ";
        String monthName = " tanggal_pengeluaran ";
        // Defaults to "standar"; a value that is neither "standar" nor "custom" keeps the
        // defaults: no date filter, grouped by month and labeled with the raw date.
        String modeTanggal = App.app().preferencesHelper.getTipeInterval("pengeluaran", "standar");
        if (modeTanggal.equalsIgnoreCase("standar")){
            String typeIntervalMode = App.app().preferencesHelper.getStandarIntervall("pengeluaran", "perbulan");

            if (typeIntervalMode.equalsIgnoreCase("perhari")){
                int month = grafikHelperDialog.getBulanIntervalPengeluaran();
                // Pads to two digits because strftime('%m') yields "01" to "12"; month 3 becomes
                // "03", so the comparison matches.
                String monthStr = month < 10 ? "0" + String.valueOf(month) : String.valueOf(month);
                additionalNow = " and strftime('%Y',tanggal_pengeluaran) = '"+grafikHelperDialog.getTahunIntervalPengeluaran()+"'"
                        + " and strftime('%m',tanggal_pengeluaran) = '"+monthStr+"'";
                // Daily buckets within the single chosen year and month; the label stays the raw
                // tanggal_pengeluaran value.
                groupBy = groupBy.replace("%m","%d");
                monthName = " tanggal_pengeluaran ";
            }else if (typeIntervalMode.equalsIgnoreCase("perminggu")){
                additionalNow = " and strftime('%Y',tanggal_pengeluaran) = '"+grafikHelperDialog.getTahunIntervalPengeluaran()+"'";
                // Week-of-year buckets within the chosen year; the label is the raw
                // tanggal_pengeluaran of a row in that week.
                groupBy = groupBy.replace("%m","%W");
                monthName = " tanggal_pengeluaran ";
            }else if (typeIntervalMode.equalsIgnoreCase("perbulan")){
                additionalNow = " and strftime('%Y',tanggal_pengeluaran) = '"+grafikHelperDialog.getTahunIntervalPengeluaran()+"'";
                groupBy = groupBy.replace("%m","%m");
                // Selecting the two-digit month as the label lets showLineChart turn it into a
                // month name.
                monthName = " strftime('%m',tanggal_pengeluaran) ";
            }else if (typeIntervalMode.equalsIgnoreCase("pertahun")){
                // Yearly buckets with no filter span every year stored; the four-character year
                // label is shown unchanged.
                additionalNow = " ";
                groupBy = groupBy.replace("%m","%Y");
                monthName = " strftime('%Y',tanggal_pengeluaran) ";
            }else {
                additionalNow = " ";
                monthName = " tanggal_pengeluaran ";
            }
        }else if (modeTanggal.equalsIgnoreCase("custom")){
            String typeIntervalMode = App.app().preferencesHelper.getStandarIntervall("pengeluaran", "perbulan");

            if (typeIntervalMode.equalsIgnoreCase("perhari")){
                groupBy = groupBy.replace("%m","%d");
            }else if (typeIntervalMode.equalsIgnoreCase("perminggu")){
                groupBy = groupBy.replace("%m","%W");
            }else if (typeIntervalMode.equalsIgnoreCase("perbulan")){
                groupBy = groupBy.replace("%m","%m");
                monthName = " strftime('%m',tanggal_pengeluaran) ";
            }else if (typeIntervalMode.equalsIgnoreCase("pertahun")){
                groupBy = groupBy.replace("%m","%Y");
                monthName = " strftime('%Y',tanggal_pengeluaran) ";
            }
            additionalNow = "  and date(tanggal_pengeluaran) " +
                    " between '"+grafikHelperDialog.getStartIntervalString()+"'" +
                    " and '"+grafikHelperDialog.getEndIntervalString()+"' ";
        }

        // For instance, standar + perbulan yields a query that selects strftime('%m') as tanggal
        // and the sum as jumlah for the user and chosen year, groups by month, and sorts by date
        // so buckets run oldest first.
        queryPengeluaran = "select " +
                monthName + " as tanggal, " +
                "sum(jumlah_pengeluaran) as jumlah " +
                "from tbl_pengeluaran " +
                "where username ='" + App.USER_DATA.getUsername().replace("'", "''") + "' " +
                additionalNow +
                groupBy +
                " order by DATE(tanggal_pengeluaran) " +
                "asc";

        showLineChart(queryPengeluaran);
    }

    private void showLineChart(String query){
        try {
            // A null result leaves the line chart unchanged.
            ResultSet data = App.app().dbLocalHelper.executeQuery(query);
            if (data != null){
                ArrayList<Entry> entry = new ArrayList<>();

                int counter = 0;
                // Cleared before refilling so label indices line up with the new entries' x
                // values.
                xLabel.clear();

                while (data.next()) {
                    String tgl_pmskn = data.getString("tanggal");
                    // A two-character value is a month number from strftime('%m'); it is parsed
                    // with pattern "MM" and reformatted with "MMM" through DateTimeHelper. Year
                    // and full-date labels are left as they are.
                    if (tgl_pmskn.length() == 2){
                        tgl_pmskn = DateTimeHelper.convertFormatDate(DateTimeHelper.convertStringToDate(tgl_pmskn, "MM"), "MMM");
                    }
                    int pmskn = data.getInt("jumlah");
                    String nominal = CurrencyHelper.convertToRupiah(String.valueOf(pmskn));

                    Utils.LoggingError("showCHart", "tgl_pmskn : " + tgl_pmskn);
                    Utils.LoggingError("showCHart", "nominal : " + pmskn);

                    xLabel.add(tgl_pmskn);
                    // Rows become points at x = 0, 1, 2… in query order; for example, rows "01" →
                    // 50000 and "02" → 75000 give points (0, 50000) and (1, 75000), with xLabel
                    // holding the two converted months.
                    entry.add(new Entry(counter, pmskn, nominal + "\n" + tgl_pmskn));
                    counter++;
                }
                LineDataSet lineDataSet = new LineDataSet(entry, "");

                lineDataSet.setColor(Color.GREEN);
                lineDataSet.setDrawFilled(false);
                lineDataSet.setCircleColor(Color.GREEN);
                lineDataSet.setCircleColor(Color.GREEN);
                lineDataSet.setFillColor(Color.GREEN);
                lineDataSet.setDrawCircles(true);
                lineDataSet.setCubicIntensity(5);
                lineDataSet.setDrawFilled(true);
                // Linear mode draws straight segments between points.
                lineDataSet.setMode(LineDataSet.Mode.LINEAR);
                // Dashes are 10 px drawn, 5 px gap, with a phase of 1.
                lineDataSet.enableDashedLine(10f, 5f, 1f);
                lineDataSet.setCircleRadius(3);

                LineData lineData = new LineData(lineDataSet);

                lineChart.setData(lineData);

                Utils.LoggingError("showCHart", "refreshCharts");

                XAxis xAxis = lineChart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setDrawGridLines(false);
                xAxis.setDrawAxisLine(false);
                // A granularity of 1 keeps axis labels on whole x values, which are the indices
                // the formatter looks up in xLabel.
                xAxis.setGranularity(1f);
                xAxis.setSpaceMin(0.1f);

                lineChart.getAxisRight().setDrawGridLines(false);
                lineChart.getAxisRight().setGranularity(2f);
                lineChart.getAxisRight().setSpaceMin(0.3f);
                lineChart.getAxisLeft().setDrawGridLines(false);
                // Amounts are labeled only on the right axis; the left axis draws none.
                lineChart.getAxisLeft().setDrawLabels(false);

                xAxis.disableAxisLineDashedLine();
                xAxis.disableGridDashedLine();
                xAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        // Truncates the axis value to an int and returns the matching bucket
                        // label.
                        return xLabel.get((int)value);
                    }
                });

                lineChart.invalidate();

                Utils.LoggingError("showCHart", "refreshCharts");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showToast(String message){
        // A null message shows nothing.
        if (message == null)return;

        if (toast != null){
            // Cancelling first means rapid taps replace the message instead of stacking toasts.
            toast.cancel();
        }
        toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_fullscreen_pengeluaran) {
            // Sends the stored line query with "line_grafik" so the fullscreen screen runs the
            // same SQL the fragment last drew.
            startActivity(new Intent(getContext(), GrafikFullActivity.class)
                    .putExtra("title_grafik", "pengeluaran")
                    .putExtra("type_grafik", "line_grafik")
                    .putExtra("query", queryPengeluaran)
            );
        } else if (id == R.id.btn_set_interval_pengeluaran) {
            // The key "pengeluaran" comes back as the action in onRefreshChart, which then
            // rebuilds the line chart.
            grafikHelperDialog.showInterval("pengeluaran");
        } else if (id == R.id.btn_fullscreen_keperluan_pengeluaran) {
            // Sends the stored pie query with "pie_grafik" for the fullscreen view.
            startActivity(new Intent(getContext(), GrafikFullActivity.class)
                    .putExtra("title_grafik", "keperluan pengeluaran")
                    .putExtra("type_grafik", "pie_grafik")
                    .putExtra("query", queryKeperluanPengeluaran)
            );
        } else if (id == R.id.btn_set_interval_keperluan_pengeluaran) {
            grafikHelperDialog.showInterval("keperluan_pengeluaran");
        }
    }
}

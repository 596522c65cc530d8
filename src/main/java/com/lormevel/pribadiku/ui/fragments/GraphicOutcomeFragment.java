/*
 * Draws a user's spending records as two charts: a line chart of summed amounts per day, week,
 * month or year, and a pie chart of totals per need category. Each chart builds an SQL query from
 * the interval settings saved in preferences and the dates held by the interval dialog, binds the
 * current username, and turns the result rows into chart entries. Both charts are rebuilt when the
 * views are created, when the dialog reports a change, and when the outcome or backup/restore view
 * models call back. The last query for each chart is kept so the fullscreen buttons can hand it to
 * GraphFullActivity.
 */
package com.lormevel.pribadiku.ui.fragments;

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
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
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
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.model.Outcome;
import com.lormevel.pribadiku.ui.activity.GraphFullActivity;
import com.lormevel.pribadiku.ui.dialog.DialogGraphicHelper;
import com.lormevel.pribadiku.viewmodel.VMBackupRestore;
import com.lormevel.pribadiku.viewmodel.VMOutcome;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GraphicOutcomeFragment extends Fragment implements View.OnClickListener {
    private LineChart lineChart;
    private PieChart pieChart;
    private DialogGraphicHelper grafikHelperDialog;
    /**
     * Last line-chart query built by showChartPengeluaran; sent as the "query" extra when the line
     * chart is opened fullscreen.
     */
    private String queryPengeluaran;
    /**
     * Kept so that each new toast cancels the one still on screen.
     */
    private Toast toast;
    /**
     * Last pie-chart query built by refreshPieChartNeed; sent as the "query" extra when the pie
     * chart is opened fullscreen.
     */
    private String queryNeed;

    /**
     * X-axis labels in row order. Index i here matches the x value of entry i, and the axis
     * formatter reads from this list, so it is cleared and refilled on every line-chart rebuild.
     */
    private ArrayList<String> xLabel = new ArrayList<>();

    /**
     * Creates the interval dialog first because both refresh methods read their date range from
     * it. It then configures both charts and builds their data at the end.
     */
    private void initViews(ViewGroup rootView) {
        grafikHelperDialog = new DialogGraphicHelper(new DialogGraphicHelper.IntervalGrafikListener() {
            @Override
            public void onRefreshChart(String typeInterval) {
                // The dialog passes back the key of the chart whose interval changed. Only that
                // chart is rebuilt, and any other key is ignored.
                if (typeInterval.equalsIgnoreCase("pengeluaran")) {
                    showChartPengeluaran();
                } else if (typeInterval.equalsIgnoreCase("keperluan_pengeluaran"))
                    refreshPieChartNeed();
            }
        });

        /*chart pengeluaran*/
        rootView.findViewById(R.id.btn_fullscreen_pengeluaran).setOnClickListener(this);
        rootView.findViewById(R.id.btn_set_interval_pengeluaran).setOnClickListener(this);
        lineChart = rootView.findViewById(R.id.chart_pengeluaran);
        lineChart.animateXY(3000, 3000);
        lineChart.setPinchZoom(true);
        lineChart.enableScroll();
        lineChart.setDrawGridBackground(false);
        lineChart.setDrawBorders(false);

        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);

        Description description = lineChart.getDescription();
        description.setEnabled(false);

        // This View method moves the whole chart view 30 pixels sideways; it does not change a
        // chart margin.
        lineChart.offsetLeftAndRight(30);


        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Entries built in showLineChart carry the rupiah amount and label as data, and
                // that text is shown in a toast.
                if (e.getData() != null)
                    showToast(e.getData().toString());
            }

            @Override
            public void onNothingSelected() {

            }
        });

        /*keperluan pengeluaran*/

        rootView.findViewById(R.id.btn_fullscreen_keperluan_pengeluaran).setOnClickListener(this);
        rootView.findViewById(R.id.btn_set_interval_keperluan_pengeluaran).setOnClickListener(this);
        pieChart = rootView.findViewById(R.id.pie_chart_pengeluaran);
        // Posted so that it runs after layout, when getWidth returns the measured width. Setting
        // the minimum height to that width keeps the pie roughly square.
        pieChart.post(new Runnable() {
            @Override
            public void run() {
                pieChart.setMinimumHeight(pieChart.getWidth());
            }
        });
        pieChart.setDrawHoleEnabled(true);

        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setSelected(true);
        pieChart.setEntryLabelColor(Color.BLACK);
        pieChart.setHighlightPerTapEnabled(true);
        // Slice values are shown as shares of the total rather than as raw sums. The
        // PercentFormatter set in refreshPieChartNeed formats them.
        pieChart.setUsePercentValues(true);

        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // If an entry has no data, the exception from toString is caught and only logged,
                // so no toast appears.
                try {
                    showToast("Total " + e.getData().toString());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });


        // Runs only after grafikHelperDialog exists, because both methods read its interval dates.
        refreshPieChartNeed();
        showChartPengeluaran();

    }


    /**
     * After a backup or restore the stored data may have changed, so both charts are queried
     * again.
     */
    private final VMBackupRestore.BackupRestoreListener listenerBackupRestore = new VMBackupRestore.BackupRestoreListener() {
        @Override
        public void onBackupSuccess() {
            refreshPieChartNeed();
            showChartPengeluaran();
        }

        @Override
        public void onRestoreSuccess() {
            refreshPieChartNeed();
            showChartPengeluaran();
        }
    };

    /**
     * Any add, delete or update of a spending record rebuilds both charts. Errors are ignored
     * here.
     */
    private final VMOutcome.OutcomeListener listenerOutcome = new VMOutcome.OutcomeListener() {
        @Override
        public void onOutcomeError(@Nullable String error) {

        }

        @Override
        public void onAddOutcome(Outcome outcome) {
            refreshPieChartNeed();
            showChartPengeluaran();
        }

        @Override
        public void onDeleteOutcome(Outcome outcome) {
            refreshPieChartNeed();
            showChartPengeluaran();
        }

        @Override
        public void onUpdateOutcome(Outcome outcome) {
            refreshPieChartNeed();
            showChartPengeluaran();
        }
    };

    /**
     * Registers on view models held by the app-wide App object. Each registration is removed in
     * onDestroyView so callbacks stop once the charts' views are gone.
     */
    private void observeData() {
        App.app().vmBackupRestore.addListener(listenerBackupRestore);
        App.app().vmOutcome.addOutcomeListener(listenerOutcome);
    }


    /**
     * Sums spending per keperluan for the current user and replaces the pie chart's data with one
     * slice per category.
     */
    private void refreshPieChartNeed() {
        try {
            // The default is "custom", so when nothing has been saved the dialog's date range is
            // applied.
            String standar = App.app().preferencesHelper.getTipeInterval("keperluan_pengeluaran", "custom");
            String interval = " ";

            // only a custom interval limits the date range
            if (standar.equalsIgnoreCase("custom")) {
                // The bounds come from the dialog as strings and are compared with
                // date(tanggal_pengeluaran). BETWEEN includes both end dates.
                interval = "  and date(tanggal_pengeluaran) " +
                        " between '" + grafikHelperDialog.getStartIntervalString() + "' and '" + grafikHelperDialog.getEndIntervalString() + "' ";
            }

            // Yields one row per category, with jml as the summed amount and count as the number
            // of records. For example, records of 10000 and 5000 under one category give jml 15000
            // and count 2.
            queryNeed = "select keperluan,sum(jumlah_pengeluaran) as jml, count(*) as count from tbl_pengeluaran" +
                    " where username = ? " + interval + " group by keperluan ";
            // The username is bound, so a quote in it can't break the query.
            PreparedStatement statement = App.app().dbLocalHelper.executeQueryData(queryNeed);
            statement.setString(1, App.USER_DATA.getUsername());
            ResultSet cursor = statement.executeQuery();
            if (cursor != null) {

                List<PieEntry> entries = new ArrayList<>();


                List<Integer> colors = new ArrayList<>();

                // Each slice gets a fresh random color, with components from 0 to 254, so colors
                // change on every refresh.
                Random random = new Random();
                while (cursor.next()) {
                    int jml = cursor.getInt("count");
                    int nominal = cursor.getInt("jml");

                    int red = random.nextInt(255);
                    int green = random.nextInt(255);
                    int blue = random.nextInt(255);

                    String nominalPengeluaran = CurrencyHelper.convertToRupiah(String.valueOf(nominal));
                    // The label joins the record count and category name, passed through
                    // Helper.toTitle, with the rupiah-formatted sum on a second line. The same
                    // string is the entry's data, so a tap shows "Total " followed by it.
                    String keperluan = Helper.toTitle(jml + " " + cursor.getString("keperluan")) + "\n" + nominalPengeluaran;
                    colors.add((Color.rgb(red, green, blue)));
                    // The slice size is the sum read with getInt. Shares are computed from these
                    // values, not from the counts.
                    PieEntry piEntry = new PieEntry(nominal, keperluan, keperluan);

                    entries.add(piEntry);
                }
                cursor.close();

                PieDataSet dataSet = new PieDataSet(entries, "");
                dataSet.setColors(colors);
                dataSet.setSliceSpace(2f);
                dataSet.setValueTextColor(Color.BLACK);
                dataSet.setUsingSliceColorAsValueLineColor(true);


                PieData data = new PieData(dataSet);
                data.setDrawValues(true);
                data.setHighlightEnabled(true);
                data.setValueFormatter(new PercentFormatter(pieChart));

                pieChart.setData(data);

                Legend legend = pieChart.getLegend();
                legend.setWordWrapEnabled(true);

                pieChart.invalidate();

            }
        } catch (Exception e) {
            // Any failure, such as an SQL error, is only printed, and the pie keeps whatever data
            // it had before.
            e.printStackTrace();
        }
    }

    /**
     * Builds the line-chart query from two saved settings: the mode ("standar" or "custom") and
     * the grouping ("perhari", "perminggu", "perbulan", "pertahun"). It stores the query and draws
     * it.
     */
    private void showChartPengeluaran() {
        String standar = App.app().preferencesHelper.getTipeInterval("pengeluaran", "standar");
        String format = " tanggal_pengeluaran ";
        String interval = " ";
        // Grouping defaults to month. The "%m" token is swapped for another strftime code to
        // change the grouping, so the template must keep it.
        String queryGroup = " group by strftime('%m',tanggal_pengeluaran) ";

        // Standard mode limits rows to the dialog's year, and to its month as well for daily
        // grouping.
        if (standar.equalsIgnoreCase("standar")) {
            String setInterval = App.app().preferencesHelper.getStandarIntervall("pengeluaran", "perbulan");

            if (setInterval.equalsIgnoreCase("perhari")) {

                // The month is zero-padded to match strftime('%m') output, so month 3 becomes '03'
                // and month 11 stays '11'.
                interval = " and strftime('%Y',tanggal_pengeluaran) = '" + grafikHelperDialog.getTahunIntervalPengeluaran() + "'" +
                        " and strftime('%m',tanggal_pengeluaran) " +
                        "= '" + (grafikHelperDialog.getBulanIntervalPengeluaran() < 10
                        ? "0" + String.valueOf(grafikHelperDialog.getBulanIntervalPengeluaran())
                        : String.valueOf(grafikHelperDialog.getBulanIntervalPengeluaran())) + "'";

                // Groups by day of month inside the chosen month and year.
                queryGroup = queryGroup.replace("%m", "%d");
                format = " tanggal_pengeluaran ";

            } else if (setInterval.equalsIgnoreCase("perminggu")) {
                interval = " and strftime('%Y',tanggal_pengeluaran) " +
                        "= '" + grafikHelperDialog.getTahunIntervalPengeluaran() + "'";

                // %W is the week number of the year, so this yields one point per week of the
                // chosen year.
                queryGroup = queryGroup.replace("%m", "%W");
                format = " tanggal_pengeluaran ";

            } else if (setInterval.equalsIgnoreCase("perbulan")) {
                interval = " and strftime('%Y',tanggal_pengeluaran) " +
                        "= '" + grafikHelperDialog.getTahunIntervalPengeluaran() + "'";
                queryGroup = queryGroup.replace("%m", "%m");
                // Selects the two-digit month as the label. showLineChart turns any two-character
                // label into a short month name.
                format = " strftime('%m',tanggal_pengeluaran) ";
            } else if (setInterval.equalsIgnoreCase("pertahun")) {

                // Yearly grouping has no filter, so every year in the table appears, labeled with
                // its four-digit year.
                queryGroup = queryGroup.replace("%m", "%Y");
                interval = " ";
                format = " strftime('%Y',tanggal_pengeluaran) ";

            } else {
                // An unknown grouping value keeps month grouping with no date filter.
                interval = " ";
                format = " tanggal_pengeluaran ";
            }

        } else if (standar.equalsIgnoreCase("custom")) {
            // Custom mode reads the same grouping setting. Only daily and weekly grouping keep the
            // raw date column as the label.
            String setInterval = App.app().preferencesHelper.getStandarIntervall("pengeluaran", "perbulan");

            if (setInterval.equalsIgnoreCase("perhari")) {
                queryGroup = queryGroup.replace("%m", "%d");
            } else if (setInterval.equalsIgnoreCase("perminggu")) {
                queryGroup = queryGroup.replace("%m", "%W");
            } else if (setInterval.equalsIgnoreCase("perbulan")) {
                queryGroup = queryGroup.replace("%m", "%m");
                format = " strftime('%m',tanggal_pengeluaran) ";
            } else if (setInterval.equalsIgnoreCase("pertahun")) {
                queryGroup = queryGroup.replace("%m", "%Y");
                format = " strftime('%Y',tanggal_pengeluaran) ";
            }
            // In custom mode the dialog's start and end dates always bound the rows, whatever the
            // grouping.
            interval = "  and date(tanggal_pengeluaran) " +
                    " between '" + grafikHelperDialog.getStartIntervalString() + "' and '" + grafikHelperDialog.getEndIntervalString() + "' ";
        }

        // For standard monthly grouping this reads: select strftime('%m',...) as tanggal, sum(...)
        // as jumlah from tbl_pengeluaran where username = ? and the year matches, grouped by month
        // and ordered by date.
        queryPengeluaran = "select" + format + "as tanggal," +
                " sum(jumlah_pengeluaran) as jumlah" +
                " from tbl_pengeluaran" +
                " where username = ?" +
                interval +
                queryGroup +
                " order by DATE(tanggal_pengeluaran) asc";

        // The field is set before drawing, so the fullscreen button sends the same query that the
        // chart used.
        showLineChart(queryPengeluaran);
    }

    /**
     * Expects a query with one placeholder for the username and columns named tanggal and jumlah.
     * It fills the line chart with one point per row.
     */
    private void showLineChart(String query) {
        try {
            // The username is bound, so a quote in it can't break the query.
            PreparedStatement statement = App.app().dbLocalHelper.executeQueryData(query);
            statement.setString(1, App.USER_DATA.getUsername());
            ResultSet cursor = statement.executeQuery();
            if (cursor != null) {
                List<Entry> entries = new ArrayList<>();

                xLabel.clear();
                // x positions are just row indexes 0, 1, 2, and the real labels come from xLabel.
                int i = 0;
                while (cursor.next()) {

                    String tanggal = cursor.getString("tanggal");

                    // Only the month grouping gives a two-character value. It is parsed with
                    // pattern "MM" and shown as "MMM", so "03" becomes a short month name such as
                    // "Mar".
                    if (tanggal.length() == 2)
                        tanggal = DateTimeHelper.convertFormatDate(
                                DateTimeHelper.convertStringToDate(tanggal, "MM"), "MMM");
                    int nominal = cursor.getInt("jumlah");

                    String nominalPengeluaran = CurrencyHelper.convertToRupiah(String.valueOf(nominal));

                    Utils.LoggingError("showCHart", "tgl_pmskn : " + tanggal);
                    Utils.LoggingError("showCHart", "nominal : " + nominal);

                    xLabel.add(tanggal);
                    // The data string carries the rupiah amount and label, which the selection
                    // listener shows in a toast.
                    Entry entry = new Entry(i, nominal, nominalPengeluaran + "\n" + tanggal);

                    entries.add(entry);
                    i++;

                }
                cursor.close();


                LineDataSet dataSet = new LineDataSet(entries, "");

                dataSet.setColor(Color.GREEN);

                dataSet.setDrawFilled(false);
                dataSet.setCircleColor(Color.GREEN);
                dataSet.setCircleColor(Color.GREEN);
                dataSet.setFillColor(Color.GREEN);
                dataSet.setDrawCircles(true);
                dataSet.setCubicIntensity(5f);
                dataSet.setDrawFilled(true);
                dataSet.setMode(LineDataSet.Mode.LINEAR);
                dataSet.enableDashedLine(10f, 5f, 1f);
                dataSet.setCircleRadius(3f);

                LineData lineData = new LineData(dataSet);
                lineChart.setData(lineData);
                Utils.LoggingError("showCHart", "refreshCharts");

                XAxis xAxis = lineChart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setDrawGridLines(false);
                xAxis.setDrawAxisLine(false);

                // A granularity of 1 keeps axis labels at whole x values, which the formatter uses
                // as indexes into xLabel.
                xAxis.setGranularity(1f);

                xAxis.setSpaceMin(0.1f);


                lineChart.getAxisRight().setDrawGridLines(false);
                lineChart.getAxisRight().setGranularity(2f);
                lineChart.getAxisRight().setSpaceMin(0.3f);


                lineChart.getAxisLeft().setDrawGridLines(false);
                // The left axis labels are hidden, so values are read from the right axis.
                lineChart.getAxisLeft().setDrawLabels(false);


                xAxis.disableAxisLineDashedLine();
                xAxis.disableGridDashedLine();

                // Casts the axis value to an int and reads the label from xLabel. It depends on
                // xLabel having been filled by this same call.
                xAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        return xLabel.get((int) value);
                    }
                });

                lineChart.invalidate();
                Utils.LoggingError("showCHart", "refreshCharts");
            }
        } catch (Exception e) {
            // Query or parse errors are only printed, and the chart keeps its earlier data.
            e.printStackTrace();
        }
    }

    /**
     * A null message is ignored. Any visible toast is cancelled first, so rapid taps replace the
     * message instead of queuing toasts.
     */
    private void showToast(String msg) {
        if (msg == null)
            return;

        if (toast != null)
            toast.cancel();

        toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * The fullscreen buttons open GraphFullActivity with a title, a chart type and the chart's
     * last query. The interval buttons open the dialog with the chart key, and the dialog's
     * callback later rebuilds that chart.
     */
    @Override
    public void onClick(View view) {
        Intent intent = null;
        String query = "";
        switch (view.getId()) {
            case R.id.btn_fullscreen_pengeluaran:
                intent = new Intent(getContext(), GraphFullActivity.class)
                        .putExtra("title_grafik", "pengeluaran")
                        .putExtra("type_grafik", "line_grafik");
                query = queryPengeluaran;
                break;

            case R.id.btn_set_interval_pengeluaran:
                grafikHelperDialog.showInterval("pengeluaran");
                break;

            case R.id.btn_fullscreen_keperluan_pengeluaran:
                intent = new Intent(getContext(), GraphFullActivity.class)
                        .putExtra("title_grafik", "keperluan pengeluaran")
                        .putExtra("type_grafik", "pie_grafik");
                query = queryNeed;
                break;

            case R.id.btn_set_interval_keperluan_pengeluaran:
                grafikHelperDialog.showInterval("keperluan_pengeluaran");
                break;
        }

        // Only the fullscreen cases create an intent. An interval button or any other view starts
        // nothing.
        if (intent != null)
            startActivity(intent.putExtra("query", query));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.grafik_fragment_pengeluaran, container, false);
        // initViews runs before observeData, so the listeners never fire while the charts or
        // dialog are still unset.
        initViews(rootView);
        observeData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes exactly the listeners added in observeData, so the app-wide view models stop
        // calling into a fragment that has no views.
        App.app().vmOutcome.removeOutcomeListener(listenerOutcome);
        App.app().vmBackupRestore.removeListener(listenerBackupRestore);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calls Utils.isDoRestart with the hosting activity on every resume.
        Utils.isDoRestart(getActivity());
    }
}

/*
 * Draws two charts of the signed-in user's income: a line chart of summed amounts per day, week,
 * month or year, and a pie chart of summed amounts per income source. Both are built from SQL run
 * on the local database, with the user name bound as the only parameter and date filters taken
 * from preferences and from the interval dialog. Each builder keeps its last query in a field so
 * the fullscreen buttons can hand it to GraphFullActivity. Both charts are redrawn on view
 * creation, on income add, update or delete, after a restore, and when the interval dialog asks
 * for a refresh. Listeners added in onCreateView are removed in onDestroyView.
 */
package com.lormevel.pribadiku.ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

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
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.model.Income;
import com.lormevel.pribadiku.ui.activity.GraphFullActivity;
import com.lormevel.pribadiku.ui.dialog.DialogGraphicHelper;
import com.lormevel.pribadiku.viewmodel.VMBackupRestore;
import com.lormevel.pribadiku.viewmodel.VMIncome;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Random;

public class GraphicIncomeFragment extends Fragment implements View.OnClickListener {
    /**
     * X-axis labels by entry position. showLineChart rebuilds this list on each run, and the axis
     * formatter reads it, so the entry at x = i is labelled xLabel.get(i).
     */
    private ArrayList<String> xLabel = new ArrayList<>();

    private LineChart lineChart;
    private PieChart pieChart;

    private DialogGraphicHelper grafikHelperDialog;
    /**
     * Last toast shown, kept so showToast can cancel it before showing the next one.
     */
    private Toast toast;
    /**
     * Last SQL built by showChartPemasukan and refreshPieIncome, passed as an intent extra by the
     * fullscreen buttons; each stays null until its builder has assigned it.
     */
    private String queryIncome, querySourceIncome;

    /**
     * Must run before showChartPemasukan or refreshPieIncome, because both read the charts and
     * grafikHelperDialog that are set here.
     */
    private void initViewP(View view) {
        view.findViewById(R.id.btn_fullscreen_pemasukan).setOnClickListener(this);
        view.findViewById(R.id.btn_set_interval_pemasukan).setOnClickListener(this);
        lineChart = view.findViewById(R.id.chart_pemasukan);

        lineChart.animateXY(3000, 3000);
        lineChart.setPinchZoom(true);
        lineChart.enableScroll();
        lineChart.setDrawGridBackground(false);
        lineChart.setDrawBorders(false);
        lineChart.getLegend().setEnabled(false);
        lineChart.getDescription().setEnabled(false);
        lineChart.offsetLeftAndRight(30);
        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // Line entries carry the Rupiah amount and label as their data object, set in
                // showLineChart, and only those entries raise a toast.
                if (e.getData() != null) {
                    showToast(e.getData().toString());
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // The dialog calls back with the same type string that onClick passed to showInterval:
        // "pemasukan" redraws the line chart and "asal_pemasukan" the pie; any other value is
        // ignored.
        grafikHelperDialog = new DialogGraphicHelper(new DialogGraphicHelper.IntervalGrafikListener() {
            @Override
            public void onRefreshChart(String tipe) {
                if (tipe.equalsIgnoreCase("pemasukan"))
                    showChartPemasukan();
                else if (tipe.equalsIgnoreCase("asal_pemasukan"))
                    refreshPieIncome();
            }
        });

        //init grafik asal pemasukan
        view.findViewById(R.id.btn_fullscreen_asal_pemasukan).setOnClickListener(this);
        view.findViewById(R.id.btn_set_interval_asal_pemasukan).setOnClickListener(this);
        pieChart = view.findViewById(R.id.pie_chart_income);
        // Deferred until after layout, when getWidth returns the measured width rather than 0, so
        // the pie gets a minimum height equal to its width.
        pieChart.post(new Runnable() {
            @Override
            public void run() {
                pieChart.setMinimumHeight(pieChart.getWidth());
            }
        });
        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColor(Color.TRANSPARENT);
        pieChart.setSelected(true);
        pieChart.setHighlightPerTapEnabled(true);
        // Slice values are drawn as a share of the total, formatted by the PercentFormatter set in
        // refreshPieIncome.
        pieChart.setUsePercentValues(true);
        pieChart.setEntryLabelColor(Color.BLACK);
        pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // A slice with no data object throws on toString; the exception is printed and no
                // toast is shown. Slices built in refreshPieIncome carry their label, so a tap
                // shows "Total " followed by that label.
                try {
                    showToast("Total " + e.getData().toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });
    }

    /**
     * Paired with the removals in onDestroyView, so each created view registers these listeners
     * once.
     */
    private void observeData() {
        App.app().vmIncome.addIncomeListener(listenerIncome);
        App.app().vmBackupRestore.addListener(listenerBackupRestore);
    }

    /**
     * Add, update and delete each redraw both charts; errors are ignored here.
     */
    private final VMIncome.IncomeListener listenerIncome = new VMIncome.IncomeListener() {
        @Override
        public void onAddIncome(Income income) {
            refreshPieIncome();
            showChartPemasukan();
        }

        @Override
        public void onUpdateIncome(Income income) {
            refreshPieIncome();
            showChartPemasukan();
        }

        @Override
        public void onDeleteIncome(Income income) {
            refreshPieIncome();
            showChartPemasukan();
        }

        @Override
        public void onIncomeError(String msg) {

        }
    };

    /**
     * A backup redraws only the pie chart, while a restore redraws both.
     */
    private final VMBackupRestore.BackupRestoreListener listenerBackupRestore = new VMBackupRestore.BackupRestoreListener() {
        @Override
        public void onBackupSuccess() {
            refreshPieIncome();
        }

        @Override
        public void onRestoreSuccess() {
            refreshPieIncome();
            showChartPemasukan();
        }
    };

    //pie income source
    private void refreshPieIncome() {
        // Interval type defaults to "custom" when no preference is stored, which limits the sum to
        // the dialog's date range; any other type sums all of the user's rows. Any exception is
        // printed and the chart keeps its previous data.
        try {
            String where_tgl = " ";
            String tipe_interval_filter = App.app().preferencesHelper.getTipeInterval("asal_pemasukan", "custom");
            if (tipe_interval_filter.equalsIgnoreCase("custom")) {
                String rentang_tanggal = grafikHelperDialog.getStartIntervalString();
                String rentang_tanggal2 = grafikHelperDialog.getEndIntervalString();
                // The bounds are compared as text against date()'s YYYY-MM-DD output, inclusive on
                // both ends, so the dialog strings need that shape.
                where_tgl = "  and date(tanggal_pemasukan)  between '" + rentang_tanggal + "' and '" + rentang_tanggal2 + "' ";
            } else {
                where_tgl = " ";
            }

            // Column aliases keperluan, jml and count are read by name in the loop below.
            querySourceIncome = "select asal_pemasukan as keperluan,sum(jumlah_pemasukan) as jml, " +
                    "count(*) as count from tbl_pemasukan where username = ? " + where_tgl
                    + " group by asal_pemasukan ";

            // The username is bound, so a quote in it can't break the query.
            PreparedStatement statement = App.app().dbLocalHelper.executeQueryData(querySourceIncome);
            statement.setString(1, App.USER_DATA.getUsername());
            ResultSet cursor = statement.executeQuery();
            if (cursor != null) {
                PieDataSet pieDataSet;
                ArrayList<PieEntry> list_entry = new ArrayList<>();
                // Colours are random, one per row, so slice colours change on each redraw;
                // nextInt(255) gives components from 0 to 254.
                Random rnd = new Random();
                ArrayList<Integer> colors = new ArrayList<>();

                int count, jml_nilai;
                String label;
                while (cursor.next()) {
                    count = cursor.getInt("count");
                    jml_nilai = cursor.getInt("jml");
                    colors.add(Color.rgb(rnd.nextInt(255), rnd.nextInt(255), rnd.nextInt(255)));
                    // The label joins the row count with the source name, passes them through
                    // Helper.toTitle, then adds a newline and the sum as Rupiah text. For example,
                    // three rows of source gaji start from "3 gaji" before title casing.
                    label = Helper.toTitle(count + " " + cursor.getString("keperluan")) + "\n" + CurrencyHelper.convertToRupiah(String.valueOf(jml_nilai));
                    // The label is used as both slice label and data object, which is what the tap
                    // toast reads.
                    list_entry.add(new PieEntry(jml_nilai, label, label));
                }
                cursor.close();

                pieDataSet = new PieDataSet(list_entry, "");
                pieDataSet.setColors(colors);
                pieDataSet.setSliceSpace(2f);
                pieDataSet.setValueTextColor(Color.BLACK);

                pieDataSet.setUsingSliceColorAsValueLineColor(true);

                PieData data = new PieData(pieDataSet);
                data.setDrawValues(true);
                data.setHighlightEnabled(true);
                // With percent values on, sums of 300 and 100 are drawn as 75% and 25%.
                data.setValueFormatter(new PercentFormatter(this.pieChart));
                pieChart.setData(data);
                pieChart.getLegend().setWordWrapEnabled(true);
                pieChart.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults are "standar" for the interval type and "perbulan" for the standard interval. The
     * query is built from three parts: tgl, the selected x value; where_tgl, the filter; and
     * order_group_tgl, the grouping.
     */
    private void showChartPemasukan() {
        //tipeInterval : standar/custom
        String where_tgl = " ";
        // The grouping starts as a %m template, and replace swaps in the strftime code: %d for day
        // of month, %W for week of year, %m kept for month, %Y for year.
        String order_group_tgl = " group by strftime('%m',tanggal_pemasukan) ";
        String tgl = " tanggal_pemasukan ";

        String tipeInterval = App.app().preferencesHelper.getTipeInterval("pemasukan", "standar");
        if (tipeInterval.equalsIgnoreCase("standar")) {
            //perhari, perminggu, perbulan, pertahun
            String standarIntervall = App.app().preferencesHelper.getStandarIntervall("pemasukan", "perbulan");
            if (standarIntervall.equalsIgnoreCase("perhari")) {
                // Limits to the dialog's year and month. The month is zero-padded to match
                // strftime('%m'), so 3 becomes "03" and 12 stays "12"; rows are then grouped by
                // day of month.
                where_tgl = " and strftime('%Y',tanggal_pemasukan) = '" + grafikHelperDialog.getTahunIntervalPemasukan() + "' and strftime('%m',tanggal_pemasukan) = '" + (grafikHelperDialog.getBulanIntervalPemasukan() < 10 ? "0" + grafikHelperDialog.getBulanIntervalPemasukan() : String.valueOf(grafikHelperDialog.getBulanIntervalPemasukan())) + "'";
                order_group_tgl = " group by strftime('%m',tanggal_pemasukan) ";
                order_group_tgl = order_group_tgl.replace("%m", "%d");
                tgl = " tanggal_pemasukan ";
            } else if (standarIntervall.equalsIgnoreCase("perminggu")) {
                // Limits to the dialog's year and groups by week number. The x value is a date
                // column from the group, not the week number.
                where_tgl = " and strftime('%Y',tanggal_pemasukan) = '" + grafikHelperDialog.getTahunIntervalPemasukan() + "'";
                order_group_tgl = " group by strftime('%m',tanggal_pemasukan) ";
                order_group_tgl = order_group_tgl.replace("%m", "%W");
                tgl = " tanggal_pemasukan ";
            } else if (standarIntervall.equalsIgnoreCase("perbulan")) {
                where_tgl = " and strftime('%Y',tanggal_pemasukan) = '" + grafikHelperDialog.getTahunIntervalPemasukan() + "'";
                order_group_tgl = " group by strftime('%m',tanggal_pemasukan) ";
                order_group_tgl = order_group_tgl.replace("%m", "%m");
                // Selects the two-digit month "01" to "12". showLineChart detects its length of 2
                // and turns it into a short month name.
                tgl = " strftime('%m',tanggal_pemasukan) ";
            } else if (standarIntervall.equalsIgnoreCase("pertahun")) {
                // No year filter, so each year with income gives one point labelled with its
                // four-digit year, which showLineChart keeps as it is.
                order_group_tgl = " group by strftime('%m',tanggal_pemasukan) ";
                order_group_tgl = order_group_tgl.replace("%m", "%Y");
                where_tgl = " ";
                tgl = " strftime('%Y',tanggal_pemasukan) ";
            } else {
                // Any other stored value keeps month grouping, labels points with a date and
                // applies no filter.
                where_tgl = " ";
                tgl = " tanggal_pemasukan ";
            }
        } else if (tipeInterval.equalsIgnoreCase("custom")) {
            String rentang_tanggal = grafikHelperDialog.getStartIntervalString();
            String rentang_tanggal2 = grafikHelperDialog.getEndIntervalString();

            String standarIntervall = App.app().preferencesHelper.getStandarIntervall("pemasukan", "perbulan");
            if (standarIntervall.equalsIgnoreCase("perhari")) {
                order_group_tgl = " group by strftime('%m',tanggal_pemasukan) ";
                order_group_tgl = order_group_tgl.replace("%m", "%d");
            } else if (standarIntervall.equalsIgnoreCase("perminggu")) {
                order_group_tgl = " group by strftime('%m',tanggal_pemasukan) ";
                order_group_tgl = order_group_tgl.replace("%m", "%W");
            } else if (standarIntervall.equalsIgnoreCase("perbulan")) {
                order_group_tgl = " group by strftime('%m',tanggal_pemasukan) ";
                order_group_tgl = order_group_tgl.replace("%m", "%m");
                tgl = " strftime('%m',tanggal_pemasukan) ";
            } else if (standarIntervall.equalsIgnoreCase("pertahun")) {
                order_group_tgl = " group by strftime('%m',tanggal_pemasukan) ";
                order_group_tgl = order_group_tgl.replace("%m", "%Y");
                tgl = " strftime('%Y',tanggal_pemasukan) ";
            }
            where_tgl = "  and date(tanggal_pemasukan)  between '" + rentang_tanggal + "' and '" + rentang_tanggal2 + "' ";
        }
        // Ordering by DATE(tanggal_pemasukan) ascending runs the points in date order; the string
        // is also kept for the fullscreen button.
        queryIncome = "select " + tgl +
                " as tanggal, sum(jumlah_pemasukan) as jumlah from tbl_pemasukan where username = ? " +
                where_tgl + order_group_tgl + " order by DATE(tanggal_pemasukan) asc";
        showLineChart(queryIncome);
    }

    /**
     * Each result row becomes one entry with x equal to its row index 0, 1, 2 and so on, so points
     * are evenly spaced whatever the gaps between dates.
     */
    private void showLineChart(String query) {
        try {
            // The username is bound, so a quote in it can't break the query.
            PreparedStatement statement = App.app().dbLocalHelper.executeQueryData(query);
            statement.setString(1, App.USER_DATA.getUsername());
            ResultSet cursor = statement.executeQuery();
            if (cursor != null) {
                ArrayList<Entry> entries = new ArrayList<>();
                // Cleared so the labels line up with the new entries and no labels remain from the
                // previous query.
                xLabel.clear();
                String nominalPem;
                String tgl_pmskn;
                Entry entry;
                int index = 0;
                int nominal;
                while (cursor.next()) {
                    tgl_pmskn = cursor.getString("tanggal");
                    // Only the month output of perbulan has two characters. It is parsed with "MM"
                    // and formatted with "MMM", so "03" becomes the locale's short name for March.
                    if (tgl_pmskn.length() == 2)
                        tgl_pmskn = DateTimeHelper.convertFormatDate(DateTimeHelper.convertStringToDate(tgl_pmskn, "MM"), "MMM");
                    nominal = cursor.getInt("jumlah");
                    nominalPem = CurrencyHelper.convertToRupiah(String.valueOf(nominal));

                    Utils.LoggingError("showCHart", "tgl_pmskn : " + tgl_pmskn);
                    Utils.LoggingError("showCHart", "nominal : " + nominal);
                    xLabel.add(tgl_pmskn);
                    // The data object is the Rupiah amount, a newline and the label, shown by the
                    // tap toast.
                    entry = new Entry(index, nominal, nominalPem + "\n" + tgl_pmskn);
                    entries.add(entry);
                    index++;
                }
                cursor.close();
                LineDataSet lineDataSet = new LineDataSet(entries, "");
                lineDataSet.setColor(Color.GREEN);
                lineDataSet.setDrawFilled(false);
                lineDataSet.setCircleColor(Color.GREEN);
                lineDataSet.setCircleColor(Color.GREEN);
                lineDataSet.setFillColor(Color.GREEN);
                lineDataSet.setDrawCircles(true);
                lineDataSet.setCubicIntensity(5);
                lineDataSet.setDrawFilled(true);
                lineDataSet.setMode(LineDataSet.Mode.LINEAR);
                lineDataSet.enableDashedLine(10f, 5f, 1f);
                lineDataSet.setCircleRadius(3f);

                LineData data = new LineData(lineDataSet);
                lineChart.setData(data);

                Utils.LoggingError("showCHart", "refreshCharts");
                XAxis xAxis = lineChart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setDrawGridLines(false);
                xAxis.setDrawAxisLine(false);
                // A granularity of 1 keeps axis labels on whole x values, which match row indices
                // in xLabel.
                xAxis.setGranularity(1f);
                xAxis.setSpaceMin(0.1f);

                lineChart.getAxisRight().setDrawGridLines(false);
                lineChart.getAxisRight().setGranularity(2f);
                lineChart.getAxisRight().setSpaceMin(0.3f);

                lineChart.getAxisLeft().setDrawGridLines(false);
                // Left axis labels are hidden, so values are read from the right axis only.
                lineChart.getAxisLeft().setDrawLabels(false);

                xAxis.disableAxisLineDashedLine();
                xAxis.disableGridDashedLine();

                // The formatter casts the axis value to an int index. Out-of-range positions, such
                // as padding added by setSpaceMin, throw and get an empty label.
                xAxis.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        try {
                            return xLabel.get((int) value);
                        } catch (Exception e) {
                            return "";
                        }
                    }
                });

                lineChart.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showToast(String text) {
        // A null text is ignored; otherwise the previous toast is cancelled so rapid taps replace
        // it rather than queue behind it.
        if (text == null) return;
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    public void onClick(View v) {
        // The fullscreen buttons pass the stored query with a title and chart type. The interval
        // buttons open the dialog with the type string that onRefreshChart later receives.
        switch (v.getId()) {
            case R.id.btn_fullscreen_pemasukan:
                startActivity(new Intent(getActivity(), GraphFullActivity.class)
                        .putExtra("title_grafik", "pemasukan")
                        .putExtra("type_grafik", "line_grafik")
                        .putExtra("query", queryIncome));
                break;
            case R.id.btn_set_interval_pemasukan:
                grafikHelperDialog.showInterval("pemasukan");
                break;
            case R.id.btn_fullscreen_asal_pemasukan:
                startActivity(new Intent(getActivity(), GraphFullActivity.class)
                        .putExtra("title_grafik", "asal pemasukan")
                        .putExtra("type_grafik", "pie_grafik")
                        .putExtra("query", querySourceIncome));
                break;
            case R.id.btn_set_interval_asal_pemasukan:
                grafikHelperDialog.showInterval("asal_pemasukan");
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: the charts and dialog are set up first, then listeners are registered,
        // then both charts are drawn with the current preferences.
        View rootView = inflater.inflate(R.layout.grafik_fragment_pemasukan, container, false);
        initViewP(rootView);
        observeData();
        showChartPemasukan();
        refreshPieIncome();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing both listeners stops the view models from redrawing charts that belong to a
        // destroyed view.
        App.app().vmIncome.removeIncomeListener(listenerIncome);
        App.app().vmBackupRestore.removeListener(listenerBackupRestore);
    }

}

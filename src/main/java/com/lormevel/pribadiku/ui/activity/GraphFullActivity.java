/*
 * Shows one fullscreen chart built from a query passed in the launching intent: either a line
 * chart of amounts per row or a pie chart of amounts per category with a colored HTML breakdown
 * beneath it. onCreate reads the title, type and query extras, reveals only the matching view,
 * configures it and fills it through showChart or showPieChart, which bind the current username
 * and turn each result row into a chart entry. Tapping an entry shows a toast built from the text
 * stored in that entry's data. The export menu item runs ExportGraph, which renders the visible
 * chart view to a JPEG file and offers it for sharing.
 */
package com.lormevel.pribadiku.ui.activity;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.HtmlCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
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
import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.helper.ViewHelper;
import com.lormevel.pribadiku.viewmodel.AsyncTaskHelper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GraphFullActivity extends AppCompatActivity {
    /**
     * INTENT_GRAPH, INTENT_TYPE_GRAPH and INTENT_QUERY are extra keys read in onCreate, while
     * INTENT_LINE_GRAPH and INTENT_PIE_GRAPH are the values the type extra is compared against,
     * ignoring case.
     */
    public static final String INTENT_INCOME = "pemasukan";
    public static final String INTENT_OUTCOME = "pengeluaran";
    public static final String INTENT_LINE_GRAPH = "line_grafik";
    public static final String INTENT_PIE_GRAPH = "pie_grafik";
    public static final String INTENT_GRAPH = "title_grafik";
    public static final String INTENT_TYPE_GRAPH = "type_grafik";
    public static final String INTENT_QUERY = "query";
    public static final String INTENT_INCOME_SOURCE = "asal pemasukan";
    public static final String INTENT_OUTCOME_NEED = "keperluan pengeluaran";
    /**
     * Used by ExportGraph to render the chart view into a bitmap and to write that bitmap to a
     * file.
     */
    private final ViewHelper viewHelper = new ViewHelper();
    /**
     * Decides both which chart onCreate sets up and which view ExportGraph captures.
     */
    private String intentGraphType = "";
    private String intentGraph = "";
    private String intentQuery;
    /**
     * Only the view matching the chart type is looked up in onCreate; the fields for the other
     * type stay null.
     */
    private LineChart lineChart;
    private PieChart pieChart;
    private LinearLayout pieChartView;
    private TextView tvDetailsPieChart;
    /**
     * Rebuilt on every showChart run, so position i holds the label of the entry whose x value is
     * i.
     */
    private ArrayList<String> xLabel = new ArrayList<>();
    /**
     * The toast currently shown, kept so showToast can cancel it and repeated taps do not queue up
     * toasts.
     */
    private Toast toast;

    /**
     * Plots one point per result row: x is the row's position starting at 0, y is the "jumlah"
     * column and the "tanggal" column becomes its label. Each entry carries the rupiah-formatted
     * amount and the label on two lines as its data, which the tap listener shows. Any exception,
     * a SQL failure included, is only printed and leaves the chart without data.
     */
    @SuppressWarnings("ConstantConditions")
    private void showChart() {
        try {
            ResultSet resultSet;
            // The graph screens bind the username to the query's one placeholder.
            PreparedStatement statement = App.app().dbLocalHelper.executeQueryData(intentQuery);
            statement.setString(1, App.USER_DATA.getUsername());
            resultSet = statement.executeQuery();
            if (resultSet != null) {
                ArrayList<Entry> values = new ArrayList<>();
                int index = 0;
                xLabel.clear();
                while (resultSet.next()) {
                    String xValue = resultSet.getString("tanggal");
                    // Only a two-character label is read as a month number, e.g. "03" is parsed
                    // with pattern MM and printed again with MMM; longer labels are kept as they
                    // come.
                    if (xValue.length() == 2) {
                        xValue = DateTimeHelper.convertFormatDate(
                                DateTimeHelper.convertStringToDate(xValue, "MM"), "MMM");
                    }
                    int yValue = resultSet.getInt("jumlah");
                    String yValueFormatted = CurrencyHelper.convertToRupiah(String.valueOf(yValue));
                    xLabel.add(xValue);
                    //noinspection ConstantConditions
                    values.add(new Entry(index, yValue, yValueFormatted + "\n" + xValue));
                    index++;
                }

                LineDataSet lineDataSet = new LineDataSet(values, "");
                lineDataSet.setColor(Color.GREEN);
                lineDataSet.setDrawFilled(false);
                lineDataSet.setCircleColor(Color.GREEN);
                lineDataSet.setCircleColor(Color.GREEN);
                lineDataSet.setFillColor(Color.GREEN);
                lineDataSet.setDrawCircles(true);

                lineDataSet.setCubicIntensity(5f);
                lineDataSet.setDrawFilled(true);
                lineDataSet.setMode(LineDataSet.Mode.LINEAR);
                // Dashes are 10 long with gaps of 5, starting at phase 1.
                lineDataSet.enableDashedLine(10f, 5f, 1f);
                lineDataSet.setCircleRadius(3f);
                LineData data = new LineData(lineDataSet);
                // Registered on each call, replacing any earlier listener on the chart.
                lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                    @Override
                    public void onValueSelected(Entry e, Highlight h) {
                        showToast(e.getData().toString());
                    }

                    @Override
                    public void onNothingSelected() {
                    }
                });

                // invalidate makes the chart redraw with the data just set.
                lineChart.setData(data);
                lineChart.invalidate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one slice per result row, sized by the "jml" column and labelled with the title-cased
     * "keperluan" value plus the formatted amount. Each row gets a random RGB color that is used
     * both for its slice and for its line in the HTML breakdown, so text lines can be matched to
     * slices by color. A breakdown line reads like "- 3x Food = " followed by the formatted
     * amount, with the count taken from the "count" column. Errors are printed and leave the chart
     * and text unchanged.
     */
    @SuppressLint({"DefaultLocale", "StringFormatInvalid"})
    private void showPieChart() {
        try {
            PreparedStatement statement = App.app().dbLocalHelper.executeQueryData(intentQuery);
            statement.setString(1, App.USER_DATA.getUsername());
            final ResultSet resultSet = statement.executeQuery();
            if (resultSet != null) {
                List<PieEntry> dataValues = new ArrayList<>();
                Random rnd = new Random();
                int red, green, blue;
                StringBuilder textRincian = new StringBuilder();
                final ArrayList<Integer> colors = new ArrayList<>();

                while (resultSet.next()) {
                    String keperluan = Helper.toTitle(resultSet.getString("keperluan"));
                    int totalBelanja = resultSet.getInt("count");
                    int totalBelanjaRupiah = resultSet.getInt("jml");

                    red = rnd.nextInt(255);
                    green = rnd.nextInt(255);
                    blue = rnd.nextInt(255);
                    // Color.rgb sets the alpha byte to 0xFF; the mask drops it so %06X prints
                    // exactly six digits, e.g. rgb(200, 0, 16) gives 0xFFC80010, masked to
                    // 0xC80010, written as "#C80010".
                    String colorHex = String.format("#%06X", 0xFFFFFF & Color.rgb(red, green, blue));
                    String key = Helper.toTitle(keperluan) + "\n" +
                            CurrencyHelper.convertToRupiah(String.valueOf(totalBelanjaRupiah));

                    // Colors are added in row order so the n-th color lines up with the n-th entry
                    // in setColors.
                    colors.add(Color.rgb(red, green, blue));
                    // The key serves as both the slice label and the entry data that the tap
                    // listener puts into the total toast.
                    dataValues.add(new PieEntry(totalBelanjaRupiah, key, key));

                    textRincian
                            .append("<b><font color=").append(colorHex).append(">")
                            .append("- ").append(totalBelanja).append("x ").append(keperluan)
                            .append(" = ").append(CurrencyHelper.convertToRupiah(String.valueOf(totalBelanjaRupiah)))
                            .append("</font></b>").append("<br>");

                }

                PieDataSet dataSet = new PieDataSet(dataValues, "");

                dataSet.setColors(colors);
                dataSet.setSliceSpace(2f);
                dataSet.setValueTextColor(Color.WHITE);
                dataSet.setUsingSliceColorAsValueLineColor(true);

                PieData data = new PieData(dataSet);
                data.setDrawValues(true);
                data.setHighlightEnabled(true);
                // The formatter is handed the chart so it can follow the percent setting turned on
                // in onCreate.
                data.setValueFormatter(new PercentFormatter(pieChart));

                pieChart.setData(data);
                pieChart.getLegend().setWordWrapEnabled(true);
                pieChart.invalidate();

                Utils.LoggingError("textRincianPieChart", "textRincian : " + textRincian);
                // Legacy mode renders the b, font color and br tags as styled lines; the view
                // scrolls through the movement method set in onCreate.
                tvDetailsPieChart.setText(HtmlCompat.fromHtml(textRincian.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Null entry data shows nothing; otherwise the previous toast is cancelled before the new one
     * appears.
     */
    private void showToast(String value) {
        if (value == null) return;
        if (toast != null) toast.cancel();
        toast = Toast.makeText(this, value, Toast.LENGTH_SHORT);
        toast.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grafik_fullscreen_activity);

        // When a restart is reported, setup stops after the layout is set, so no extras are read
        // and no chart is filled.
        if (Utils.isDoRestart(this)) {
            return;
        }
        intentGraph = getIntent().getStringExtra(INTENT_GRAPH);
        setTitle(getString(R.string.graph_, Helper.toTitle(intentGraph)));
        assert intentGraph != null;
        intentGraphType = getIntent().getStringExtra(INTENT_TYPE_GRAPH);
        intentQuery = getIntent().getStringExtra(INTENT_QUERY);

        assert intentGraphType != null;
        // A type matching neither value leaves both chart views hidden and runs no query.
        if (intentGraphType.equalsIgnoreCase(INTENT_LINE_GRAPH)) {
            lineChart = findViewById(R.id.chart_fullscreen);
            lineChart.setVisibility(View.VISIBLE);
            showChart();

        } else if (intentGraphType.equalsIgnoreCase(INTENT_PIE_GRAPH)) {
            pieChartView = findViewById(R.id.pichart_layout);
            pieChartView.setVisibility(View.VISIBLE);
            pieChart = findViewById(R.id.pie_chart_fullscreen);
            tvDetailsPieChart = findViewById(R.id.pichart_text_details);
            tvDetailsPieChart.setMovementMethod(new ScrollingMovementMethod());
            // The chart's width is known only after layout, so the post runs later and sets the
            // minimum height to that width, giving a square chart.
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
            // Percent mode shows each slice's share of the total rather than its raw amount.
            pieChart.setUsePercentValues(true);
            pieChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
                @SuppressWarnings("ConstantConditions")
                @Override
                public void onValueSelected(Entry e, Highlight h) {
                    // The total_ string wraps the entry's key text, i.e. the category and its
                    // formatted amount.
                    showToast(getString(R.string.total_, e.getData().toString()));
                }

                @Override
                public void onNothingSelected() {
                }
            });
            showPieChart();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflating the menu is also where the up arrow is enabled on the action bar.
        getMenuInflater().inflate(R.menu.menu_grafik_full, menu);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any other item, the home or up arrow included, goes back through the back dispatcher.
        if (item.getItemId() == R.id.action_export_grafik) {
            new ExportGraph(this).start();
        } else {
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only logs here; unlike onCreate, no setup is skipped or redone.
        if (Utils.isDoRestart(this)) {
            Utils.LoggingError("Restart", "GraphActivity");
        }
    }

    /**
     * Holds the activity weakly so a pending export does not keep it alive. doInBackground
     * captures the view for the current chart type into a bitmap and saves it as
     * "<graph>_<type>_<yyyy_MM_dd_HH_mm_ss>.jpg" under the grafik folder; onFinished then reports
     * the folder and file name in two toasts and opens a share for the file.
     */
    private static class ExportGraph extends AsyncTaskHelper {
        private final WeakReference<GraphFullActivity> wr;
        private File fileDir;
        private File fileImage;
        /**
         * Stays false unless a bitmap was produced and saved, in which case onFinished does
         * nothing.
         */
        private boolean isSuccess = false;

        @SuppressWarnings("CanBeFinal")
        ExportGraph(GraphFullActivity context) {
            this.wr = new WeakReference<>(context);
        }

        @Override
        public void doInBackground() {
            super.doInBackground();
            Bitmap bitmapObject = null;
            // For a pie chart the whole layout is captured, so the image includes the colored text
            // breakdown as well as the chart.
            if (wr.get().intentGraphType.equalsIgnoreCase(INTENT_LINE_GRAPH)) {
                bitmapObject = wr.get().viewHelper.viewToBitmap(wr.get().lineChart);
            } else if (wr.get().intentGraphType.equalsIgnoreCase(INTENT_PIE_GRAPH)) {
                bitmapObject = wr.get().viewHelper.viewToBitmap(wr.get().pieChartView);
            }

            if (bitmapObject != null) {
                // Kept only so onFinished can show the folder path in its toast.
                this.fileDir = FileHelper.makeDirInternalStorage("/KeuanganPribadi/grafik", null);
                this.fileImage = FileHelper.makeDirInternalStorage(
                        "/KeuanganPribadi/grafik/",
                        wr.get().intentGraph + "_" + wr.get().intentGraphType + "_"
                                + DateTimeHelper.getDateNowCustomString("yyyy_MM_dd_HH_mm_ss") + ".jpg");

                isSuccess = wr.get().viewHelper.saveBitmapToFile(
                        bitmapObject, fileImage);
            }
        }

        @Override
        public void onFinished() {
            super.onFinished();
            // Both the saved flag and the file's existence must hold before success is reported.
            if (isSuccess && fileImage.exists()) {
                Toast.makeText(wr.get().getBaseContext(),
                        App.app().getString(R.string.export_success_in_, this.fileDir.getPath()), Toast.LENGTH_LONG).show();
                Toast.makeText(wr.get().getBaseContext(),
                        App.app().getString(R.string.name_file_is_, fileImage.getName()), Toast.LENGTH_LONG).show();
                // A failed share is only printed; the success toasts have already been shown.
                try {
                    FileHelper.shareFile(wr.get(), this.fileImage, fileImage.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

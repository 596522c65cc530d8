/*
 * Shows one user's income and spending for a chosen year and month: a total for each side, a pie
 * chart with a matching coloured legend table, and a dialog that lists the individual spending
 * records for one purpose. The month and year come from the intent built by start and default to
 * the current month and year. The options menu can change them, and each change reruns
 * refreshView, which reads both totals and then rebuilds the charts and legend tables. The month
 * string and year int are shared state read by every query and title. Detail rows are queried on a
 * background task and added through runOnUiThread, so showDialogDetails must bind the dialog's
 * table and progress bar before loadRincianPengeluaran starts.
 */
package com.lormevel.pribadiku.ui.activity;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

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
import com.lormevel.pribadiku.helper.AdmobHelper;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.EntryData;
import com.lormevel.pribadiku.ui.uihelper.DialogHelper;
import com.lormevel.pribadiku.ui.uihelper.MonthYearPickerDialog;
import com.lormevel.pribadiku.viewmodel.AsyncTaskHelper;

import java.sql.ResultSet;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MonthlyPreviewActivity extends AppCompatActivity {
    /**
     * Each row field holds only the row built most recently; every call to the matching add method
     * overwrites it.
     */
    private TableRow trIncome, trOutcome;
    /**
     * tableMonthlyDetails is not part of the activity layout; showDialogDetails assigns it from
     * the dialog view each time it inflates one.
     */
    private TableLayout tblIncome,tblOutcome, tableMonthlyDetails;
    private int year;
    private PieChart pieChartIncome, pieChartOutcome;
    /**
     * Kept as a zero-padded string such as "03". It is joined into the strftime '%Y-%m' comparison
     * and parsed back to an int to pick the month name.
     */
    private String month;
    private TextView tvNoIncome, tvNoOutcome, tvTotalIncome,tvTotalOutcome;
    /**
     * Remembers the last toast so showToast can cancel it before showing the next one.
     */
    private Toast toast;
    /**
     * Like tableMonthlyDetails, this is rebound to the progress bar in each newly inflated details
     * dialog.
     */
    private ProgressBar progressBarDetails;
    /**
     * Binds the views, configures both charts, and then reads month and year from the intent and
     * draws the first summary. It relies on setContentView having run already, because every
     * findViewById here depends on it.
     */
    private void initViews() {
        new AdmobHelper(this).loadAdsBanner(R.id.adView_monthly_preview,getString(R.string.monthly_preview_activity_banner));

        tvTotalIncome = findViewById(R.id.tv_total_income);
        tvTotalOutcome = findViewById(R.id.tv_total_outcome);

        //pemasukan
        tvNoIncome = findViewById(R.id.tv_details_income);
        tblIncome = findViewById(R.id.table_montly_income);
        //end pemasukan

        pieChartIncome = findViewById(R.id.pie_chart_income);
        // The call is posted so it runs after layout, when getWidth returns the measured width;
        // called directly in onCreate, the width would still be 0. Setting the minimum height to
        // the width makes the chart square.
        pieChartIncome.post(new Runnable() {
            @Override
            public void run() {
                pieChartIncome.setMinimumHeight(pieChartIncome.getWidth());
            }
        });
        pieChartIncome.setSelected(true);
        pieChartIncome.setDrawHoleEnabled(true);
        pieChartIncome.setHoleColor(Color.TRANSPARENT);
        pieChartIncome.setHighlightPerTapEnabled(true);
        pieChartIncome.setEntryLabelColor(Color.BLACK);
        // Slices are drawn as a share of the month's total rather than as raw amounts; the
        // PercentFormatter set in refreshPieChartIncome adds the % sign.
        pieChartIncome.setUsePercentValues(true);
        // Each entry's data object is the description string built in refreshPieChartIncome, so
        // tapping a slice toasts its count, label and amount. If an entry carries no data, the
        // exception is printed instead of ending the activity.
        pieChartIncome.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                try{
                    showToast(e.getData().toString());
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        //pengeluaran
        tvNoOutcome = findViewById(R.id.tv_details_outcome);
        tblOutcome = findViewById(R.id.table_monthly_outcome);
        //end pengeluaran

        pieChartOutcome = findViewById(R.id.pie_chart_outcome);
        pieChartOutcome.post(new Runnable() {
            @Override
            public void run() {
                pieChartOutcome.setMinimumHeight(pieChartOutcome.getWidth());
            }
        });
        pieChartOutcome.setDrawHoleEnabled(true);
        pieChartOutcome.setHoleColor(Color.TRANSPARENT);
        pieChartOutcome.setSelected(true);
        pieChartOutcome.setHighlightPerTapEnabled(true);
        pieChartOutcome.setUsePercentValues(true);
        pieChartOutcome.setEntryLabelColor(Color.BLACK);
        // This listener matches the income one: the tapped slice's description is shown as a
        // toast.
        pieChartOutcome.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                try{
                    showToast(e.getData().toString());
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        // refreshView is only called inside this branch, so without an intent the screen keeps its
        // layout defaults.
        Intent intent = getIntent();
        if (intent != null){
            month = intent.getStringExtra("month");

            // A missing or empty month extra falls back to the current month, formatted as two
            // digits by the "MM" pattern.
            if (TextUtils.isEmpty(month))
                month = DateTimeHelper.getDateNowCustomString("MM");

            // The year extra falls back to the current four-digit year, parsed from the "yyyy"
            // pattern.
            year = intent.getIntExtra("year",Integer.parseInt(DateTimeHelper.getDateNowCustomString("yyyy")));

            refreshView();
        }
    }

    /**
     * Fills the details dialog with every spending record of the current user for one purpose in
     * the selected month. onPrepare empties the table, doInBackground queries the rows and posts
     * them to the UI thread, and onFinished hides the dialog's progress bar.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadRincianPengeluaran(String keperluan){
        // escape single quotes so the value stays inside the SQL literal
        final String safeKeperluan = keperluan == null ? null : keperluan.replace("'", "''");
        new AsyncTaskHelper(){
            @Override
            public void onPrepare() {
                super.onPrepare();
                tableMonthlyDetails.removeAllViews();
            }

            @SuppressLint("DefaultLocale")
            @Override
            public void doInBackground() {
                super.doInBackground();
                // The query matches the username, the exact purpose, and strftime('%Y-%m') of the
                // date against year + "-" + month; for example, month "03" gives '<year>-03',
                // which only matches because month is zero-padded. Rows come back newest first,
                // and try-with-resources closes the result set.
                try (ResultSet rs = App.app().dbLocalHelper.executeQuery("Select judul_pengeluaran,tanggal_pengeluaran,keperluan,jumlah_pengeluaran," +
                            "jenis_pembayaran,keterangan_pengeluaran from tbl_pengeluaran " +
                            "where username ='"+App.USER_DATA.getUsername().replace("'", "''")+"' and keperluan ='"+safeKeperluan+"'  and strftime('%Y-%m', tanggal_pengeluaran) = '"+year+"-"+month+"'" +
                            " order by date(tanggal_pengeluaran) desc")) {

                    // There are seven column labels, in the same order as the seven cells built
                    // for each row below.
                    String[] headers = new String[]{"No","Judul","Tanggal Pengeluaran","Keperluan",
                            "Jumlah","Jenis Pembayaran","Keterangan"};
                    // addHeaders and addDataRincian both post to the main thread from this one
                    // background thread, so the header row is queued, and shown, before any data
                    // row.
                    addHeaders(headers);

                    // A null result set leaves only the header row in the table.
                    if(rs != null){
                        // The 1-based running number is shown in the first column.
                        int no = 1;
                        while(rs.next()){
                            String[] rows = new String[]{String.valueOf(no),rs.getString("judul_pengeluaran"),
                                    rs.getString("tanggal_pengeluaran"), rs.getString("keperluan"),
                                    rs.getString("jumlah_pengeluaran"), rs.getString("jenis_pembayaran"),
                                    rs.getString("keterangan_pengeluaran")};
                            addDataRincian(rows);
                            no++;
                        }
                    }
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();
                // The bar is hidden whether or not any rows were found.
                progressBarDetails.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Sets the title to the Indonesian month name and year, then shows or hides each side
     * depending on its total.
     */
    @SuppressLint("SetTextI18n")
    private void refreshView(){
        // getMonths returns January at index 0, so the parsed month minus one selects the name;
        // for example, "11" gives index 10, November. This parse runs outside the try, so a
        // non-numeric month throws here.
        String[] namaBulan = new DateFormatSymbols(new Locale("in")).getMonths();
        int monthInt = Integer.parseInt(month);//agar indexnya sesuai, jika Januari maka 01-1=0 ,jika februari maka 02-1=1 dan seterusnya
        setTitle(namaBulan[monthInt-1]+" "+year);
        try {
            long totalIncome,totalOutcome;

            // Each total gates its own side. A value above zero shows the total, the chart and the
            // legend rows; zero or less shows the empty amount and the no-details message, and
            // clears the legend table.
            totalIncome = DBQuery.getTotalIncome(String.valueOf(year),month);
            totalOutcome = DBQuery.getTotalOutcome(String.valueOf(year),month);
            Utils.LoggingError("RingkasanBulan","refreshView"+" : totalIncome "+totalIncome);
            Utils.LoggingError("RingkasanBulan","refreshView"+" : totalIncome "+totalOutcome);
            if (totalIncome > 0){
                //hide message there's no income
                tvTotalIncome.setText(CurrencyHelper.convertToRupiah(String.valueOf(totalIncome)));
                tvNoIncome.setVisibility(View.GONE);
                pieChartIncome.setVisibility(View.VISIBLE);
                refreshPieChartIncome();
            }else{
                tvTotalIncome.setText(R.string.rp_empty);
                //show message there's no income
                pieChartIncome.setVisibility(View.GONE);

                tvNoIncome.setVisibility(View.VISIBLE);
                tvNoIncome.setText(R.string.no_details);

                tblIncome.removeAllViews();
            }

            if (totalOutcome >0){
                tvNoOutcome.setVisibility(View.GONE);
                // The spending total is shown with a leading "- " to mark it as money going out.
                tvTotalOutcome.setText("- "+CurrencyHelper.convertToRupiah(String.valueOf(totalOutcome)));
                pieChartOutcome.setVisibility(View.VISIBLE);
                refreshPieChartOutcome();
            }else{
                //show message there's no outcome
                tvTotalOutcome.setText(R.string.rp_minus_empty);
                tvNoOutcome.setVisibility(View.VISIBLE);
                tvNoOutcome.setText(R.string.no_details);
                pieChartOutcome.setVisibility(View.GONE);
                tblOutcome.removeAllViews();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Adds one legend row to the income table, with every cell drawn in its slice's colour so the
     * table matches the chart. color must be a string that Color.parseColor accepts, such as
     * "#1020C8". Any cell whose text contains "rp", in any case, is treated as an amount and
     * right-aligned.
     */
    private void addDataPemasukan(final String[] values, String color) {
        trIncome = new TableRow(this);
        for (final String value : values) {
            TextView textView = new TextView(this);
            textView.setText(Helper.toTitle(value));
            textView.setTextColor(Color.parseColor(color));
            textView.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
            textView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            textView.setTextSize(13);
            textView.setPadding(5, 5, 5, 5);
            textView.setShadowLayer(1, 1, 1, Color.BLACK);

            if (value.toLowerCase().contains("rp"))//karna ada value rp maka ada harga
                textView.setGravity(Gravity.END);

            trIncome.addView(textView);
        }
        tblIncome.addView(trIncome, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Builds the same kind of legend row as addDataPemasukan, then appends a clickable details
     * cell. values[1] is the label, which is passed on as the purpose to filter the details
     * dialog.
     */
    private void addDataPengeluaran(final String[] values, String color) {
        trOutcome = new TableRow(this);
        for (final String value : values) {
            TextView textView = new TextView(this);
            textView.setText(Helper.toTitle(value));
            textView.setTextColor(Color.parseColor(color));
            textView.setBackgroundColor(getResources().getColor(R.color.colorTransparent));
            textView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            textView.setTextSize(13);
            textView.setPadding(5, 5, 5, 5);
            textView.setShadowLayer(1, 1, 1, Color.BLACK);

            if (value.toLowerCase().contains("rp"))//karna ada value rp maka ada harga
                textView.setGravity(Gravity.END);

            trOutcome.addView(textView);
        }
        TextView textView = new TextView(this);
        textView.setText(R.string.details);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setClickable(true);
        textView.setFocusableInTouchMode(true);
        textView.setTextSize(15);
        textView.setAllCaps(false);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast confirms the purpose and period; then the dialog opens and loads its
                // rows.
                Toast.makeText(MonthlyPreviewActivity.this,"Lihat keperluan "+values[1]+" "+year+" "+month, Toast.LENGTH_SHORT).show();
                showDialogDetails(values[1]);
            }
        });
        trOutcome.addView(textView);
        tblOutcome.addView(trOutcome, new TableLayout.LayoutParams(
                TableLayout.LayoutParams.WRAP_CONTENT,
                TableLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Appends one data row to the details table. The work is posted with runOnUiThread because the
     * caller runs in doInBackground, and views may only be changed on the main thread. Cell text
     * is shown exactly as the query returned it, without toTitle.
     */
    private void addDataRincian(final String[] values){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TableRow tableRow = new TableRow(MonthlyPreviewActivity.this);
                tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                for (String value : values) {
                    TextView textView = new TextView(MonthlyPreviewActivity.this);
                    textView.setText(value);
                    textView.setTextColor(Color.BLACK);
                    textView.setBackgroundColor(getResources().getColor(R.color.colorPrimary70));
                    textView.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 1, 2);
                    textView.setTextSize(13);
                    textView.setLayoutParams(params);
                    textView.setPadding(5, 5, 5, 5);

                    tableRow.addView(textView);
                }
                tableMonthlyDetails.addView(tableRow, new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT));
            }
        });
    }

    /**
     * Adds the bold header row, white on the primary colour, posted to the main thread for the
     * same reason as addDataRincian.
     */
    private void addHeaders(final String[] values) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TableRow tableRow = new TableRow(MonthlyPreviewActivity.this);
                tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                for (String value : values) {
                    TextView textView = new TextView(MonthlyPreviewActivity.this);
                    textView.setText(value);
                    textView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
                    textView.setTextColor(Color.WHITE);
                    textView.setTextSize(14);
                    textView.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
                    TableRow.LayoutParams params = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
                    params.setMargins(0, 0, 1, 2);
                    textView.setLayoutParams(params);
                    textView.setPadding(5, 5, 5, 5);

                    tableRow.addView(textView);
                }
                tableMonthlyDetails.addView(tableRow, new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT));
            }
        });
    }

    /**
     * Rebuilds the income chart and legend from grouped entries for the user, month and year.
     * Clearing the table first keeps repeated refreshes from stacking old rows. Each EntryData
     * gives one slice and one legend row in the same colour, and colors is filled in step with
     * pieEntries because setColors assigns colours by index.
     */
    private void refreshPieChartIncome(){
        try {
            tblIncome.removeAllViews();
            ArrayList<EntryData> arrEntryData = DBQuery.getEntryDataIncome(App.USER_DATA.getUsername(), month, String.valueOf(year));

            List<PieEntry> pieEntries = new ArrayList<>();
            Random r = new Random();
            ArrayList<Integer> colors = new ArrayList<>();
            for (EntryData entryData : arrEntryData) {
                // For example, a count of 3 and the label "gaji" give toTitle("3x gaji"), then a
                // newline and the total in rupiah. This string is both the slice label and the
                // data the tap listener toasts.
                String description = Helper.toTitle(entryData.getCount() + "x " + entryData.getLabel()) + "\n" + CurrencyHelper.convertToRupiah(String.valueOf(entryData.getTotal()));
                float value = entryData.getTotal();
                // nextInt(255) gives 0 to 254 for each channel; masking with 0xFFFFFF drops the
                // alpha, and %06X gives six hex digits, so rgb(16, 32, 200) becomes "#1020C8".
                // Colours are new on every refresh.
                String color = String.format("#%06X", (0xFFFFFF & Color.rgb(r.nextInt(255), r.nextInt(255), r.nextInt(255))));
                pieEntries.add(new PieEntry(value, description, description));
                colors.add(Color.parseColor(color));
                addDataPemasukan(new String[]{entryData.getCount() + "x", entryData.getLabel(), CurrencyHelper.convertToRupiah(String.valueOf(entryData.getTotal()))}, color);
            }
            // The empty label leaves the data set without a legend title.
            PieDataSet dataSet = new PieDataSet(pieEntries, "");
            dataSet.setColors(colors);
            dataSet.setSliceSpace(2);
            dataSet.setValueTextColor(Color.BLACK);
            dataSet.setUsingSliceColorAsValueLineColor(true);

            PieData chartData = new PieData(dataSet);
            chartData.setDrawValues(true);
            chartData.setHighlightEnabled(true);
            
            // The formatter is given the chart so it can add % to the percent values enabled on
            // it.
            chartData.setValueFormatter(new PercentFormatter(pieChartIncome));
            pieChartIncome.setData(chartData);
            pieChartIncome.getLegend().setWordWrapEnabled(true);
            pieChartIncome.invalidate();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Works like refreshPieChartIncome but for spending. Its legend rows also get a details cell
     * that opens the per-purpose dialog.
     */
    private void refreshPieChartOutcome(){
        try {
            tblOutcome.removeAllViews();
            ArrayList<EntryData> arrEntryData = DBQuery.getEntryDataOutcome(App.USER_DATA.getUsername(), month, String.valueOf(year));

            List<PieEntry> pieEntries = new ArrayList<>();
            Random r = new Random();
            ArrayList<Integer> colors = new ArrayList<>();
            for (EntryData entryData : arrEntryData) {
                String description = Helper.toTitle(entryData.getCount() + "x " + entryData.getLabel()) + "\n" + CurrencyHelper.convertToRupiah(String.valueOf(entryData.getTotal()));
                float value = entryData.getTotal();
                String color = String.format("#%06X", (0xFFFFFF & Color.rgb(r.nextInt(255), r.nextInt(255), r.nextInt(255))));
                pieEntries.add(new PieEntry(value, description, description));
                colors.add(Color.parseColor(color));
                addDataPengeluaran(new String[]{entryData.getCount() + "x", entryData.getLabel(), CurrencyHelper.convertToRupiah(String.valueOf(entryData.getTotal()))}, color);
            }
            PieDataSet dataSet = new PieDataSet(pieEntries, "");
            dataSet.setColors(colors);
            dataSet.setSliceSpace(2);
            dataSet.setValueTextColor(Color.BLACK);
            dataSet.setUsingSliceColorAsValueLineColor(true);
            PieData chartData = new PieData(dataSet);
            chartData.setDrawValues(true);
            chartData.setHighlightEnabled(true);
            chartData.setValueFormatter(new PercentFormatter(pieChartOutcome));
            pieChartOutcome.setData(chartData);
            pieChartOutcome.getLegend().setWordWrapEnabled(true);
            pieChartOutcome.invalidate();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Launches the screen with the extras read in initViews. month is used as given in queries and
     * parsed as an int for the title, so callers pass a zero-padded two-digit string.
     */
    public static void start(Context context,int year,String month){
        Intent it = new Intent(context,MonthlyPreviewActivity.class);
        it.putExtra("month",month);
        it.putExtra("year",year);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monthly_preview_view);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_monthly_preview, menu);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setDisplayHomeAsUpEnabled(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int itemID = item.getItemId();
        // The month-year picker updates the shared month and year and redraws. Any other item,
        // including the up arrow, is handled as a back press.
        if (itemID == R.id.menu_month_year){
            MonthYearPickerDialog pd = new MonthYearPickerDialog(this);
            pd.setListener(new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    // Values below 10 get a leading zero, so 5 becomes "05" and 12 stays "12",
                    // which keeps the format the query and the title parsing expect.
                    month = monthOfYear<=9?("0"+monthOfYear):(String.valueOf(monthOfYear));
                    MonthlyPreviewActivity.this.year = year;
                    refreshView();
                }
            });
            pd.show();
        }else{
            getOnBackPressedDispatcher().onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflates a new dialog for each call and rebinds the shared table and progress bar fields to
     * it before loading starts. This way the background task fills this dialog, not one that was
     * closed earlier.
     */
    private void showDialogDetails(String keperluan){
        View view;
        view = View.inflate(this,R.layout.rincian_needs_preview,null);
        TextView tvTitle;
        tvTitle = view.findViewById(R.id.tv_title_details_needs);
        progressBarDetails = view.findViewById(R.id.progressBar_needs_preview);
        tableMonthlyDetails = view.findViewById(R.id.table_details_needs_preview);

        Button btnFinish = view.findViewById(R.id.btn_finish_details_needs_preview);

        final DialogHelper.CustomDialog cd = new DialogHelper.CustomDialog(this,view);
        progressBarDetails.setVisibility(View.VISIBLE);
        loadRincianPengeluaran(keperluan);
        // The title uses the same Indonesian month-name lookup as refreshView.
        tvTitle.setText(Helper.toTitle(keperluan)+" Bulan "+
                new DateFormatSymbols(new Locale("in")).getMonths()[Integer.parseInt(month)-1]+" "+year);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { cd.dismiss(); }
        });
        cd.show();
    }

    /**
     * A null message is ignored. Cancelling the previous toast makes rapid slice taps replace the
     * message instead of queuing one after another.
     */
    private void showToast(String message) {
        if (message == null) return;
        if (toast != null)
            toast.cancel();
        toast = Toast.makeText(this,message,Toast.LENGTH_SHORT);
        toast.show();
    }
}

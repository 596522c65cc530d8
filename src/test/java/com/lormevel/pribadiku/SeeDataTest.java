/*
 * Signs in, then writes ten records through the app's view models: four incomes, four outcomes and
 * two mutations, dated from today back to 400 days ago. Each record is also kept as a Row, so
 * every expected value is computed from the same list the app was given. Each test then drives one
 * area (the history tab, the monthly preview, search, the graph tab, the report and its CSV
 * export) through AppDriver and Robolectric shadows. It compares the views' contents with titles,
 * sums, groupings and rupiah strings derived from that list. The helpers find views by resource
 * name, pick the newest dialog still showing, and scroll lists item by item so each view holder is
 * bound before its text is read. Every test calls start() first, because it fills main, today and
 * rows, which the helpers read.
 */
package com.lormevel.pribadiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;
import com.google.android.material.tabs.TabLayout;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.HistoryData;
import com.lormevel.pribadiku.model.Income;
import com.lormevel.pribadiku.model.Outcome;
import com.lormevel.pribadiku.model.WalletInOut;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Issue 5, see the data: history, monthly preview, search, graphs, report and its CSV export, each reached from the
 * app's start on records made through the app's own view models and DB classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SeeDataTest {
    /**
     * JUnit makes a new instance for each test, so rows, main and today never carry over between
     * tests.
     */
    private final AppDriver driver = new AppDriver();
    /**
     * Filled by start() in table order; select() keeps that order, and titles() sorts a copy.
     */
    private final List<Row> rows = new ArrayList<>();
    /**
     * The main screen reached by sign-in; tab(), historyRow() and sortHistory() look up their
     * views on it.
     */
    private Activity main;
    /**
     * Taken from the app's own date helper, so expected ranges use the same day the app uses.
     */
    private LocalDate today;

    /** One record: I income (source), O outcome (need), M mutation (status tunai/saldo, from, to). */
    private static class Row {
        /**
         * 'I', 'O' or 'M', matching the first column of the table in start().
         */
        final char kind;
        /**
         * For mutations, cat holds three space-separated words (status, origin account,
         * destination account), which start() splits when saving.
         */
        final String title, cat;
        final LocalDate date;
        /**
         * amount is in whole rupiah; input is the input time in epoch milliseconds, which orders
         * NEWEST_INPUT.
         */
        final long amount, input;

        Row(char kind, String title, LocalDate date, String cat, long amount, long input) {
            this.kind = kind;
            this.title = title;
            this.date = date;
            this.cat = cat;
            this.amount = amount;
            this.input = input;
        }
    }

    /** Fresh install signed in, then incomes, outcomes and mutations over several months recorded through the view models. */
    private void start() throws Exception {
        // the app takes "today" at several moments: a test starting less than 2 minutes before midnight waits for the new day
        while (LocalTime.now().isAfter(LocalTime.of(23, 58))) LockSupport.parkNanos(1_000_000_000L);
        // Sign-in must come first: the username read below comes from App.USER_DATA, which sign-in
        // fills.
        main = driver.signIn();
        today = LocalDate.parse(DateTimeHelper.getDateNowCustomString("yyyy-MM-dd"));
        // Input times are built from today's local noon, so subtracting a few seconds per row
        // never moves a record to another day.
        long noon = today.atTime(LocalTime.NOON).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
        for (String source : new String[]{"Penjualan", "Bonus", "Gaji"}) {
            // Each source name the incomes use is registered under the income category, with a
            // settle after each insert.
            App.app().vmSourceNeed.insertSourceNeed(HistoryData.CATEGORY_INCOME, source);
            driver.settle();
        }
        for (String need : new String[]{"Transportasi", "Makan", "Tagihan"}) {
            App.app().vmSourceNeed.insertSourceNeed(HistoryData.CATEGORY_OUTCOME, need);
            driver.settle();
        }
        // Columns: kind, title, days from today, category (for a mutation: status, origin and
        // destination), amount.
        Object[][] table = {
                {'I', "Jual", 0, "Penjualan", 300_000L}, {'I', "Bonus", -3, "Bonus", 750_000L},
                {'I', "Gaji Lalu", -35, "Gaji", 5_000_000L}, {'I', "Gaji Lama", -400, "Gaji", 4_000_000L},
                {'O', "Bensin", 0, "Transportasi", 100_000L}, {'O', "Sate", -2, "Makan", 60_000L},
                {'O', "Listrik", -33, "Tagihan", 400_000L}, {'O', "Beras", -36, "Makan", 200_000L},
                {'M', "Setor Tunai", -1, "saldo tunai rekening_utama", 1_000_000L},
                {'M', "Tarik Tunai", -34, "tunai rekening_utama tunai", 250_000L}};
        String user = App.USER_DATA.getUsername();
        for (int i = 0; i < table.length; i++) {
            Object[] t = table[i];
            int days = (Integer) t[2];
            // "Gaji Lalu" is written today for last month: it is the newest input, with an old date
            long input = t[1].equals("Gaji Lalu") ? noon + 60_000 : noon + days * 86_400_000L - i * 1000L;
            Row r = new Row((Character) t[0], (String) t[1], today.plusDays(days), (String) t[3], (Long) t[4], input);
            rows.add(r);
            if (r.kind == 'I') {
                // Saved with a null photo, the id built from the input time, and the note "catatan
                // " plus the title, which the CSV test expects.
                App.app().vmIncome.insertIncome(new Income().setTitle(r.title).setAmount(r.amount).setInputDate(input)
                        .setDate(r.date.toString()).setOriginIncome(r.cat).setType("Tunai").setDesc("catatan " + r.title)
                        .setUsername(user).setIdBankAccount("tunai").setIdIncome(Income.buildIdIncome(String.valueOf(input), user)), null);
            } else if (r.kind == 'O') {
                App.app().vmOutcome.insertOutcome(new Outcome().setTitle(r.title).setAmount(r.amount).setInputTime(input)
                        .setDate(r.date.toString()).setNeed(r.cat).setPaymentType("tunai").setDesc("catatan " + r.title)
                        .setUsername(user).setIdBankAccount("tunai").setIdOutcome(Outcome.buildDefaultId(input, user)), null);
            } else {
                // For example, "saldo tunai rekening_utama" gives status saldo, origin tunai and
                // destination rekening_utama.
                String[] m = r.cat.split(" ");
                App.app().vmMutation.insertMutation(new WalletInOut().setIdWallet(user + "_dompet_" + input).setAmount(r.amount)
                        .setStatus(m[0]).setDate(r.date.toString()).setUsername(user).setDesc("catatan " + r.title)
                        .setOriginBankAccount(m[1]).setInputDate(input).setDestinationBankAccount(m[2]), null);
            }
            // Settling after each insert lets it finish before the next one starts.
            driver.settle();
        }
    }

    // ---------------------------------------------------------------- expectations from the rows

    private List<Row> select(char kind, Predicate<Row> filter) {
        // Keeps table order, and ties in the sorts below keep it too, because stream sorting is
        // stable.
        return rows.stream().filter(r -> r.kind == kind && filter.test(r)).collect(Collectors.toList());
    }

    private static List<String> titles(List<Row> list, Comparator<Row> order) {
        return list.stream().sorted(order).map(r -> r.title).collect(Collectors.toList());
    }

    /**
     * Newest input first; "Gaji Lalu" leads every list sorted this way.
     */
    private static final Comparator<Row> NEWEST_INPUT = Comparator.comparingLong((Row r) -> r.input).reversed();
    /**
     * Newest data date first; records on the same date stay in table order.
     */
    private static final Comparator<Row> NEWEST_DATE = Comparator.comparing((Row r) -> r.date).reversed();

    private static long sum(List<Row> list) {
        return list.stream().mapToLong(r -> r.amount).sum();
    }

    private static String rp(long amount) {
        // Groups thousands and turns commas into dots. With a comma-grouping locale, 5000000
        // becomes "5,000,000", then "Rp. 5.000.000".
        return "Rp. " + String.format("%,d", amount).replace(',', '.');
    }

    private boolean inMonth(Row r, YearMonth month) {
        return YearMonth.from(r.date).equals(month);
    }

    // ---------------------------------------------------------------- screen helpers (private to this test)

    /** The newest intent the app started. */
    private static Intent lastStarted() {
        // Takes an intent off the shadow application's queue of started activities, so each call
        // consumes it and the next call returns a different one.
        return shadowOf(AppDriver.app()).getNextStartedActivity();
    }

    /** Taps a tab; the pager scrolls while it is drawn, so its scroll is run to the end. */
    private void tab(String tabs, String pager, int index) {
        ((TabLayout) AppDriver.view(main, tabs)).getTabAt(index).view.performClick();
        driver.settle();
        // computeScroll is what a drawn frame would run; calling it ends the pager's scroll so the
        // chosen page's views are in place.
        AppDriver.view(main, pager).computeScroll();
        driver.settle();
    }

    private static Dialog dialog() {
        // Walks from the most recently shown dialog backwards, skipping dismissed ones; returns
        // null when none is showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) if (shown.get(i).isShowing()) return shown.get(i);
        return null;
    }

    private static View in(Dialog d, String id) {
        // Resolves the id from its name in the dialog's package at run time; an unknown name
        // resolves to 0 and the lookup returns null.
        return d.findViewById(d.getContext().getResources().getIdentifier(id, "id", d.getContext().getPackageName()));
    }

    private void select(Dialog d, String spinner, int position) {
        ((Spinner) in(d, spinner)).setSelection(position);
        // The settle lets the spinner's selection listener run before the next step reads the
        // dialog.
        driver.settle();
    }

    private void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 50 ms apart, which the chart handles as a tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        driver.settle();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** An item of the screen's action bar menu. */
    private static MenuItem menu(Activity a, int id) {
        // Reads the item from the AppCompat toolbar that serves as the screen's action bar.
        return ((Toolbar) a.findViewById(androidx.appcompat.R.id.action_bar)).getMenu().findItem(id);
    }

    /** History/search list: section title followed by the titles of its rows, e.g. "gaji: Gaji Lalu, Gaji Lama". */
    private List<String> sections(RecyclerView rv, int rowTextId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Each section is scrolled into place and the main looper idled for 100 ms so its
            // holder is laid out and bound; otherwise findViewHolderForAdapterPosition returns
            // null.
            rv.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            View section = rv.findViewHolderForAdapterPosition(i).itemView;
            RecyclerView inner = section.findViewById(R.id.item_recycler_view);
            List<String> items = new ArrayList<>();
            // Every position of the inner list is read through its holder without scrolling it.
            for (int j = 0; j < inner.getAdapter().getItemCount(); j++)
                items.add(text(inner.findViewHolderForAdapterPosition(j).itemView, rowTextId));
            out.add(text(section, R.id.tv_section_title) + ": " + String.join(", ", items));
        }
        // Back at the top, section 0 is bound again, which historyRow(0, ...) relies on.
        rv.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return out;
    }

    private List<String> historyTitles() {
        return flat(sections((RecyclerView) AppDriver.view(main, "rv_list_history"), R.id.tv_title_history_item));
    }

    private static List<String> flat(List<String> sections) {
        List<String> out = new ArrayList<>();
        // Drops the title and the ": " after it, then splits at ", ". For example, "gaji: Gaji
        // Lalu, Gaji Lama" gives [Gaji Lalu, Gaji Lama]; a section with no rows yields one empty
        // string.
        for (String s : sections) out.addAll(Arrays.asList(s.substring(s.indexOf(": ") + 2).split(", ")));
        return out;
    }

    private View historyRow(int section, int row) {
        RecyclerView rv = (RecyclerView) AppDriver.view(main, "rv_list_history");
        // Works only while the section's holder is bound, as sections() leaves section 0.
        RecyclerView inner = rv.findViewHolderForAdapterPosition(section).itemView.findViewById(R.id.item_recycler_view);
        return inner.findViewHolderForAdapterPosition(row).itemView;
    }

    private String dayTitle(LocalDate d) {
        // Noon of the date is formatted with the app's helper in the same pattern the history
        // section titles show.
        return DateTimeHelper.convertMilisToDate(d.atTime(LocalTime.NOON).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(), "EEEE, dd MMMM yyyy");
    }

    private void sortHistory(int option) {
        driver.click(main, "btn_sort_history");
        Dialog d = dialog();
        // Option 0 sorts by input date, 1 by data date and 2 by category, as historySortOrders
        // checks.
        select(d, "spinner_group_by_history", option);
        in(d, "btn_selesai_filter").performClick();
        driver.settle();
    }

    /** The values a chart was given. */
    private static List<Float> values(Chart<?> chart) {
        List<Float> out = new ArrayList<>();
        for (Entry e : entries(chart)) out.add(e.getY());
        return out;
    }

    /** The entries a chart was given (each carries the text a tap on it shows). */
    private static List<Entry> entries(Chart<?> chart) {
        List<Entry> out = new ArrayList<>();
        if (chart instanceof LineChart) {
            // A line chart is read from its first data set only; a pie chart has a single data
            // set.
            LineDataSet set = ((LineChart) chart).getData().getDataSets().get(0);
            for (int i = 0; i < set.getEntryCount(); i++) out.add(set.getEntryForIndex(i));
        } else {
            IPieDataSet set = ((PieChart) chart).getData().getDataSet();
            for (int i = 0; i < set.getEntryCount(); i++) out.add(set.getEntryForIndex(i));
        }
        return out;
    }

    private static List<Float> totals(Map<?, Long> grouped) {
        // Values come out in the map's order, which group() makes ascending by key.
        return grouped.values().stream().map(Long::floatValue).collect(Collectors.toList());
    }

    private static <K extends Comparable<K>> Map<K, Long> group(List<Row> list, java.util.function.Function<Row, K> key) {
        // Sorting by key before grouping into a LinkedHashMap makes iteration follow ascending key
        // order. For example, incomes keyed by source put Bonus's 750000 before Penjualan's
        // 300000.
        return list.stream().sorted(Comparator.comparing(key)).collect(
                Collectors.groupingBy(key, LinkedHashMap::new, Collectors.summingLong(r -> r.amount)));
    }

    /** The interval dialog: type (0 standard, 1 custom from..to), standard (0 day .. 3 year), month index, year. */
    private void graphInterval(String button, int type, int standard, int month, String year, LocalDate from, LocalDate to) {
        driver.click(main, button);
        Dialog d = dialog();
        // Type and dates are set first, then the standard interval, then the 0-based month index
        // (callers pass getMonthValue() - 1), then the year, matched by its text. A year missing
        // from the spinner leaves the current choice.
        select(d, "spinner_interval_select_grafik", type);
        if (from != null) {
            ((TextView) in(d, "text_start_date_interval_grafik")).setText(from.toString());
            ((TextView) in(d, "text_end_date_interval_grafik")).setText(to.toString());
        }
        select(d, "spinner_interval_date_grafik", standard);
        if (month >= 0) select(d, "spinner_pilih_bulan", month);
        if (year != null) {
            Spinner years = (Spinner) in(d, "spinner_pilih_tahun");
            for (int i = 0; i < years.getCount(); i++) if (years.getItemAtPosition(i).equals(year)) select(d, "spinner_pilih_tahun", i);
        }
        in(d, "btn_ok_interval_grafik").performClick();
        driver.settle();
    }

    private Activity report() throws Exception {
        // The report screen is the one the home button starts, followed from main.
        driver.click(main, "btn_report_home");
        return driver.follow(main);
    }

    private List<String> reportTitles(Activity report) {
        RecyclerView rv = (RecyclerView) AppDriver.view(report, "rv_list_report_data");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Each item is scrolled into view and the looper idled, as in sections(), so its
            // holder is bound.
            rv.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            out.add(text(rv.findViewHolderForAdapterPosition(i).itemView, R.id.tv_title_report_item));
        }
        return out;
    }

    private String reportTotal(Activity report) {
        TextView total = (TextView) AppDriver.view(report, "tv_total_amount_all_report");
        // A hidden total reads as "", matching what total() returns for an empty list.
        return total.getVisibility() == View.VISIBLE ? total.getText().toString() : "";
    }

    /** The total line the report shows for these rows: none when there are none (e.g. "this year" on 1 January). */
    private static String total(List<Row> list) {
        // For example, Bonus and Jual together give "Total : Rp. 1.050.000".
        return list.isEmpty() ? "" : "Total : " + rp(sum(list));
    }

    /** Opens the report's filter dialog, sets the interval (and the custom dates first) and the source/need entry. */
    private void filterReport(Activity report, int interval, String from, String to, String sourceNeed) {
        // The filter dialog opens from the report's action bar menu.
        shadowOf(report).clickMenuItem(R.id.action_filter_laporan);
        driver.settle();
        Dialog d = dialog();
        // Custom dates are typed in before the interval spinner changes.
        if (from != null) {
            ((TextView) in(d, "text_start_custom_interval_laporan")).setText(from);
            ((TextView) in(d, "text_end_custom_interval_laporan")).setText(to);
        }
        select(d, "spinner_interval_waktu_laporan", interval);
        if (sourceNeed != null) {
            Spinner s = (Spinner) in(d, "spinner_interval_keperluan_asal_laporan");
            // The source/need entry is chosen by exact text; nothing is selected if no item
            // matches.
            for (int i = 0; i < s.getCount(); i++) if (s.getItemAtPosition(i).equals(sourceNeed)) select(d, "spinner_interval_keperluan_asal_laporan", i);
        }
        in(d, "btn_selesai_filter").performClick();
        driver.settle();
    }

    private void reportKind(Activity report, int position) {
        ((Spinner) menu(report, R.id.action_spinner_laporan).getActionView()).setSelection(position);
        // Settling lets the report reload for the new kind before the filter or the list is read.
        driver.settle();
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void historyListsSortDetailsAndMonthlySummary() throws Exception {
        start();
        // Tab 1 of the main pager holds the history list and its buttons.
        tab("sliding_tabs", "pager", 1);
        driver.click(main, "btn_income_history");
        // Each kind button shows only that kind, newest input first.
        assertEquals(titles(select('I', r -> true), NEWEST_INPUT), historyTitles());
        driver.click(main, "btn_outcome_history");
        assertEquals(titles(select('O', r -> true), NEWEST_INPUT), historyTitles());
        driver.click(main, "btn_mutation_history");
        assertEquals(titles(select('M', r -> true), NEWEST_INPUT), historyTitles());
        driver.click(main, "btn_all_history");
        // The all view interleaves every kind by input time, with "Gaji Lalu" first because it was
        // entered last.
        assertEquals(titles(rows, NEWEST_INPUT), historyTitles());

        // a tap on a row ("Gaji Lalu", the newest input) opens its details
        historyRow(0, 0).performClick();
        driver.settle();
        // The detail screen is whatever the row tap started.
        Activity details = driver.follow(main);
        String shown = AppDriver.texts(details.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Gaji Lalu") && shown.contains(rp(5_000_000)));
        // Finishing the detail screen and settling puts main back in front for the next clicks.
        details.finish();
        driver.settle();

        // monthly summary: one row a month, newest first; a tap shows that month's income and outcome
        driver.click(main, "btn_monthly_history");
        Map<YearMonth, Long> in = group(select('I', r -> true), r -> YearMonth.from(r.date));
        Map<YearMonth, Long> out = group(select('O', r -> true), r -> YearMonth.from(r.date));
        List<YearMonth> months = new ArrayList<>(in.keySet());
        // The months are the union of income and outcome months, newest first; a month with only
        // one kind shows Rp. 0 for the other.
        for (YearMonth m : out.keySet()) if (!months.contains(m)) months.add(m);
        months.sort(Comparator.reverseOrder());
        List<String> expected = new ArrayList<>(), summary = new ArrayList<>();
        for (YearMonth m : months) expected.add(rp(in.getOrDefault(m, 0L)) + " / " + rp(out.getOrDefault(m, 0L)));
        for (int i = 0; i < months.size(); i++) {
            // The monthly summary is one section with a row for each month.
            View row = historyRow(0, i);
            summary.add(text(row, R.id.tv_total_amount_history_item) + " / " + text(row, R.id.tv_type_payment_history_item));
        }
        assertEquals(expected, summary);
        historyRow(0, 1).performClick();
        driver.settle();
        // The second month's dialog gives income and outcome on two lines of one message.
        assertEquals(Arrays.asList("Pemasukan : " + rp(in.getOrDefault(months.get(1), 0L)), "Pengeluaran : " + rp(out.getOrDefault(months.get(1), 0L))),
                Arrays.asList(text(dialog().getWindow().getDecorView(), R.id.tv_dialog_info_message).split("\n")));
    }

    @Test
    public void monthlyPreviewShowsTotalsChartsNeedsAndOtherMonth() throws Exception {
        start();
        driver.click(main, "btn_see_details_monthly_preview");
        Activity preview = driver.follow(main);
        YearMonth now = YearMonth.from(today);
        List<Row> in = select('I', r -> inMonth(r, now)), out = select('O', r -> inMonth(r, now));
        // Only records dated in the current month count toward these totals.
        assertEquals(rp(sum(in)), ((TextView) AppDriver.view(preview, "tv_total_income")).getText().toString());
        // The outcome total carries a leading "- ".
        assertEquals("- " + rp(sum(out)), ((TextView) AppDriver.view(preview, "tv_total_outcome")).getText().toString());
        // pie per source / need: the totals, smallest first as the query orders them
        List<Float> expected = totals(group(in, r -> r.cat));
        // A null comparator sorts by natural order, ascending.
        expected.sort(null);
        assertEquals(expected, values((PieChart) AppDriver.view(preview, "pie_chart_income")));
        TableLayout needs = (TableLayout) AppDriver.view(preview, "table_monthly_outcome");
        // The table has one row for each need with an outcome this month.
        assertEquals(group(out, r -> r.cat).size(), needs.getChildCount());

        // a need's "details" lists that need's outcomes of the month
        TableRow first = (TableRow) needs.getChildAt(0);
        // Column 1 holds the need's name; the last column holds the details control tapped next.
        String need = ((TextView) first.getChildAt(1)).getText().toString();
        first.getChildAt(first.getChildCount() - 1).performClick();
        driver.settle();
        String table = AppDriver.texts(in(dialog(), "table_details_needs_preview"));
        // Each outcome of the month appears in the details exactly when its need is the tapped
        // one.
        for (Row r : out) assertEquals(r.cat.equals(need), table.contains(r.title));
        dialog().dismiss();

        // the month menu picks the month of "Gaji Lalu"
        YearMonth other = YearMonth.from(today.minusDays(35));
        shadowOf(preview).clickMenuItem(R.id.menu_month_year);
        driver.settle();
        AlertDialog picker = (AlertDialog) dialog();
        ((NumberPicker) in(picker, "picker_month")).setValue(other.getMonthValue());
        ((NumberPicker) in(picker, "picker_year")).setValue(other.getYear());
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        driver.settle();
        // The totals now cover only records dated in the chosen month.
        assertEquals(rp(sum(select('I', r -> inMonth(r, other)))), ((TextView) AppDriver.view(preview, "tv_total_income")).getText().toString());
        assertEquals("- " + rp(sum(select('O', r -> inMonth(r, other)))), ((TextView) AppDriver.view(preview, "tv_total_outcome")).getText().toString());
    }

    @Test
    public void searchFindsIncomeOutcomeAndMutationsNewestFirst() throws Exception {
        start();
        driver.click(main, "btn_search_home");
        Activity search = driver.follow(main);
        MenuItem item = menu(search, R.id.action_search);
        item.expandActionView();
        driver.settle();
        SearchView view = (SearchView) item.getActionView();
        RecyclerView list = (RecyclerView) AppDriver.view(search, "listView_pencarian");
        // typed text is searched once typing pauses
        view.setQuery("gaji", false);
        driver.settle();
        // Both incomes in the Gaji category are expected, newest input first.
        assertEquals(titles(select('I', r -> r.cat.equals("Gaji")), NEWEST_INPUT), flat(sections(list, R.id.tv_title_history_item)));
        view.setQuery("makan", true);
        driver.settle();
        assertEquals(titles(select('O', r -> r.cat.equals("Makan")), NEWEST_INPUT), flat(sections(list, R.id.tv_title_history_item)));
        // Searching by amount matches only the 250000 mutation.
        view.setQuery("250000", true);
        driver.settle();
        assertEquals(Arrays.asList("Tarik Tunai"), flat(sections(list, R.id.tv_title_history_item)));
        // nothing found: the no-result note stands in for the list
        view.setQuery("zzz", true);
        driver.settle();
        assertEquals(View.VISIBLE, AppDriver.view(search, "tv_no_result").getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the exported JPG's pixels are read
    public void graphTabChartsIntervalTapsFullScreenAndExport() throws Exception {
        start();
        // Tab 2 of the main pager holds the graph pages.
        tab("sliding_tabs", "pager", 2);
        YearMonth now = YearMonth.from(today);
        // the pies (this month by default) follow the records made after the tab was built
        PieChart sources = (PieChart) AppDriver.view(main, "pie_chart_income");
        assertEquals(totals(group(select('I', r -> inMonth(r, now)), r -> r.cat)), values(sources));

        // per month in this year
        graphInterval("btn_set_interval_pemasukan", 0, 2, -1, String.valueOf(today.getYear()), null, null);
        LineChart line = (LineChart) AppDriver.view(main, "chart_pemasukan");
        // One point per month of this year, in ascending month order.
        assertEquals(totals(group(select('I', r -> r.date.getYear() == today.getYear()), r -> YearMonth.from(r.date))), values(line));
        // remembered: stored, and shown again when the dialog reopens
        assertEquals("standar", App.app().preferencesHelper.getTipeInterval("pemasukan", ""));
        assertEquals("perbulan", App.app().preferencesHelper.getStandarIntervall("pemasukan", ""));
        driver.click(main, "btn_set_interval_pemasukan");
        // The dialog reopens with the stored choice: the per-month interval and the chosen year.
        assertEquals(2, ((Spinner) in(dialog(), "spinner_interval_date_grafik")).getSelectedItemPosition());
        assertEquals(String.valueOf(today.getYear()), ((Spinner) in(dialog(), "spinner_pilih_tahun")).getSelectedItem());
        dialog().dismiss();
        // per day in a month
        graphInterval("btn_set_interval_pemasukan", 0, 0, now.getMonthValue() - 1, null, null, null);
        assertEquals(totals(group(select('I', r -> r.date.getMonthValue() == now.getMonthValue()), r -> r.date.getDayOfMonth())), values(line));
        // a custom range, per month
        graphInterval("btn_set_interval_pemasukan", 1, 2, -1, null, today.minusDays(40), today);
        // Every income on or after the start date counts, grouped by month in ascending order.
        assertEquals(totals(group(select('I', r -> !r.date.isBefore(today.minusDays(40))), r -> YearMonth.from(r.date))), values(line));

        // a tap on a point or a slice shows its value
        tap(line, 1, line.getHeight() / 2f);
        List<String> shown = new ArrayList<>();
        for (Entry e : entries(line)) shown.add(e.getData().toString());
        assertTrue(ShadowToast.getTextOfLatestToast(), shown.contains(ShadowToast.getTextOfLatestToast()));
        tap(sources, sources.getWidth() / 2f, sources.getHeight() / 2f);
        shown.clear();
        // A slice's toast is "Total " followed by its entry's data text.
        for (Entry e : entries(sources)) shown.add("Total " + e.getData());
        assertTrue(ShadowToast.getTextOfLatestToast(), shown.contains(ShadowToast.getTextOfLatestToast()));

        // the outcome page: pie per need of this month
        tab("tabs_graph", "pager_graph", 1);
        assertEquals(totals(group(select('O', r -> inMonth(r, now)), r -> r.cat)), values((PieChart) AppDriver.view(main, "pie_chart_pengeluaran")));

        // full screen shows the same line; its export writes a JPG to the graph folder and offers to share it
        tab("tabs_graph", "pager_graph", 0);
        driver.click(main, "btn_fullscreen_pemasukan");
        Activity full = driver.follow(main);
        assertEquals(values(line), values((LineChart) AppDriver.view(full, "chart_fullscreen")));
        shadowOf(full).clickMenuItem(R.id.action_export_grafik);
        driver.settle();
        // The export folder must hold exactly one JPG, the one just written.
        File[] jpgs = FileHelper.makeDirInternalStorage("/KeuanganPribadi/grafik", null).listFiles();
        assertEquals(1, jpgs.length);
        assertTrue(jpgs[0].getName(), jpgs[0].getName().startsWith("pemasukan_line_grafik_") && jpgs[0].getName().endsWith(".jpg"));
        // a JPEG of the chart: its size, and the chart's green line in it
        View chart = AppDriver.view(full, "chart_fullscreen");
        Bitmap jpg = BitmapFactory.decodeFile(jpgs[0].getPath());
        // The JPEG has the fullscreen chart's pixel size.
        assertEquals(chart.getWidth() + "x" + chart.getHeight(), jpg.getWidth() + "x" + jpg.getHeight());
        int green = 0;
        for (int x = 0; x < jpg.getWidth(); x++)
            for (int y = 0; y < jpg.getHeight(); y++) {
                int c = jpg.getPixel(x, y);
                // A pixel counts as green when its green channel is above 180 and its red and blue
                // channels are below 90; more than 50 such pixels must exist.
                if (Color.green(c) > 180 && Color.red(c) < 90 && Color.blue(c) < 90) green++;
            }
        assertTrue("green pixels " + green, green > 50);
        // The started intent wraps a send intent that carries the image as its stream.
        Intent share = lastStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void reportFollowsKindAndFilter() throws Exception {
        start();
        Activity report = report();
        // income of this month at first
        YearMonth now = YearMonth.from(today);
        List<Row> expected = select('I', r -> inMonth(r, now));
        // The report opens on this month's incomes, newest date first.
        assertEquals(titles(expected, NEWEST_DATE), reportTitles(report));
        assertEquals(total(expected), reportTotal(report));
        // mutations, this year
        reportKind(report, 2);
        // Kind 2 is mutations and interval 3 is this year.
        filterReport(report, 3, null, null, null);
        expected = select('M', r -> r.date.getYear() == today.getYear());
        assertEquals(titles(expected, NEWEST_DATE), reportTitles(report));
        assertEquals(total(expected), reportTotal(report));
        // outcome, this year, need "Makan"
        reportKind(report, 1);
        // Kind 1 is outcomes, further narrowed to the need "Makan".
        filterReport(report, 3, null, null, "Makan");
        expected = select('O', r -> r.date.getYear() == today.getYear() && r.cat.equals("Makan"));
        assertEquals(titles(expected, NEWEST_DATE), reportTitles(report));
        assertEquals(total(expected), reportTotal(report));
    }

    @Test
    public void graphsOfAUserWhoseNameHasAQuote() throws Exception {
        // A quote in the device account name; the graph queries must still return this user's
        // records.
        driver.deviceAccount = "d'souza@kantor.co.id";
        start();
        tab("sliding_tabs", "pager", 2);
        YearMonth now = YearMonth.from(today);
        assertEquals(totals(group(select('I', r -> inMonth(r, now)), r -> r.cat)), values((PieChart) AppDriver.view(main, "pie_chart_income")));
        assertEquals(totals(group(select('I', r -> r.date.getYear() == today.getYear()), r -> YearMonth.from(r.date))),
                values((LineChart) AppDriver.view(main, "chart_pemasukan")));
        tab("tabs_graph", "pager_graph", 1);
        assertEquals(totals(group(select('O', r -> inMonth(r, now)), r -> r.cat)), values((PieChart) AppDriver.view(main, "pie_chart_pengeluaran")));
        driver.click(main, "btn_fullscreen_keperluan_pengeluaran");
        // The fullscreen pie gets the same values as the tab's pie.
        assertEquals(values((PieChart) AppDriver.view(main, "pie_chart_pengeluaran")),
                values((PieChart) AppDriver.view(driver.follow(main), "pie_chart_fullscreen")));
    }

    @Test
    public void exportWritesCsvAndOffersOpenAndShare() throws Exception {
        start();
        Activity report = report();
        shadowOf(report).clickMenuItem(R.id.action_export_excel);
        driver.settle();
        Dialog d = dialog();
        // The default file name and the export path are read from the dialog rather than assumed.
        String name = ((TextView) in(d, "et_export_file_name")).getText().toString();
        File folder = new File(((TextView) in(d, "tv_export_path")).getText().toString());
        in(d, "btn_export_data").performClick();
        driver.settle();
        File csv = new File(folder, name + ".csv");
        assertTrue(csv.getPath(), csv.exists());
        // The export goes into the app's export folder.
        assertEquals(FileHelper.makeDirInternalStorage("/KeuanganPribadi/export/", null), folder);
        AlertDialog done = (AlertDialog) dialog();
        // The neutral button shares the file, the positive one opens it.
        done.getButton(Dialog.BUTTON_NEUTRAL).performClick();
        driver.settle();
        Intent share = lastStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        done.getButton(Dialog.BUTTON_POSITIVE).performClick();
        driver.settle();
        Intent open = lastStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().toString().endsWith(".csv"));

        // a file the folder can't make opens the document picker; the rows go to the document picked there
        ((TextView) in(d, "et_export_file_name")).setText("laporan/desember");
        in(d, "btn_export_data").performClick();
        driver.settle();
        ShadowActivity.IntentForResult picker = shadowOf(report).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.getAction());
        File picked = new File(Files.createTempDirectory("picked").toFile(), "desember.csv");
        picked.createNewFile(); // the picker makes the document, empty
        // The picker result points at the picked file, which receives the rows.
        shadowOf(report).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        driver.settle();
        // The picked document gets the same text as the first export of the same report.
        assertEquals(new String(Files.readAllBytes(csv.toPath()), StandardCharsets.UTF_8),
                new String(Files.readAllBytes(picked.toPath()), StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void historySortOrders() throws Exception {
        start();
        tab("sliding_tabs", "pager", 1);
        RecyclerView list = (RecyclerView) AppDriver.view(main, "rv_list_history");
        LocalDate old = today.minusDays(35);
        // input date: "Gaji Lalu" was written today, so it sits with today's records
        assertEquals(dayTitle(today) + ": Gaji Lalu, Jual, Bensin", sections(list, R.id.tv_title_history_item).get(0));
        // data date: it gets a day of its own, then today's records
        sortHistory(1);
        // Sorting by data date puts "Gaji Lalu" in a section titled with its date 35 days back;
        // today's section then holds only Jual and Bensin.
        assertEquals(Arrays.asList(dayTitle(old) + ": Gaji Lalu", dayTitle(today) + ": Jual, Bensin"),
                sections(list, R.id.tv_title_history_item).subList(0, 2));
        // category: source or need, in the order met
        sortHistory(2);
        // Category section titles come out in lower case.
        assertEquals(Arrays.asList("gaji: Gaji Lalu, Gaji Lama", "penjualan: Jual", "transportasi: Bensin"),
                sections(list, R.id.tv_title_history_item).subList(0, 3));
        sortHistory(0);
        // Option 0 restores the first order.
        assertEquals(dayTitle(today) + ": Gaji Lalu, Jual, Bensin", sections(list, R.id.tv_title_history_item).get(0));
    }

    @Test
    public void reportDateRanges() throws Exception {
        start();
        Activity report = report();
        YearMonth now = YearMonth.from(today);
        // Interval 0 is today, 1 the last seven days (today-6 to today), 2 this month, 3 this year
        // and 4 custom.
        filterReport(report, 0, null, null, null);
        assertEquals(titles(select('I', r -> r.date.equals(today)), NEWEST_DATE), reportTitles(report));
        filterReport(report, 1, null, null, null);
        assertEquals(titles(select('I', r -> !r.date.isBefore(today.minusDays(6))), NEWEST_DATE), reportTitles(report));
        filterReport(report, 2, null, null, null);
        assertEquals(titles(select('I', r -> inMonth(r, now)), NEWEST_DATE), reportTitles(report));
        filterReport(report, 3, null, null, null);
        assertEquals(titles(select('I', r -> r.date.getYear() == today.getYear()), NEWEST_DATE), reportTitles(report));
        // custom: both ends included
        filterReport(report, 4, today.minusDays(36).toString(), today.minusDays(33).toString(), null);
        // Of the incomes, only "Gaji Lalu" (35 days back) falls between 36 and 33 days back.
        assertEquals(Arrays.asList("Gaji Lalu"), reportTitles(report));
        reportKind(report, 1);
        // The custom range stays after switching to outcomes: Listrik (33 days back) and Beras (36
        // days back), so both ends are included.
        assertEquals(Arrays.asList("Listrik", "Beras"), reportTitles(report));
    }

    @Test
    public void searchShowsAtMostTwentyInTheFreeBuild() throws Exception {
        start();
        String user = App.USER_DATA.getUsername();
        long t = System.currentTimeMillis();
        // 25 outcomes are written straight through DBQuery, one second apart, so "Kopi 25" is the
        // newest.
        for (int i = 1; i <= 25; i++)
            DBQuery.addOutcome(new Outcome().setTitle("Kopi " + i).setAmount(15_000).setInputTime(t + i * 1000L)
                    .setDate(today.toString()).setNeed("Makan").setPaymentType("tunai").setDesc("")
                    .setUsername(user).setIdBankAccount("tunai").setIdOutcome(Outcome.buildDefaultId(t + i * 1000L, user)));
        driver.click(main, "btn_search_home");
        Activity search = driver.follow(main);
        MenuItem item = menu(search, R.id.action_search);
        item.expandActionView();
        ((SearchView) item.getActionView()).setQuery("kopi", true);
        driver.settle();
        List<String> shown = flat(sections((RecyclerView) AppDriver.view(search, "listView_pencarian"), R.id.tv_title_history_item));
        // The list stops at 20 entries, the newest twenty: Kopi 25 down to Kopi 6.
        assertEquals(20, shown.size());
        assertEquals("Kopi 25", shown.get(0));
        assertEquals("Kopi 6", shown.get(19));
    }

    @Test
    public void csvHoldsHeaderAndShownRowsQuoted() throws Exception {
        start();
        String user = App.USER_DATA.getUsername();
        long t = System.currentTimeMillis();
        // The title holds quotes and a comma, so the CSV must quote the field and double its inner
        // quotes.
        DBQuery.addIncome(new Income().setTitle("Buku \"Bekas\", murah").setAmount(45_000).setInputDate(t).setDate(today.toString())
                .setOriginIncome("Penjualan").setType("tunai").setDesc("dua").setUsername(user).setIdBankAccount("tunai")
                .setIdIncome(Income.buildIdIncome(String.valueOf(t), user)));
        Activity report = report();
        // Interval 0 keeps today's incomes: Jual and the added book.
        filterReport(report, 0, null, null, null);
        shadowOf(report).clickMenuItem(R.id.action_export_excel);
        driver.settle();
        Dialog d = dialog();
        ((TextView) in(d, "et_export_file_name")).setText("hari ini");
        in(d, "btn_export_data").performClick();
        driver.settle();
        File folder = FileHelper.makeDirInternalStorage("/KeuanganPribadi/export/", null);
        String csv = new String(Files.readAllBytes(new File(folder, "hari ini.csv").toPath()), StandardCharsets.UTF_8);
        List<String> lines = new ArrayList<>(Arrays.asList(
                "\"No\",\"Judul\",\"Tanggal Pemasukan\",\"Asal Pemasukan\",\"Jenis Pembayaran\",\"Nama Bank\",\"Keterangan\",\"Jumlah\""));
        int no = 1;
        for (String title : reportTitles(report)) {
            // The expected row for the book doubles its inner quotes; other titles come from the
            // matching Row.
            Row r = title.startsWith("Buku") ? new Row('I', "Buku \"\"Bekas\"\", murah", today, "penjualan", 45_000, 0)
                    : select('I', x -> x.title.equals(title)).get(0);
            // The source is in lower case, the tunai account appears as "Dompet", and the note is
            // "dua" for the 45000 row and "catatan " plus the title for the others.
            lines.add(String.format("\"%d\",\"%s\",\"%s\",\"%s\",\"tunai\",\"Dompet\",\"%s\",\"%s\"", no++, r.title, r.date,
                    r.cat.toLowerCase(), r.amount == 45_000 ? "dua" : "catatan " + r.title, rp(r.amount)));
        }
        // Every line, including the last, ends with "\n".
        assertEquals(String.join("\n", lines) + "\n", csv);
        dialog().dismiss();

        // the same name again is refused; a name the folder can't take goes to the system's save-as
        shadowOf(report).clickMenuItem(R.id.action_export_excel);
        driver.settle();
        d = dialog();
        ((TextView) in(d, "et_export_file_name")).setText("hari ini");
        in(d, "btn_export_data").performClick();
        // A second export under an existing name is refused with a toast.
        assertEquals("Nama file 'hari ini.csv' Sudah ada", ShadowToast.getTextOfLatestToast());
        ((TextView) in(d, "et_export_file_name")).setText("baru/hari ini");
        in(d, "btn_export_data").performClick();
        // A name with a slash starts the system save-as for text/csv, titled with the part after
        // the slash plus ".csv".
        Intent saveAs = lastStarted();
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, saveAs.getAction());
        assertEquals("text/csv", saveAs.getType());
        assertEquals("hari ini.csv", saveAs.getStringExtra(Intent.EXTRA_TITLE));
    }
}

/*
 * Robolectric tests that sign in through AppDriver with the device permissions already granted,
 * then drive the main screen as a user would: its tabs and title, the home balances and monthly
 * totals, the about page with its tutorial, the account page, the back button and the ad banner.
 * Assertions read view text by resource name, intents queued by the started-activity shadow, and
 * the latest dialog or toast. main() must come first in every screen test, because it both grants
 * the permissions and returns the main activity. The last two tests skip the UI: one checks
 * CurrencyHelper's Rupiah formatting and parsing in both directions. The other checks the CSV
 * writer's quoting, overwriting and failure cases inside a temporary folder.
 */
package com.lormevel.pribadiku;

import static com.lormevel.pribadiku.AppDriver.texts;
import static com.lormevel.pribadiku.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.lormevel.pribadiku.helper.CurrencyHelper;
import com.lormevel.pribadiku.helper.ExportToExcel;
import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.model.BankAccount;
import com.lormevel.pribadiku.model.Income;
import com.lormevel.pribadiku.model.Outcome;
import com.lormevel.pribadiku.ui.activity.MainActivity;
import com.lormevel.pribadiku.ui.activity.PhotoPreviewActivity;
import com.lormevel.pribadiku.ui.activity.SettingsActivity;
import com.lormevel.pribadiku.ui.activity.SignInGoogleActivity;
import com.lormevel.pribadiku.ui.activity.TutorialsActivity;
import com.lormevel.pribadiku.ui.fragments.GraphFragment;
import com.lormevel.pribadiku.ui.fragments.GraphicIncomeFragment;
import com.lormevel.pribadiku.ui.fragments.GraphicOutcomeFragment;
import com.lormevel.pribadiku.ui.uihelper.TouchImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormatSymbols;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.LockSupport;

/** Issue 3: the main screen after sign-in, its five tabs, back, ads; CurrencyHelper and the CSV writer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own driver.
     */
    private final AppDriver driver = new AppDriver();
    /**
     * The temporary folder is created before each test and deleted after it, so the CSV test never
     * touches real storage.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Signed in with the permissions already allowed (AppDriver answers the SDK 35 permission request as the account chooser). */
    private MainActivity main() throws Exception {
        // The grants sit on the application's shadow and are made before sign-in starts, so the
        // main screen's permission checks find them already allowed.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The cast holds because signIn() returns the screen that the sign-in flow ends on.
        return (MainActivity) driver.signIn();
    }

    /** Taps a tab and lets the pager's scroll run to its end. */
    private void tab(Activity a, int index) {
        ((TabLayout) view(a, "sliding_tabs")).getTabAt(index).view.performClick();
        // The first settle runs the work the tab click queued. computeScroll then moves the
        // pager's scroll to its end, and the second settle runs what the page change queued, such
        // as the title update that the tests read.
        driver.settle();
        view(a, "pager").computeScroll();
        driver.settle();
    }

    /**
     * Finds the view through AppDriver by its resource name; if that view is not a TextView, the
     * cast fails with ClassCastException.
     */
    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /**
     * Takes the next intent off Robolectric's started-activity queue, so successive calls return
     * successive starts. If nothing was started, the result is null and reading .intent throws.
     */
    private static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /**
     * %tF gives ISO year-month-day, so 15 May 2024 becomes "2024-05-15", the date form that the
     * records below store.
     */
    private static String date(Calendar c) {
        return String.format(Locale.US, "%tF", c);
    }

    @Test
    public void mainScreenHasFiveTabsAndTheTitleFollowsTheTab() throws Exception {
        // Collecting every tab label in order lets a single assertion check the number of tabs,
        // their order and their wording together.
        MainActivity main = main();
        TabLayout tabs = (TabLayout) view(main, "sliding_tabs");

        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.add(tabs.getTabAt(i).getText().toString());
        assertEquals(List.of("Beranda", "Riwayat", "Grafik", "Tentang", "Akun"), titles);
        assertEquals("Keuangan Pribadi", main.getTitle().toString());

        // Index 2 is the graph tab; the screen title must change to that tab's label.
        tab(main, 2);
        assertEquals("Grafik", main.getTitle().toString());
        TabLayout graphTabs = (TabLayout) view(main, "tabs_graph");
        assertEquals("Pemasukan", graphTabs.getTabAt(0).getText().toString());
        assertEquals("Pengeluaran", graphTabs.getTabAt(1).getText().toString());
        // The graph fragment is searched among the children of the first fragment in the
        // activity's manager. If more than one matched, the last match would be kept.
        Fragment graph = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments())
            if (f instanceof GraphFragment) graph = f;
        List<Class<?>> graphs = new ArrayList<>();
        // The graph fragment's own children must be exactly the income graph followed by the
        // outcome graph, in that order.
        for (Fragment g : graph.getChildFragmentManager().getFragments()) graphs.add(g.getClass());
        assertEquals(List.of(GraphicIncomeFragment.class, GraphicOutcomeFragment.class), graphs);

        // Going to the last tab and then back to the first checks that the title returns to the
        // app title and does not keep the previous tab's label.
        tab(main, 4);
        assertEquals("Akun", main.getTitle().toString());
        tab(main, 0);
        assertEquals("Keuangan Pribadi", main.getTitle().toString());
    }

    @Test
    public void homeShowsBalancesAndMonthTotalsAndAnotherMonthChangesTotals() throws Exception {
        // the screen's month and the records' must be one: a test starting less than 2 minutes before midnight waits for the new day
        while (LocalTime.now().isAfter(LocalTime.of(23, 58))) LockSupport.parkNanos(1_000_000_000L);
        // The totals below come from inserts made after sign-in, so the home screen must react to
        // data changes rather than only to its first load.
        MainActivity main = main();
        // The records carry the signed-in user's name so that the home queries for that user
        // include them.
        String user = App.USER_DATA.getUsername();
        Calendar now = Calendar.getInstance();
        Calendar before = new GregorianCalendar(2024, Calendar.MAY, 15); // a past month the month picker (2000-2030) reaches
        // The account is inserted and settled before the incomes that point to its id.
        App.app().vmBankAccount.insertBankAccount(new BankAccount().setIdBankAccount("rek_bca_1").setName("BCA")
                .setOwnerName("Budi").setAccountNumber("111").setNumberATM("222").setDesc("").setTimeAdded(1).setUsername(user));
        driver.settle();
        // For the totals, in1 puts 2,000,000 into the account and in2 puts 500,000 in cash, both
        // this month. in3 is 300,000 cash in May 2024, and out1 spends 150,000 cash this month.
        App.app().vmIncome.insertIncome(new Income().setIdIncome("in1").setTitle("Gaji").setDate(date(now)).setOriginIncome("Gaji")
                .setType("Transfer").setAmount(2000000).setDesc("").setInputDate(1).setUsername(user).setIdBankAccount("rek_bca_1"), null);
        App.app().vmIncome.insertIncome(new Income().setIdIncome("in2").setTitle("Bonus").setDate(date(now)).setOriginIncome("Bonus")
                .setType("Tunai").setAmount(500000).setDesc("").setInputDate(2).setUsername(user).setIdBankAccount("tunai"), null);
        App.app().vmIncome.insertIncome(new Income().setIdIncome("in3").setTitle("Jual").setDate(date(before)).setOriginIncome("Jual")
                .setType("Tunai").setAmount(300000).setDesc("").setInputDate(3).setUsername(user).setIdBankAccount("tunai"), null);
        App.app().vmOutcome.insertOutcome(new Outcome().setIdOutcome("out1").setTitle("Makan").setDate(date(now)).setNeed("Makan")
                .setPaymentType("tunai").setAmount(150000).setDesc("").setInputTime(4).setUsername(user).setIdBankAccount("tunai"), null);
        // Settling lets the view models' inserts and the observers fed by them reach the views
        // before anything is read.
        driver.settle();

        // The total balance covers every month: 2,000,000 + 500,000 + 300,000 − 150,000 =
        // 2,650,000.
        assertEquals("Rp. 2.650.000", text(main, "tv_total_balance"));
        // Balances per account, as joined by AppDriver.texts: the wallet holds 500,000 + 300,000 −
        // 150,000 = 650,000, the default account Rp. 0, and the inserted account 2,000,000. The
        // list text is passed as the message so a failure shows it.
        assertTrue(texts(view(main, "rv_balance_bank_accounts")),
                texts(view(main, "rv_balance_bank_accounts")).startsWith("Dompet | Rp. 650.000 | Rekening Utama | Rp. 0 | BCA | Rp. 2.000.000"));
        // Month names for the "in" locale match the header, so the expected label is built and not
        // hard-coded.
        String[] months = new DateFormatSymbols(new Locale("in")).getMonths();
        assertEquals(months[now.get(Calendar.MONTH)] + " " + now.get(Calendar.YEAR), text(main, "btn_header_month_year"));
        // The month totals count only this month: income 2,000,000 + 500,000 = 2,500,000, outcome
        // 150,000, shown with a leading minus.
        assertEquals("Rp. 2.500.000", text(main, "text_total_pemasukan_main"));
        assertEquals("-Rp. 150.000", text(main, "text_total_pengeluaran_main"));

        driver.click(main, "btn_header_month_year");
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.picker_month)).setValue(before.get(Calendar.MONTH) + 1);
        ((NumberPicker) picker.findViewById(R.id.picker_year)).setValue(before.get(Calendar.YEAR));
        // The positive button applies the chosen month and year.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();
        assertEquals(months[before.get(Calendar.MONTH)] + " " + before.get(Calendar.YEAR), text(main, "btn_header_month_year"));
        // Only in3 falls in May 2024, giving 300,000 income. The outcome total keeps its minus
        // sign even at zero.
        assertEquals("Rp. 300.000", text(main, "text_total_pemasukan_main"));
        assertEquals("-Rp. 0", text(main, "text_total_pengeluaran_main"));

        // Sharing starts a chooser whose EXTRA_INTENT is an ACTION_SEND with text ending in the
        // app's store listing.
        driver.click(main, "btn_share_app_home");
        Intent chooser = started(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.lormevel.pribadiku"));
    }

    @Test
    public void aboutShowsVersionLinksAndTheTutorialPages() throws Exception {
        MainActivity main = main();
        tab(main, 3);
        assertEquals("Tentang", main.getTitle().toString());
        assertEquals("Versi 1.2.32", text(main, "tv_version_about"));

        // Each button's started intent is taken off the queue in turn. The upgrade button opens
        // the pro listing as the intent's data.
        driver.click(main, "btn_upgrade_pro");
        assertEquals("https://play.google.com/store/apps/details?id=com.lormevel.pribadikupro", started(main).getDataString());
        driver.click(main, "btn_see_my_apps");
        assertEquals(Intent.ACTION_VIEW, started(main).getAction());

        driver.click(main, "btn_tutorials");
        // follow() launches the activity that the main screen queued, here the tutorial.
        FragmentActivity tutorial = (FragmentActivity) driver.follow(main);
        assertTrue(tutorial instanceof TutorialsActivity);
        driver.settle();
        View root = tutorial.getWindow().getDecorView();
        // The tutorial is a leanback onboarding screen, so its title view is found through the
        // leanback library's id.
        assertEquals("Selamat Datang!", ((TextView) root.findViewById(androidx.leanback.R.id.title)).getText().toString());
        assertEquals("Aplikasi Mobile Android pencatatan Keuangan Pribadi sehari-hari anda.",
                ((TextView) root.findViewById(R.id.tv_content_board_description)).getText().toString());
        ImageView icon = root.findViewById(R.id.iv_content_board_logo);
        // getCreatedFromResId shows which resource the drawable was loaded from, so the page's
        // image can be checked without comparing pixels.
        assertEquals(R.mipmap.icon_free, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Each click on the page indicator advances one page.
        root.findViewById(androidx.leanback.R.id.page_indicator).performClick();
        driver.settle();
        assertEquals("Pemasukan", ((TextView) root.findViewById(androidx.leanback.R.id.title)).getText().toString());
        assertTrue(((TextView) root.findViewById(R.id.tv_content_board_description)).getText().toString()
                .startsWith("Pastikan anda mempunyai pemasukan"));
        assertEquals(R.drawable.ic_income, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Seven more clicks move from the second page to the ninth, where the title and the start
        // button are checked.
        for (int page = 2; page < 9; page++) {
            root.findViewById(androidx.leanback.R.id.page_indicator).performClick();
            driver.settle();
        }
        assertEquals("Backup & Restore", ((TextView) root.findViewById(androidx.leanback.R.id.title)).getText().toString());
        // The start button on that page finishes the tutorial activity.
        root.findViewById(androidx.leanback.R.id.button_start).performClick();
        driver.settle();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void accountShowsTheUserOpensPhotoAndSettingsAndLogsOut() throws Exception {
        MainActivity main = main();
        tab(main, 4);
        // The name comes from the signed-in user's data; the email is the device account that
        // AppDriver signs in with.
        assertEquals(App.USER_DATA.getFullName(), text(main, "tv_full_name_profile"));
        assertEquals("budi.santoso@gmail.com", text(main, "tv_email_profile"));

        driver.click(main, "iv_profile");
        // Tapping the profile picture opens the photo preview with an int extra of 2 and the
        // user's photo URL as the file name.
        Activity photo = driver.follow(main);
        assertTrue(photo instanceof PhotoPreviewActivity);
        assertEquals(2, photo.getIntent().getIntExtra("foto_intent", 0));
        assertEquals(App.USER_DATA.getPhotoUrl(), photo.getIntent().getStringExtra("foto_name"));
        assertTrue(view(photo, "iv_photo_preview") instanceof TouchImageView);
        // The preview view is a TouchImageView and must have loaded a drawable.
        assertNotNull(((ImageView) view(photo, "iv_photo_preview")).getDrawable());

        driver.click(main, "btn_settings");
        // Settings is only checked by the class name of the started component; it is not launched.
        assertEquals(SettingsActivity.class.getName(), started(main).getComponent().getClassName());

        // Logout first asks for confirmation, showing the user's full name in upper case.
        driver.click(main, "btn_logout");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("Keluar? | Apakah anda yakin akan keluar sebagai "
                + App.USER_DATA.getFullName().toUpperCase()));
        // Confirming clears both stored user records, finishes the main screen and starts sign-in
        // again.
        confirm.findViewById(R.id.btn_dialog_confirm_ok).performClick();
        driver.settle();
        assertNull(FileHelper.getUserDataDB());
        assertNull(FileHelper.getUserData());
        assertTrue(main.isFinishing());
        assertTrue(driver.follow(main) instanceof SignInGoogleActivity);
    }

    @Test
    public void backAsksOnceMoreBeforeExit() throws Exception {
        MainActivity main = main();
        // The first back press only shows a toast and leaves the activity running.
        main.onBackPressed();
        assertEquals("Click once again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second press while the toast's window is open finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        driver.settle(); // the 2 s window closes again
    }

    @Test
    public void adsGoThroughAdmobHelperAndNeverShow() throws Exception {
        MainActivity main = main();
        // The banner container holds an AdView as its first child but stays GONE.
        ViewGroup banner = (ViewGroup) view(main, "adView_main");
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, banner.getVisibility());

        // Asking for a full-screen ad starts no activity and does not close the main screen.
        main.admobHelper.initializeAdFullscreen(main.getString(R.string.export_full_ads));
        driver.settle();
        assertNull(shadowOf(main).peekNextStartedActivityForResult());
        assertFalse(main.isFinishing());
    }

    @Test
    public void currencyHelperBothWays() {
        // Formatting takes plain digits or an already formatted value. "Rp. 1.5000" becomes 15000
        // and is regrouped as "Rp. 15.000", so existing dots are ignored and not trusted.
        assertEquals("Rp. 1.500.000", CurrencyHelper.convertToRupiah("1500000"));
        assertEquals("Rp. 1.500.000", CurrencyHelper.convertToRupiah("Rp. 1.500.000"));
        assertEquals("Rp. 15.000", CurrencyHelper.convertToRupiah("Rp. 1.5000"));
        // A negative amount keeps its minus sign in front of "Rp.", zero becomes "Rp. 0", and an
        // empty string stays empty.
        assertEquals("-Rp. 25.000", CurrencyHelper.convertToRupiah("-25000"));
        assertEquals("Rp. 0", CurrencyHelper.convertToRupiah("0"));
        assertEquals("", CurrencyHelper.convertToRupiah(""));

        // Parsing reverses the format. An empty string parses to 0, and the round trip of
        // 9,876,543,210 shows that amounts beyond the int range are kept as long.
        assertEquals(1500000, CurrencyHelper.convertRupiahToNumber("Rp. 1.500.000"));
        assertEquals(-25000, CurrencyHelper.convertRupiahToNumber("-Rp. 25.000"));
        assertEquals(0, CurrencyHelper.convertRupiahToNumber(""));
        assertEquals(9876543210L, CurrencyHelper.convertRupiahToNumber(CurrencyHelper.convertToRupiah("9876543210")));
    }

    @Test
    public void csvWriterWritesHeaderAndRowsQuoted() throws Exception {
        // The exporter needs an activity, and Robolectric's plain Activity is enough for writing a
        // file.
        ExportToExcel export = new ExportToExcel(Robolectric.buildActivity(Activity.class).get());
        ArrayList<String[]> rows = new ArrayList<>();
        // Each field is quoted and inner quotes are doubled, so Gaji "Mei" becomes "Gaji ""Mei""".
        // A null field is written as "", and each row ends with \n.
        rows.add(new String[]{"1", "Gaji \"Mei\"", "2024-05-03", "Rp. 1.500.000"});
        rows.add(new String[]{"2", null, "2024-05-04", "Rp. 0"});
        // The export folder does not exist yet; exportDataBaseIntoCSV creates it and writes name +
        // ".csv" inside.
        File dir = new File(folder.getRoot(), "export");

        assertTrue(export.exportDataBaseIntoCSV(dir, "laporan", new String[]{"No", "Judul", "Tanggal", "Jumlah"}, rows));
        assertEquals("\"No\",\"Judul\",\"Tanggal\",\"Jumlah\"\n"
                        + "\"1\",\"Gaji \"\"Mei\"\"\",\"2024-05-03\",\"Rp. 1.500.000\"\n"
                        + "\"2\",\"\",\"2024-05-04\",\"Rp. 0\"\n",
                new String(Files.readAllBytes(new File(dir, "laporan.csv").toPath()), StandardCharsets.UTF_8));

        // the writer replaces what the file held
        assertTrue(export.csvWriter(new String[]{"No"}, new ArrayList<>(), new File(dir, "laporan.csv")));
        // Writing an empty row list to the same file leaves only the header, so the file's earlier
        // content is replaced, not appended to.
        assertEquals("\"No\"\n", new String(Files.readAllBytes(new File(dir, "laporan.csv").toPath()), StandardCharsets.UTF_8));

        // a folder that can't be made: false; a file that can't be created: "create new file"
        File blocker = folder.newFile("blocker");
        // blocker is a regular file, so a folder beneath it cannot be made and the export returns
        // false instead of throwing.
        assertFalse(export.exportDataBaseIntoCSV(new File(blocker, "sub"), "x", new String[]{"No"}, rows));
        try {
            // The parent folder "missing" does not exist and csvWriter does not create it, so the
            // file cannot be created and an IOException is thrown.
            export.csvWriter(new String[]{"No"}, rows, new File(new File(folder.getRoot(), "missing"), "x.csv"));
            // This line is reached only if csvWriter returned normally, and it turns that into a
            // test failure.
            throw new AssertionError("no exception");
        } catch (java.io.IOException e) {
            assertEquals("create new file", e.getMessage());
        }
    }
}

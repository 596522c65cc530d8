/*
 * Robolectric tests that start the app from its first screen, sign in, and then record money the
 * way a user does: filling the income, outcome and mutation forms, adding and deleting custom
 * categories, attaching photos from a simulated camera and gallery, and opening, editing and
 * deleting records from the details screen. Every hand action (tap, type, select, menu, answer)
 * settles afterwards. next() and await() settle repeatedly, because the view models save in the
 * background. Results are checked on screen through AppDriver.texts and in the local database
 * through rows(), which runs SQL on the app's own helper. The last group of tests checks the rules
 * that refuse a save: balances too low, a transfer to the same account, and empty fields.
 */
package com.lormevel.pribadiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.model.BankAccount;
import com.lormevel.pribadiku.model.HistoryData;
import com.lormevel.pribadiku.model.Income;
import com.lormevel.pribadiku.ui.activity.DetailsActivity;
import com.lormevel.pribadiku.ui.activity.IncomeActivity;
import com.lormevel.pribadiku.ui.activity.MainActivity;
import com.lormevel.pribadiku.ui.activity.OutcomeActivity;
import com.lormevel.pribadiku.ui.activity.PhotoPreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;

/**
 * Home's forms that record money (income, outcome, mutation), own categories, photos on a record and the details
 * screen with edit and delete, driven as a user does from the app's start; then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class RecordMoneyTest {
    /**
     * A new instance per test means a new driver and a freshly computed today for each test.
     */
    private final AppDriver driver = new AppDriver();
    /**
     * today is fixed when the instance is built, before sign-in, so every expected date matches
     * the date the forms stamp on a record.
     */
    private final String today = today();

    /** Today, as the forms date a record; a test starting less than 2 minutes before midnight waits for the new day. */
    private static String today() {
        while (LocalTime.now().isAfter(LocalTime.of(23, 58))) LockSupport.parkNanos(1_000_000_000L);
        // The yyyy-MM-dd pattern matches the stored date columns, for example "2024-05-01".
        return DateTimeHelper.getDateNowCustomString("yyyy-MM-dd");
    }

    // ---- the user's hands --------------------------------------------------------------------------------------

    /**
     * The activity the screen starts next, waiting till it does (background work can outlast one settle() on a busy
     * machine); the account chooser is answered on the way, and a queued permission request (settle() answers it
     * already) is dropped, or AppDriver.follow would take it for the chooser.
     */
    private Activity next(Activity from) throws Exception {
        // Up to 40 rounds. Each round first drops a queued permission request, then asks follow()
        // for the real next screen.
        for (int i = 0; i < 40; i++) {
            ShadowActivity.IntentForResult queued = shadowOf(from).peekNextStartedActivityForResult();
            if (queued != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(queued.intent.getAction()))
                shadowOf(from).getNextStartedActivityForResult();
            // follow() gives null when nothing has started yet; settling then lets background work
            // start it for the next round.
            Activity next = driver.follow(from);
            if (next != null) return next;
            driver.settle();
        }
        throw new AssertionError("no screen started from " + from);
    }

    /** Settles till the condition holds: the view models' background work can outlast one settle() on a busy machine. */
    private void await(Callable<Boolean> condition) throws Exception {
        // Up to 40 settles. The final check calls the condition once more, so a condition that
        // never held fails with "waited in vain".
        for (int i = 0; i < 40 && !condition.call(); i++) driver.settle();
        assertTrue("waited in vain", condition.call());
    }

    /** driver.signIn(), waiting for each screen the app starts (see next()). */
    private Activity signIn() throws Exception {
        // The device account has to exist before the app starts, so the account chooser has one to
        // answer with.
        driver.addDeviceAccount(driver.deviceAccount);
        Activity signInScreen = next(driver.start());
        driver.click(signInScreen, "btn_sign_in_google");
        Activity screen = next(signInScreen);
        while (!(screen instanceof MainActivity)) screen = next(screen);
        return screen;
    }

    private static int id(String name) {
        // Looks up a view id by its resource name in the app's package; the result is 0 when the
        // name does not exist.
        return App.app().getResources().getIdentifier(name, "id", App.app().getPackageName());
    }

    private static Dialog dialog() {
        // The latest dialog counts only while it is showing, so a dismissed dialog never captures
        // later lookups.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** The view on the showing dialog, else on the screen. */
    private static View find(Activity a, String name) {
        // The showing dialog is searched first. If the view is not there, findViewById gives null
        // and the lookup falls back to the activity.
        View v = dialog() != null ? dialog().findViewById(id(name)) : null;
        return v != null ? v : AppDriver.view(a, name);
    }

    private void tap(Activity a, String name) {
        // Every hand action settles right after it, so its effects are visible to the next line.
        find(a, name).performClick();
        driver.settle();
    }

    private Activity open(Activity from, String button) throws Exception {
        tap(from, button);
        return next(from);
    }

    private void type(Activity a, String name, String text) {
        ((TextView) find(a, name)).setText(text);
        driver.settle();
    }

    private void select(Activity a, String spinner, int position) {
        ((Spinner) AppDriver.view(a, spinner)).setSelection(position);
        driver.settle();
    }

    private void menu(Activity a, String item) {
        // The menu item is clicked by its id name through the activity's shadow, as if picked from
        // the action bar.
        shadowOf(a).clickMenuItem(id(item));
        driver.settle();
    }

    private void answer(int button) {
        ((AlertDialog) dialog()).getButton(button).performClick();
        driver.settle();
    }

    private void chooseItem(int which) {
        // Clicks a row of a list dialog, such as the camera or gallery choice.
        shadowOf((AlertDialog) dialog()).clickOnItem(which);
        driver.settle();
    }

    private static String screen(Activity a) {
        // AppDriver.texts joins all visible texts with " | ", and the assertions match on pieces
        // of that string.
        return AppDriver.texts(a.getWindow().getDecorView());
    }

    private static String dialogTexts() {
        // Gives an empty string when no dialog is showing, so a contains or startsWith check fails
        // with a readable message instead of throwing.
        return dialog() == null ? "" : AppDriver.texts(dialog().getWindow().getDecorView());
    }

    private static boolean shown(Activity a, String name) {
        // Only VISIBLE counts; GONE and INVISIBLE both read as not shown.
        return AppDriver.view(a, name).getVisibility() == View.VISIBLE;
    }

    /** Adds own categories with the form's "+" (CustomDialogHelper) and closes the dialog. */
    private void addCategories(Activity form, String plus, String... names) throws Exception {
        tap(form, plus);
        for (String name : names) {
            type(form, "et_name_source_need_dialog", name);
            tap(form, "btn_add_source_need_dialog");
            // A new name is waited for as ". | name |", the shape of a numbered row in the
            // dialog's list.
            await(() -> dialogTexts().contains(". | " + name + " |"));
        }
        tap(form, "btn_close_source_need_dialog");
    }

    /** Every activity started since last asked, in order (Robolectric keeps one list for all screens). */
    private static List<Intent> started(Activity a) {
        List<Intent> out = new ArrayList<>();
        // Drains the started-activity queue. Because Robolectric keeps one queue for all screens,
        // intents started from other activities are drained too.
        for (ShadowActivity.IntentForResult i; (i = shadowOf(a).getNextStartedActivityForResult()) != null; ) out.add(i.intent);
        return out;
    }

    private static List<String> rows(String sql, String... params) throws Exception {
        // Parameters are bound as strings, from position 1 upward.
        PreparedStatement st = App.app().dbLocalHelper.executeQueryData(sql);
        for (int i = 0; i < params.length; i++) st.setString(i + 1, params[i]);
        ResultSet rs = st.executeQuery();
        List<String> out = new ArrayList<>();
        while (rs.next()) {
            StringBuilder row = new StringBuilder();
            // A row's columns are joined with "|", so a wallet row reads like
            // "saldo|pemasukan|rekening_utama|1500000|<date>". A SQL null appears as the text
            // "null".
            for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) row.append(c > 1 ? "|" : "").append(rs.getString(c));
            out.add(row.toString());
        }
        return out;
    }

    // ---- the device: camera and gallery ------------------------------------------------------------------------

    private static byte[] jpeg(int width, int height) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // A blank RGB picture encoded as JPEG; only its width and height matter, because the
        // thumbnail checks compare widths.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", bytes);
        return bytes.toByteArray();
    }

    /** The camera app: writes a 400x300 photo where the intent's EXTRA_OUTPUT (a FileProvider Uri) points, answers OK. */
    private File answerCamera(Activity a) throws Exception {
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, intent.getAction());
        Uri out = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lormevel.pribadiku.dausprovider", out.getAuthority());
        // FileProvider root "app_external_files" is the app's external files folder (res/xml/provider_paths.xml).
        assertEquals("app_external_files", out.getPathSegments().get(0));
        // Removing the provider root from the Uri's path gives the file's path inside the external
        // files folder, where the fake camera writes.
        File file = new File(App.app().getExternalFilesDir(null), out.getPath().substring("/app_external_files/".length()));
        // The photo is written before the OK result, because the form reads the file when it
        // handles that result.
        Files.write(file.toPath(), jpeg(400, 300));
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
        driver.settle();
        return file;
    }

    /** The gallery: the user picks a 200x100 picture, handed back as a content Uri. */
    private void answerGallery(Activity a) throws Exception {
        Intent intent = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, intent.getAction());
        assertEquals("image/*", intent.getType());
        Uri picked = Uri.parse("content://media/external/images/media/42");
        // Registering the stream lets the content resolver open the picked Uri the way a real
        // gallery provider would.
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(200, 100)));
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, new Intent().setData(picked));
        driver.settle();
    }

    private static int thumbnailWidth(Activity form, String button) {
        // Reads the width of the bitmap behind an image view: 400 after a camera shot and 200
        // after a gallery pick.
        return ((BitmapDrawable) ((ImageView) AppDriver.view(form, button)).getDrawable()).getBitmap().getWidth();
    }

    // ---- setup through the app's view models (as the forms save) ----------------------------------------------

    private Income income(long amount, String account, File photo) throws Exception {
        String user = App.USER_DATA.getUsername();
        long t = System.currentTimeMillis();
        // The payment type is "tunai" only for the cash account id and "transfer" for any other.
        // The date is fixed at 1 May 2024, outside the current month.
        Income income = new Income().setTitle("Gaji Mei").setAmount(amount).setInputDate(t).setDate("2024-05-01")
                .setOriginIncome("Kantor").setType(account.equals("tunai") ? "tunai" : "transfer").setDesc("Bulanan")
                .setUsername(user).setIdBankAccount(account);
        // The id is built from the current time and the user, the way the form builds it.
        income.setIdIncome(Income.buildIdIncome(String.valueOf(t), user));
        App.app().vmIncome.insertIncome(income, photo);
        // An income counts as saved once its wallet row exists with the income's id, as the saving
        // path writes both.
        await(() -> rows("select id from tbl_dompet where id_dompet = ?", income.getIdIncome()).size() == 1);
        return income;
    }

    private String bankAccount(String name) throws Exception {
        // The id is derived from the lower-cased name and the current time, and is used for both
        // the account id and the data id.
        String idAccount = BankAccount.createNewBankID(name.toLowerCase(), System.currentTimeMillis());
        App.app().vmBankAccount.insertBankAccount(new BankAccount().setIdBankAccount(idAccount).setIdData(idAccount)
                .setName(name).setAccountNumber("1122334455").setOwnerName("Budi").setNumberATM("").setDesc("")
                .setTimeAdded(System.currentTimeMillis()).setUsername(App.USER_DATA.getUsername()));
        await(() -> rows("select id from tbl_rekening where id_rekening = ?", idAccount).size() == 1);
        return idAccount;
    }

    // ---- jobs ---------------------------------------------------------------------------------------------------

    @Test
    public void incomeIsSavedWithItsWalletTwinShownInDetailsAndOnHome() throws Exception {
        Activity main = signIn();
        // An income needs a source category before saving, so one is added first through the
        // form's "+" button.
        Activity form = open(main, "btn_income_home");
        addCategories(form, "btn_add_category_income", "Gaji");
        type(form, "et_title_income", "Gaji Desember");
        type(form, "et_amount_income", "1500000");
        // The typed 1500000 is reformatted in the field as Rp. 1.500.000.
        assertEquals("Rp. 1.500.000", ((TextView) AppDriver.view(form, "et_amount_income")).getText().toString());
        assertFalse(shown(form, "ll_bank_accounts_view"));
        // Payment type position 1 is transfer. It reveals the account list, which starts on the
        // default main account.
        select(form, "et_type_income", 1);
        assertTrue(shown(form, "ll_bank_accounts_view"));
        assertEquals("Rekening Utama", ((BankAccount) ((Spinner) AppDriver.view(form, "spinner_bank_accounts")).getSelectedItem()).getName());

        // Saving asks for confirmation with the amount. Confirming saves, opens the details screen
        // and finishes the form.
        menu(form, "action_input_save");
        assertTrue(dialogTexts(), dialogTexts().contains("menambahkan pemasukan sebesar Rp. 1.500.000?"));
        tap(form, "btn_dialog_confirm_ok");
        Activity details = next(form);
        assertTrue(details instanceof DetailsActivity && form.isFinishing());

        // The source is stored lower-cased ("gaji"), the type as "transfer" and the account by its
        // id "rekening_utama". The wallet row with the same id records status "saldo" with origin
        // "pemasukan".
        assertEquals(Collections.singletonList("Gaji Desember|" + today + "|gaji|transfer|1500000|rekening_utama"), rows(
                "select judul_pemasukan, tanggal_pemasukan, asal_pemasukan, jenis_pemasukan, jumlah_pemasukan, id_rekening from tbl_pemasukan"));
        assertEquals(Collections.singletonList("saldo|pemasukan|rekening_utama|1500000|" + today), rows(
                "select d.status, d.asal_dompet, d.tujuan_dompet, d.jumlah_dompet, d.tanggal_dompet from tbl_dompet d join tbl_pemasukan p on p.id_pemasukan = d.id_dompet"));
        String shownDetails = screen(details);
        for (String text : new String[]{"Pemasukan", "Gaji Desember", "Asal Pemasukan | Gaji", "Rp. 1.500.000", "Transfer Rekening Utama"})
            assertTrue(shownDetails, shownDetails.contains(text));

        details.finish();
        // Back on home, the whole 1,500,000 sits in the main account, the wallet shows Rp. 0, and
        // the month's income total is 1,500,000.
        driver.settle();
        String home = screen(main);
        for (String text : new String[]{"Total Saldo | Rp. 1.500.000", "Dompet | Rp. 0", "Rekening Utama | Rp. 1.500.000", "Pemasukan | Rp. 1.500.000"})
            assertTrue(home, home.contains(text));
    }

    @Test
    public void outcomeIsSavedThenTheReviewFallbackRunsAndDetailsOpen() throws Exception {
        Activity main = signIn();
        // A 200,000 cash income makes the 50,000 cash outcome affordable.
        income(200000, "tunai", null);
        Activity form = open(main, "btn_outcome_home");
        addCategories(form, "btn_add_need_outcome", "Makan");
        type(form, "et_title_outcome", "Makan siang");
        type(form, "et_amount_outcome", "50000");
        menu(form, "action_input_save");
        tap(form, "btn_dialog_confirm_ok");
        // The success dialog names the amount and the need; its OK button leads on to the details
        // screen.
        await(() -> dialogTexts().contains("Berhasil menambahkan pengeluaran sebesar Rp. 50.000 untuk Makan"));
        tap(form, "btn_dialog_info_ok");

        assertEquals(Collections.singletonList("Makan siang|" + today + "|makan|tunai|50000|tunai"), rows(
                "select judul_pengeluaran, tanggal_pengeluaran, keperluan, jenis_pembayaran, jumlah_pengeluaran, id_rekening from tbl_pengeluaran"));
        // No store answers the review request here, so ReviewAPI's fallback opens the store listing and marks it done
        // (it may come before or after the details screen).
        Intent store = null, toDetails = null;
        // Up to 20 rounds, settling after each, collect intents from the shared queue. An
        // ACTION_VIEW intent is the store listing, and one with a component is the details screen.
        for (int round = 0; round < 20 && (store == null || toDetails == null); round++, driver.settle())
            for (Intent i : started(form)) {
                if (Intent.ACTION_VIEW.equals(i.getAction())) store = i;
                else if (i.getComponent() != null) toDetails = i;
            }
        assertEquals(Uri.parse("market://details?id=com.lormevel.pribadiku"), store.getData());
        // The give_feedback preference on the form being true shows that the review step was
        // recorded as done.
        assertTrue(form.getPreferences(Context.MODE_PRIVATE).getBoolean("give_feedback", false));
        // The details screen is launched from the captured intent, because draining the queue
        // means follow() could no longer find it.
        Activity details = driver.launch(DetailsActivity.class, toDetails);
        assertTrue(screen(details), screen(details).contains("Keperluan Pengeluaran | Makan | Jumlah | Rp. 50.000 | Jenis Pembayaran | Tunai Dompet"));
        assertTrue(form.isFinishing());

        details.finish();
        driver.settle();
        // Home shows the wallet at 200,000 − 50,000 = 150,000 and the month's outcome as −50,000.
        assertTrue(screen(main), screen(main).contains("Dompet | Rp. 150.000"));
        assertTrue(screen(main), screen(main).contains("Pengeluaran | -Rp. 50.000"));
    }

    /** Saves the mutation form as filled (save, confirm, OK on the note), checks the note and the details it opens. */
    private void saveMutation(Activity form, String amount, String note, String detailsTitle) throws Exception {
        // The form stays open across saves, so the same form saves several mutations in turn.
        type(form, "et_total_amount_mutation", amount);
        tap(form, "btn_tambahkan_dompet");
        tap(form, "btn_dialog_confirm_ok");
        await(() -> dialogTexts().startsWith("Berhasil"));
        assertEquals("Berhasil | " + note + " | OK |", dialogTexts());
        tap(form, "btn_dialog_info_ok");
        Activity details = next(form);
        // The details title names the direction of the mutation as "source -> destination".
        assertTrue(screen(details), screen(details).contains("Judul Mutasi | " + detailsTitle));
        details.finish();
        driver.settle();
    }

    @Test
    public void mutationsWithdrawDepositAndTransfer() throws Exception {
        // Start with 1,000,000 in the main account and an added, empty account.
        Activity main = signIn();
        income(1000000, "rekening_utama", null);
        String bca = bankAccount("BCA");
        Activity form = open(main, "btn_mutation_home");

        // The default category, withdrawal, takes 300,000 from the main account into the wallet.
        saveMutation(form, "300000", "Tarik Tunai Rekening Utama Sebesar Rp. 300.000", "Rekening Utama -> Dompet");
        select(form, "spinner_category_mutation", 1);
        // Category 1 is deposit, and account position 1 is the added account. The field showing
        // 300,000 reflects the wallet balance after the withdrawal.
        select(form, "spinner_account_mutation", 1);
        assertEquals("Rp. 300.000", ((TextView) AppDriver.view(form, "tv_total_destination_mutation")).getText().toString());
        saveMutation(form, "100000", "Setor Tunai BCA Sebesar Rp. 100.000", "Dompet -> BCA");
        // Category 2 is transfer, from the main account at position 0 to the added account at
        // position 1.
        select(form, "spinner_category_mutation", 2);
        select(form, "spinner_account_mutation", 0);
        select(form, "spinner_destination_account", 1);
        assertTrue(shown(form, "view_destination_account"));
        saveMutation(form, "250000", "Transfer dari Rekening Utama ke BCA Sebesar Rp. 250.000", "Rekening Utama -> BCA");

        // Income twins are excluded by their origin, and id order is insertion order. The
        // withdrawal is stored with status "tunai"; the deposit and the transfer are stored as
        // "saldo".
        assertEquals(Arrays.asList("tunai|rekening_utama|tunai|300000|" + today, "saldo|tunai|" + bca + "|100000|" + today,
                        "saldo|rekening_utama|" + bca + "|250000|" + today),
                rows("select status, asal_dompet, tujuan_dompet, jumlah_dompet, tanggal_dompet from tbl_dompet where asal_dompet != 'pemasukan' order by id"));
        form.finish();
        driver.settle();
        // Final balances: wallet 300,000 − 100,000 = 200,000; main account 1,000,000 − 300,000 −
        // 250,000 = 450,000; added account 100,000 + 250,000 = 350,000.
        assertTrue(screen(main), screen(main).contains("Dompet | Rp. 200.000 | Rekening Utama | Rp. 450.000 | BCA | Rp. 350.000"));
    }

    @Test
    public void ownCategoriesAreAddedListedInTheSpinnerAndDeleted() throws Exception {
        Activity form = open(signIn(), "btn_outcome_home");
        tap(form, "btn_add_need_outcome");
        // The dialog starts with an empty list.
        assertTrue(dialogTexts(), dialogTexts().contains("Keperluan Pengeluaran | Tambah | Belum ada data"));
        Dialog categories = dialog();
        for (String name : new String[]{"Transport", "Makan"}) {
            type(form, "et_name_source_need_dialog", name);
            tap(form, "btn_add_source_need_dialog");
            await(() -> dialogTexts().contains(". | " + name + " |"));
        }
        // The list is sorted by name, so Makan comes before Transport whatever the order they were
        // added in, and the spinner holds the same two.
        assertTrue(dialogTexts(), dialogTexts().contains("1. | Makan | 2. | Transport"));
        Spinner needs = (Spinner) AppDriver.view(form, "spinner_need_outcome");
        assertEquals(2, needs.getCount());
        assertEquals(Arrays.asList("keperluan_pengeluaran|Makan", "keperluan_pengeluaran|Transport"),
                rows("select category, name from tbl_custom_category order by name"));

        RecyclerView list = categories.findViewById(id("rv_source_need_dialog"));
        // Row 1 of the sorted list is Transport, so its delete button asks about TRANSPORT.
        list.getChildAt(1).findViewById(id("btn_delete_asal_pemasukan_item")).performClick();
        driver.settle();
        assertTrue(dialogTexts(), dialogTexts().contains("Apakah anda yakin akan menghapus TRANSPORT?"));
        answer(DialogInterface.BUTTON_POSITIVE);
        // After the confirmation, the spinner shrinks to 1, the table keeps only Makan, and the
        // still-open dialog lists only Makan.
        await(() -> needs.getCount() == 1);
        assertEquals(Collections.singletonList("Makan"), rows("select name from tbl_custom_category"));
        assertTrue(AppDriver.texts(categories.getWindow().getDecorView()).contains("1. | Makan | Tutup"));
        assertEquals(1, needs.getCount());
    }

    @Test
    public void photoIsTakenPreviewedReplacedDeletedAndStoredWithTheRecord() throws Exception {
        Activity form = open(signIn(), "btn_income_home");
        addCategories(form, "btn_add_category_income", "Gaji");
        type(form, "et_amount_income", "750000");

        // The add-photo button opens a list dialog: item 0 is the camera and item 1 the gallery.
        tap(form, "btn_add_photo_income");
        assertTrue(dialogTexts(), dialogTexts().contains("Dari Kamera | Dari Galeri | Batal"));
        chooseItem(0);
        File taken = answerCamera(form);
        // Once a photo is set, the add button hides and the photo's button row appears, with the
        // thumbnail showing the 400-wide shot.
        assertFalse(shown(form, "btn_add_photo_income"));
        assertTrue(shown(form, "v_buttons_for_photo_income"));
        assertEquals(400, thumbnailWidth(form, "btn_camera_income"));

        // Tapping the thumbnail previews the photo by its file path.
        Activity preview = open(form, "btn_camera_income");
        assertTrue(preview instanceof PhotoPreviewActivity);
        assertEquals(taken.getPath(), preview.getIntent().getStringExtra("foto_name"));
        assertEquals(400, thumbnailWidth(preview, "iv_photo_preview"));
        preview.finish();

        // Choosing the gallery in the update dialog replaces the photo, and the thumbnail becomes
        // 200 wide.
        tap(form, "btn_update_photo_income"); // replace it with one from the gallery
        chooseItem(1);
        answerGallery(form);
        assertEquals(200, thumbnailWidth(form, "btn_camera_income"));

        // Deleting asks for confirmation, then shows a toast and brings the add button back.
        tap(form, "btn_delete_photo_income");
        tap(form, "btn_dialog_confirm_ok");
        assertEquals("Foto berhasil dihapus", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(form, "btn_add_photo_income"));
        assertFalse(shown(form, "v_buttons_for_photo_income"));

        // With no photo set, tapping the thumbnail view opens the chooser again, and a new camera
        // shot becomes the photo that is saved.
        tap(form, "btn_camera_income");
        chooseItem(0);
        File kept = answerCamera(form);
        menu(form, "action_input_save");
        tap(form, "btn_dialog_confirm_ok");
        Activity details = next(form);
        // The image row is linked to the income by its id, with category "pemasukan", the file
        // name and the full path.
        assertEquals(Collections.singletonList("pemasukan|" + kept.getName() + "|" + kept.getPath()), rows(
                "select i.category, i.filename, i.full_path from tbl_image i join tbl_pemasukan p on p.id_pemasukan = i.id_data"));
        assertTrue(shown(details, "btn_preview_details"));
        Activity photo = open(details, "btn_preview_details");
        assertEquals(kept.getPath(), photo.getIntent().getStringExtra("foto_name"));
    }

    @Test
    public void detailsFromHistoryEditAndDelete() throws Exception {
        Activity main = signIn();
        // The photo file is written under the external files folder so that deleting the record
        // can be seen to remove it.
        File photo = new File(App.app().getExternalFilesDir(null), "gaji.jpg");
        Files.write(photo.toPath(), jpeg(400, 300));
        Income saved = income(5000000, "tunai", photo);
        App.app().vmSourceNeed.insertSourceNeed(HistoryData.CATEGORY_INCOME, "Kantor"); // the user's source of it
        ((ViewPager) AppDriver.view(main, "pager")).setCurrentItem(1);
        driver.settle();
        RecyclerView sections = (RecyclerView) AppDriver.view(main, "rv_list_history");
        ((RecyclerView) sections.getChildAt(0).findViewById(id("item_recycler_view"))).getChildAt(0).performClick();
        driver.settle();
        Activity details = next(main);
        String shownDetails = screen(details);
        for (String text : new String[]{"Judul Pemasukan | Gaji Mei", "01 Mei 2024", "Asal Pemasukan | Kantor",
                "Jumlah | Rp. 5.000.000", "Jenis Pembayaran | Tunai Dompet"})
            assertTrue(shownDetails, shownDetails.contains(text));
        assertEquals("Bulanan", ((TextView) AppDriver.view(details, "tv_desc_details")).getText().toString()); // below the fold
        assertTrue(shown(details, "btn_preview_details"));

        menu(details, "action_edit_rincian");
        Activity edit = next(details);
        assertTrue(edit instanceof IncomeActivity);
        // The edit form receives category 1 and the income's id as extras, and is prefilled with
        // the saved amount.
        assertEquals(1, edit.getIntent().getIntExtra("category", 0));
        assertEquals(saved.getIdIncome(), edit.getIntent().getStringExtra("id"));
        assertEquals("Ubah Pemasukan", edit.getTitle().toString());
        assertEquals("Rp. 5.000.000", ((TextView) AppDriver.view(edit, "et_amount_income")).getText().toString());
        type(edit, "et_title_income", "Gaji Mei revisi");
        type(edit, "et_amount_income", "5250000");
        menu(edit, "action_input_save");
        tap(edit, "btn_dialog_confirm_ok");
        // The update reports success; the positive button closes the edit form.
        await(() -> dialogTexts().contains("Berhasil Diubah"));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        // Both the income and its wallet twin carry the new amount of 5,250,000.
        assertEquals(Collections.singletonList("Gaji Mei revisi|5250000|5250000"), rows("select p.judul_pemasukan, p.jumlah_pemasukan, "
                + "d.jumlah_dompet from tbl_pemasukan p join tbl_dompet d on d.id_dompet = p.id_pemasukan where p.id_pemasukan = ?", saved.getIdIncome()));
        // The details screen refreshes in place, and its title appears with each word capitalised.
        assertTrue(screen(details), screen(details).contains("Gaji Mei Revisi | Tanggal Pemasukan | 01 Mei 2024 | Asal Pemasukan | Kantor | Jumlah | Rp. 5.250.000"));

        // Deleting asks for confirmation, then removes the income, its wallet row, its image row
        // and the photo file, and finishes the details screen.
        menu(details, "action_delete_rincian");
        assertTrue(dialogTexts(), dialogTexts().contains("Apakah Anda yakin akan menghapus rincian ini?"));
        answer(DialogInterface.BUTTON_POSITIVE);
        await(details::isFinishing);
        assertEquals("Data Pemasukan Berhasil Terhapus!", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), rows("select id_pemasukan from tbl_pemasukan union all select id_dompet from tbl_dompet"
                + " union all select id_data from tbl_image"));
        assertFalse(photo.exists());
    }

    // ---- rules --------------------------------------------------------------------------------------------------

    @Test
    public void outcomeAboveTheCashOrAccountBalanceIsRefused() throws Exception {
        Activity main = signIn();
        // The wallet holds exactly 100,000, so 100,001 is one over the limit.
        income(100000, "tunai", null);
        Activity form = open(main, "btn_outcome_home");
        addCategories(form, "btn_add_need_outcome", "Makan");

        type(form, "et_amount_outcome", "100001");
        menu(form, "action_input_save");
        assertEquals("Perhatian! | Pastikan Dompet anda mencukupi | OK |", dialogTexts());
        tap(form, "btn_dialog_info_ok");
        // A transfer of 1,000 from an empty main account is refused with the account message
        // instead of the wallet one.
        select(form, "spinner_payment_type_outcome", 1); // transfer from Rekening Utama, which holds nothing
        type(form, "et_amount_outcome", "1000");
        menu(form, "action_input_save");
        assertEquals("Perhatian! | Pastikan Saldo Rekening anda mencukupi | OK |", dialogTexts());
        tap(form, "btn_dialog_info_ok");
        // Neither refusal stored anything.
        assertEquals(Collections.emptyList(), rows("select * from tbl_pengeluaran"));

        select(form, "spinner_payment_type_outcome", 0); // exactly the cash there is
        // Exactly the balance is allowed, so the check refuses only amounts above it.
        type(form, "et_amount_outcome", "100000");
        menu(form, "action_input_save");
        assertTrue(dialogTexts(), dialogTexts().startsWith("Tambah Pengeluaran"));
        tap(form, "btn_dialog_confirm_ok");
        await(() -> dialogTexts().startsWith("Berhasil"));
        tap(form, "btn_dialog_info_ok");

        // its edit: the cash is empty now, but the outcome's own amount counts back into it
        Activity edit = driver.launch(OutcomeActivity.class, new Intent(main, OutcomeActivity.class)
                .putExtra("category", HistoryData.CATEGORY_OUTCOME).putExtra("id", rows("select id_pengeluaran from tbl_pengeluaran").get(0)));
        // Saving the edit reaches the update confirmation even though the wallet is now at 0.
        menu(edit, "action_input_save");
        assertTrue(dialogTexts(), dialogTexts().startsWith("Update Pengeluaran"));
    }

    @Test
    public void mutationFromASourceWithoutEnoughBalanceIsRefused() throws Exception {
        Activity main = signIn();
        // The wallet holds 50,000 and the main account 80,000.
        income(50000, "tunai", null);
        income(80000, "rekening_utama", null);
        bankAccount("BCA");
        Activity form = open(main, "btn_mutation_home");
        // Each case asks for one more than its source holds: withdrawal 80,001 from the main
        // account, deposit 50,001 from the wallet, and transfer 80,001 from the main account.
        String[][] cases = { // category, amount, refusal
                {"0", "80001", "Gagal Ambil Saldo | Pastikan anda mempunyai sisa Saldo Rekening yang cukup | OK |"},
                {"1", "50001", "Gagal Simpan Saldo | Pastikan dompet anda melebihi jumlah yang akan anda simpan | OK |"},
                {"2", "80001", "Gagal Transfer | Pastikan anda mempunyai sisa Saldo Rekening yang cukup | OK |"}};
        for (String[] c : cases) {
            select(form, "spinner_category_mutation", Integer.parseInt(c[0]));
            // A transfer also needs a different destination, account position 1.
            if (c[0].equals("2")) select(form, "spinner_destination_account", 1);
            type(form, "et_total_amount_mutation", c[1]);
            tap(form, "btn_tambahkan_dompet");
            assertEquals(c[2], dialogTexts());
            tap(form, "btn_dialog_info_ok");
        }
        // None of the refused mutations stored a row.
        assertEquals(Collections.emptyList(), rows("select * from tbl_dompet where asal_dompet != 'pemasukan'"));
        // The category is still transfer, and moving the whole 80,000 balance reaches the
        // confirmation.
        type(form, "et_total_amount_mutation", "80000"); // the whole balance may go
        tap(form, "btn_tambahkan_dompet");
        assertTrue(dialogTexts(), dialogTexts().contains("Transfer Dari REKENING UTAMA ke BCA sebesar Rp. 80.000?"));
    }

    @Test
    public void transferToTheSameAccountIsRefused() throws Exception {
        Activity main = signIn();
        income(500000, "rekening_utama", null);
        bankAccount("BCA");
        Activity form = open(main, "btn_mutation_home");
        select(form, "spinner_category_mutation", 2);
        // The destination starts at position 0, the same account as the source.
        assertEquals(0, ((Spinner) AppDriver.view(form, "spinner_destination_account")).getSelectedItemPosition());
        type(form, "et_total_amount_mutation", "10000");
        tap(form, "btn_tambahkan_dompet");
        // The same-account refusal stores nothing.
        assertEquals("Gagal Transfer | Tidak dapat transfer dengan rekening yang sama | OK |", dialogTexts());
        tap(form, "btn_dialog_info_ok");
        assertEquals(Collections.emptyList(), rows("select * from tbl_dompet where asal_dompet != 'pemasukan'"));
    }

    @Test
    public void emptyFieldsAreRefused() throws Exception {
        Activity main = signIn();
        Activity income = open(main, "btn_income_home");
        // The checks come in order: amount, then date, then source. Each refusal is a toast, and
        // the next save reaches the next check.
        menu(income, "action_input_save");
        assertEquals("Jumlah Pemasukan tidak boleh kosong", ShadowToast.getTextOfLatestToast());
        type(income, "et_amount_income", "25000");
        type(income, "tv_date_income", "");
        menu(income, "action_input_save");
        assertEquals("Tanggal tidak boleh kosong", ShadowToast.getTextOfLatestToast());
        type(income, "tv_date_income", today);
        // With no source yet, the form also opens the source dialog with its empty list.
        menu(income, "action_input_save"); // no source yet: the form asks for one
        assertEquals("Tambahkan Asal Pemasukan", ShadowToast.getTextOfLatestToast());
        assertTrue(dialogTexts(), dialogTexts().startsWith("Asal Pemasukan | Tambah | Belum ada data"));
        // An empty name is refused with an error on the field, and no category is stored.
        tap(income, "btn_add_source_need_dialog"); // an empty name is refused on the field
        assertEquals("Nama tidak boleh kosong", ((TextView) find(income, "et_name_source_need_dialog")).getError().toString());
        assertEquals(Collections.emptyList(), rows("select * from tbl_custom_category"));
        type(income, "et_name_source_need_dialog", "Hadiah");
        tap(income, "btn_add_source_need_dialog");
        await(() -> dialogTexts().contains("1. | Hadiah |"));
        tap(income, "btn_close_source_need_dialog");
        // A blank title is saved under the chosen source's name, so the stored title is "Hadiah".
        menu(income, "action_input_save"); // an empty title is saved under the source's name
        tap(income, "btn_dialog_confirm_ok");
        next(income).finish();
        assertEquals(Collections.singletonList("Hadiah|25000"), rows("select judul_pemasukan, jumlah_pemasukan from tbl_pemasukan"));

        Activity outcome = open(main, "btn_outcome_home");
        // An empty outcome amount puts the error on the field itself and opens no dialog.
        menu(outcome, "action_input_save");
        assertEquals("tidak boleh kosong", ((TextView) AppDriver.view(outcome, "et_amount_outcome")).getError().toString());
        assertEquals(null, dialog());
        outcome.finish();

        Activity mutation = open(main, "btn_mutation_home");
        // Saving a mutation with no amount is refused with the withdrawal message for a main
        // account holding Rp. 0, and nothing is stored in either table.
        tap(mutation, "btn_tambahkan_dompet");
        assertEquals("Gagal Ambil Saldo | Tidak dapat mengambil Saldo Rekening Rp. 0 | OK |", dialogTexts());
        assertEquals(Collections.emptyList(), rows("select id from tbl_pengeluaran union all select id from tbl_dompet where asal_dompet != 'pemasukan'"));
    }
}

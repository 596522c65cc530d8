/*
 * Drives the signed-in app through its Settings screen under Robolectric and checks the results in
 * the preferences, the local SQL database, the shadow alarm and notification managers, the
 * clipboard and a Drive server. The areas covered are the daily reminder, the password dialog, the
 * data reset, and Drive backup, restore and delete. Each test starts from settings(), then works
 * through dialogs found as the latest one shown, and reads or writes rows with prepared statements
 * on App.app().dbLocalHelper. Background work is awaited with waitFor, which settles the main
 * looper up to forty times. The Drive test sets a system property before the screen opens and
 * clears it in finally.
 */
package com.lormevel.pribadiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.lormevel.pribadiku.helper.CryptographicHelper;
import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.helper.db.DBLocalHelper;
import com.lormevel.pribadiku.stubs.drive.DriveStandIn;
import com.lormevel.pribadiku.ui.activity.BackupActivity;
import com.lormevel.pribadiku.ui.activity.SettingsActivity;
import com.lormevel.pribadiku.ui.activity.SplashScreen;
import com.lormevel.pribadiku.ui.uihelper.BackupActivityHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Calendar;
import java.util.Collections;

/**
 * A fixed screen size gives views a measured layout, so the Drive test's RecyclerView has a child
 * at index 0 to read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsBackupTest {
    /**
     * These six per-user tables are filled with one row for this user and one for a second user,
     * then counted. tbl_image is handled apart because its rows are keyed by id_data, not
     * username.
     */
    private static final String[] TABLES = {"tbl_pemasukan", "tbl_pengeluaran", "tbl_dompet", "tbl_custom_category",
            "tbl_rekening", "tbl_rencana_anggaran"};
    /**
     * JUnit makes a new test instance per test method, so each test gets its own AppDriver.
     */
    private final AppDriver driver = new AppDriver();

    /** Signed in, Account tab, settings button. */
    private SettingsActivity settings() throws Exception {
        // The permissions are granted on the application shadow before sign-in, so the flow below
        // runs as if the user had already allowed them.
        shadowOf(AppDriver.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Tab index 4 is the fifth tab. The settle after its click lets the tab switch finish
        // before btn_settings is looked up.
        Activity main = driver.signIn();
        ((TabLayout) AppDriver.view(main, "sliding_tabs")).getTabAt(4).view.performClick();
        driver.settle();
        driver.click(main, "btn_settings");
        // follow returns the activity the click started. The cast throws if the button opened any
        // other screen.
        return (SettingsActivity) driver.follow(main);
    }

    /**
     * Resolves the id by its resource name in the app's package and looks it up only in this
     * dialog's own view tree. It returns null when the dialog has no such view, and the password
     * test relies on that as its check.
     */
    private static View in(Dialog dialog, String idName) {
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(idName, "id", AppDriver.app().getPackageName()));
    }

    /**
     * The settle after the click processes posted work, including dialogs the click opens, before
     * the caller inspects state.
     */
    private void tap(Dialog dialog, String idName) {
        in(dialog, idName).performClick();
        driver.settle();
    }

    /**
     * This text is also passed as the assertion message, so a failure prints what the latest
     * dialog actually said.
     */
    private static String dialogTexts() {
        return AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Binds each arg to the 1-based parameter in order and returns the first column of the first
     * row as a string, or null when there is no row. For example, the show query for a signed-in
     * user yields "0" or "1".
     */
    private static String query1(String sql, Object... args) throws Exception {
        PreparedStatement st = App.app().dbLocalHelper.executeQueryData(sql);
        for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
        ResultSet rs = st.executeQuery();
        String v = rs.next() ? rs.getString(1) : null;
        st.close();
        return v;
    }

    /**
     * Only username is set, which is all the reset and restore counts look at.
     */
    private static void insert(DBLocalHelper db, String table, String user) throws Exception {
        PreparedStatement st = db.executeQueryData("insert into " + table + " (username) values (?)");
        st.setString(1, user);
        st.execute();
        st.close();
    }

    /**
     * count(*) always returns one row, so query1 never yields null here.
     */
    private static int count(String table, String user) throws Exception {
        return Integer.parseInt(query1("select count(*) from " + table + " where username = ?", user));
    }

    // ---- jobs ----

    @Test
    public void dailyReminderIsSavedScheduledFiredAndRearmedAfterReboot() throws Exception {
        SettingsActivity s = settings();
        // The switch starts on: the first click turns it off and the second turns it back on, each
        // checked through the stored preference.
        driver.click(s, "switch_notification_settings");
        assertFalse(App.app().preferencesHelper.getActiveNotification());
        driver.click(s, "switch_notification_settings");
        assertTrue(App.app().preferencesHelper.getActiveNotification());

        driver.click(s, "btn_notification_time");
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Picking 6 and 45 and pressing the positive button must update both the label and the
        // stored time, zero-padded as "06:45".
        picker.updateTime(6, 45);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        driver.settle();
        assertEquals("06:45", ((TextView) AppDriver.view(s, "tv_notification_time")).getText().toString());
        assertEquals("06:45", App.app().preferencesHelper.getAlarmTime());

        // The next alarm must fire at 06:45 local time, repeat every AlarmManager.INTERVAL_DAY,
        // and target AlarmReceiver through its PendingIntent.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.lormevel.pribadiku.helper.AlarmReceiver", fired.getComponent().getClassName());

        // Firing through the shadow delivers the intent to the receiver, which posts the reminder.
        // Its content intent may hold several saved intents, and the last one must be the launcher
        // activity, SplashScreen.
        alarms().fireAlarm(alarm);
        driver.settle();
        NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Inputkan keuangan anda hari ini.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent opens = shadowOf(n.contentIntent).getSavedIntents()[shadowOf(n.contentIntent).getSavedIntents().length - 1];
        Intent launcher = AppDriver.app().getPackageManager().getLaunchIntentForPackage(AppDriver.app().getPackageName());
        assertEquals(launcher.getComponent(), opens.getComponent());
        assertEquals(SplashScreen.class.getName(), opens.getComponent().getClassName());

        // a reboot forgets the alarms; BOOT_COMPLETED schedules the saved time again
        ((AlarmManager) AppDriver.app().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        // With the alarm cancelled the shadow holds none, so the alarm found after the boot
        // broadcast can only come from the boot handling.
        assertNull(alarms().peekNextScheduledAlarm());
        AppDriver.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        driver.settle();
        at.setTimeInMillis(alarms().peekNextScheduledAlarm().triggerAtTime);
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, at.get(Calendar.MINUTE));
    }

    @Test
    public void passwordSwitchChangeAndRecoveryCode() throws Exception {
        SettingsActivity s = settings();
        String user = App.USER_DATA.getUsername();
        String show = "select show from tbl_keamanan where username = ?";
        // show "0" means no password is asked at start.
        assertEquals("0", query1(show, user));
        driver.click(s, "switch_password_settings");
        assertEquals("1", query1(show, user));
        // switching it on asks for the password at once
        Dialog asked = ShadowDialog.getLatestDialog();
        // The dialog counts as the password prompt only if et_password is inside it, since in()
        // returns null otherwise.
        assertTrue(asked != null && asked.isShowing() && in(asked, "et_password") != null);

        driver.click(s, "btn_password_settings");
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) in(d, "et_password")).setText("rahasia9");
        ((TextView) in(d, "et_password_reinput")).setText("rahasia9");
        tap(d, "btn_simpan_password");
        assertTrue(dialogTexts(), dialogTexts().contains("Kata Sandi anda telah berhasil diganti."));
        // The new password is read back from tbl_keamanan exactly as typed.
        assertEquals("rahasia9", query1("select password from tbl_keamanan where username = ?", user));

        tap(d, "btn_password_recovery");
        assertEquals(View.VISIBLE, in(d, "view_password_recovery").getVisibility());
        // The recovery code shown must equal CryptographicHelper.md5 of the username. Copying it
        // puts the same text on the clipboard's primary clip and shows a toast.
        String code = CryptographicHelper.md5(user);
        assertEquals(code, ((TextView) in(d, "tv_password_recovery")).getText().toString());
        tap(d, "btn_copy_password_recovery");
        ClipboardManager clip = (ClipboardManager) AppDriver.app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Password Recovery copied", ShadowToast.getTextOfLatestToast());

        // The dialog is closed before the switch is clicked again, which writes "0" back to show.
        tap(d, "btn_batal_password");
        driver.click(s, "switch_password_settings");
        assertEquals("0", query1(show, user));
    }

    @Test
    public void resetClearsThisUsersRowsAndKeepsOtherUsers() throws Exception {
        SettingsActivity s = settings();
        String user = App.USER_DATA.getUsername();
        for (String t : TABLES) {
            insert(App.app().dbLocalHelper, t, user);
            insert(App.app().dbLocalHelper, t, "siti.aminah");
        }
        // The third id begins with this user's name plus "2", so it checks that image rows are
        // matched by the whole username and not by a prefix.
        PreparedStatement img = App.app().dbLocalHelper.executeQueryData("insert into tbl_image (id_data) values (?), (?), (?)");
        img.setString(1, user + "_pemasukan_1");
        img.setString(2, "siti.aminah_pemasukan_1");
        img.setString(3, user + "2_pemasukan_1"); // a user whose name holds this one
        img.execute();
        img.close();

        driver.click(s, "btn_reset_settings");
        tap(ShadowDialog.getLatestDialog(), "btn_dialog_confirm_ok");
        assertTrue(dialogTexts(), dialogTexts().contains("Semua data anda berhasil di kosongkan!"));
        for (String t : TABLES) {
            assertEquals(t, 0, count(t, user));
            assertEquals(t, 1, count(t, "siti.aminah"));
        }
        // Only the two image rows not owned by this user may remain, joined by commas.
        assertEquals("siti.aminah_pemasukan_1," + user + "2_pemasukan_1", query1("select group_concat(id_data) from tbl_image"));
    }

    @Test
    public void driveAccountBackupListRestoreDelete() throws Exception {
        DriveStandIn drive = DriveStandIn.start(Files.createTempDirectory("drive").toFile());
        // Set before the settings screen opens and cleared in finally, so the value cannot carry
        // into other tests.
        System.setProperty("pribadiku.drive.rootUrl", drive.url());
        try {
            SettingsActivity s = settings();
            String user = App.USER_DATA.getUsername();
            // a second user's data, saved by the app's own backUpDBToFile and put on Drive under this user's name
            File other = new File(Files.createTempDirectory("other").toFile(), "keuangan.db");
            other.createNewFile();
            DBLocalHelper otherDb = new DBLocalHelper(AppDriver.app(), other);
            otherDb.createAllTable();
            for (String t : TABLES) insert(otherDb, t, "siti.aminah");
            otherDb.executeQuery("update tbl_pemasukan set id_pemasukan = 'siti.aminah_pemasukan_1', judul_pemasukan = 'Honor', jumlah_pemasukan = 750000");
            // The name has the form username, underscore, timestamp, .bck. The list below shows
            // only the part after this user's prefix.
            String name = user + "_2026_11_30_08:00:00.bck";
            assertTrue(otherDb.backUpDBToFile(other.getParentFile(), name));
            otherDb.closeConnection();
            // This client talks straight to the same server with a fixed bearer header to seed
            // appDataFolder. The seeded files are the backup under this user's name and a copy
            // named for the second user, which the app's list must not show.
            Drive client = new Drive.Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance(),
                    r -> r.getHeaders().setAuthorization("Bearer test")).setRootUrl(drive.url()).build();
            File backup = new File(other.getParentFile(), name);
            client.files().create(new com.google.api.services.drive.model.File().setName(name)
                            .setParents(Collections.singletonList("appDataFolder")),
                    new FileContent("application/x-sqlite3", backup)).execute();
            client.files().create(new com.google.api.services.drive.model.File().setName("siti.aminah_2026.bck")
                    .setParents(Collections.singletonList("appDataFolder")), new FileContent("application/x-sqlite3", backup)).execute();

            driver.click(s, "btn_backup_restore_settings");
            BackupActivity b = (BackupActivity) driver.follow(s);
            // no account yet: Backup asks for GET_ACCOUNTS (granted), then the device's account chooser
            driver.click(b, "btn_gdrive_backup");
            tap(ShadowDialog.getLatestDialog(), "btn_dialog_confirm_ok");
            // The chooser is answered inside AppDriver, so no activity is left to follow. The
            // chosen account is then both shown and stored.
            assertNull(driver.follow(b));
            assertEquals(driver.deviceAccount, ((TextView) AppDriver.view(b, "tv_pilih_akun")).getText().toString());
            assertEquals(driver.deviceAccount, App.app().preferencesHelper.getAccountName());
            // The backup folder is the activity's saved backupDir, or the default folder in
            // internal storage when none is saved.
            File dir = new File(b.getPreferences(Context.MODE_PRIVATE).getString("backupDir",
                    FileHelper.makeDirInternalStorage("/KeuanganPribadi/backup/", null).getPath()));

            // backup: the database is copied into the backup folder; the free build's Drive check answers, no upload
            for (File f : dir.listFiles()) f.delete();
            // The folder was emptied above, so exactly one file for this user afterwards proves
            // the backup ran. Drive still holding only the two seeded files shows nothing was
            // uploaded.
            driver.click(b, "btn_gdrive_backup");
            tap(ShadowDialog.getLatestDialog(), "btn_dialog_confirm_ok");
            waitFor(() -> dialogTexts().contains("Upload Status"));
            assertTrue(dialogTexts(), dialogTexts().contains("tonton iklan"));
            assertEquals(1, backups(dir, user));
            assertEquals(2, client.files().list().setSpaces("appDataFolder").execute().getFiles().size());

            driver.click(b, "btn_gdrive_restore");
            // The list dialog appears only after the Drive listing returns, hence the wait.
            waitFor(() -> in(ShadowDialog.getLatestDialog(), "listView_gdrive") != null);
            Dialog list = ShadowDialog.getLatestDialog();
            RecyclerView rows = (RecyclerView) in(list, "listView_gdrive");
            // Exactly one row: only the file whose name starts with this user's name is listed.
            assertEquals(1, rows.getAdapter().getItemCount());
            View row = rows.getChildAt(0);
            // A row reads index, name without the username prefix, and size in bytes, for example
            // "1. | <stamp>.bck | <length>B |" with length taken from the seeded file.
            assertEquals("1. | 2026_11_30_08:00:00.bck | " + backup.length() + "B |", AppDriver.texts(row));

            // Restore runs in the background after the confirm. The wait is on
            // tbl_rencana_anggaran, then every table and the income row's title and amount are
            // checked.
            row.findViewById(AppDriver.app().getResources().getIdentifier("restore_gdrive_item", "id", b.getPackageName())).performClick();
            driver.settle();
            tap(ShadowDialog.getLatestDialog(), "btn_dialog_confirm_ok");
            waitFor(() -> count("tbl_rencana_anggaran", "siti.aminah") == 1);
            for (String t : TABLES) assertEquals(t, 1, count(t, "siti.aminah"));
            assertEquals("Honor 750000", query1("select judul_pemasukan || ' ' || jumlah_pemasukan from tbl_pemasukan where id_pemasukan = ?",
                    "siti.aminah_pemasukan_1"));

            // Delete is confirmed, then the list empties and the server keeps only the second
            // user's file.
            row.findViewById(AppDriver.app().getResources().getIdentifier("delete_gdrive_item", "id", b.getPackageName())).performClick();
            driver.settle();
            tap(ShadowDialog.getLatestDialog(), "btn_dialog_confirm_ok");
            waitFor(() -> rows.getAdapter().getItemCount() == 0);
            assertEquals(0, rows.getAdapter().getItemCount());
            assertEquals("siti.aminah_2026.bck", client.files().list().setSpaces("appDataFolder").execute().getFiles().get(0).getName());
            assertEquals(1, client.files().list().setSpaces("appDataFolder").execute().getFiles().size());
        } finally {
            // Runs even when an assertion fails, so the server stops and the property is cleared.
            drive.stop();
            System.clearProperty("pribadiku.drive.rootUrl");
        }
    }

    @Test
    public void restoreOfAFileWithoutTheTablesSaysSo() throws Exception {
        // An empty file holds none of the tables. restoreDataFromFile is called on a fresh helper
        // to read it directly, without the Drive path.
        SettingsActivity s = settings();
        driver.click(s, "btn_backup_restore_settings");
        BackupActivity b = (BackupActivity) driver.follow(s);
        File empty = new File(Files.createTempDirectory("bck").toFile(), "kosong.bck");
        empty.createNewFile();
        new BackupActivityHelper(b).restoreDataFromFile(empty);
        // String.valueOf turns a missing toast into "null", so the check stays false instead of
        // throwing until the toast naming the file appears.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("kosong.bck"));
        assertEquals("Data kosong.bck gagal dikembalikan: Pemasukan pengeluaran dompet kategori rekening anggaran",
                ShadowToast.getTextOfLatestToast());
    }

    /**
     * Counts files named username_ something .bck. listFiles returns null when the folder is
     * missing or unreadable, which counts as 0.
     */
    private static int backups(File dir, String user) {
        File[] files = dir.listFiles((d, n) -> n.startsWith(user + "_") && n.endsWith(".bck"));
        return files == null ? 0 : files.length;
    }

    /**
     * ok may throw, so checks that query the database can be passed as lambdas.
     */
    private interface Check {
        boolean ok() throws Exception;
    }

    /** Background work (Drive calls, the restore task) may outlast one settle. */
    private void waitFor(Check check) throws Exception {
        // Stops at the first true check or after 40 settles. It does not fail on timeout, so the
        // assertion that follows reports the failure.
        for (int i = 0; i < 40 && !check.ok(); i++) driver.settle();
    }

    // ---- rules ----

    @Test
    public void passwordNeedsSixCharactersTypedTwice() throws Exception {
        SettingsActivity s = settings();
        driver.click(s, "btn_password_settings");
        Dialog d = ShadowDialog.getLatestDialog();
        // Each try breaks one rule in turn: empty, five characters, then two entries that differ
        // in the last letter. Each info dialog is closed before the next try.
        String[][] tries = {{"", "", "Kata sandi tidak boleh kosong"}, {"abc12", "abc12", "Kata sandi setidaknya harus 6 karakter"},
                {"abcdef", "abcdeg", "Ulangi kata sandi kembali"}};
        for (String[] t : tries) {
            ((TextView) in(d, "et_password")).setText(t[0]);
            ((TextView) in(d, "et_password_reinput")).setText(t[1]);
            tap(d, "btn_simpan_password");
            assertTrue(dialogTexts(), dialogTexts().contains(t[2]));
            tap(ShadowDialog.getLatestDialog(), "btn_dialog_info_ok");
        }
        // After every refused try the stored password is still the default "123456".
        assertEquals("123456", query1("select password from tbl_keamanan where username = ?", App.USER_DATA.getUsername()));
    }

    /** The first alarm is the chosen time today, or tomorrow once today's has passed; switched off, it posts nothing. */
    @Test
    public void alarmNextTriggerTimeAndSwitchedOff() throws Exception {
        long now = System.currentTimeMillis();
        // Each case holds a chosen time and the days the first trigger should move. Two minutes
        // ahead stays today (0), and one minute ago moves to tomorrow (1).
        long[][] cases = {{now + 120_000, 0}, {now - 60_000, 1}};
        for (long[] c : cases) {
            Calendar chosen = Calendar.getInstance();
            chosen.setTimeInMillis(c[0]);
            // Seconds and milliseconds are zeroed in the expected time. A count of exactly 1 after
            // each start shows the new alarm replaces the old one rather than adding to it.
            App.app().alarmHelper.start(chosen);
            Calendar expected = (Calendar) chosen.clone();
            expected.add(Calendar.DATE, (int) c[1]);
            expected.set(Calendar.SECOND, 0);
            expected.set(Calendar.MILLISECOND, 0);
            assertEquals(1, alarms().getScheduledAlarms().size());
            assertEquals(expected.getTimeInMillis(), alarms().peekNextScheduledAlarm().triggerAtTime);
        }
        // With the preference off, firing the still-scheduled alarm must post no notification.
        App.app().preferencesHelper.setActiveNotification(false);
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        driver.settle();
        NotificationManager nm = (NotificationManager) AppDriver.app().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}

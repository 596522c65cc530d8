/*
 * Walks the app from a fresh launch to the sign-in screen and on to the main screen under
 * Robolectric. It checks the stored user, the password prompt at start, the DialogPassword
 * branches and the date conversions in DateTimeHelper. start() registers a device account,
 * launches the splash, and answers a runtime permission request with Allow before following
 * activities onward. signIn builds on start. rows and setPasswordShown read tbl_data and
 * tbl_keamanan and change show directly, so a test can turn the start password on and then
 * relaunch. Dialogs are taken as the latest one shown, and each must still be showing.
 */
package com.lormevel.pribadiku;

import static com.lormevel.pribadiku.AppDriver.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.ui.activity.MainActivity;
import com.lormevel.pribadiku.ui.activity.SignInGoogleActivity;
import com.lormevel.pribadiku.ui.activity.SplashScreen;
import com.lormevel.pribadiku.ui.dialog.DialogPassword;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/** Issue 2: from a fresh install to sign-in, the password check at start and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh driver.
     */
    private final AppDriver driver = new AppDriver();

    /**
     * A fresh install from the launcher up to the sign-in screen. Under SDK 35 the permission request is an activity
     * started for a result, which AppDriver would answer as the account chooser: here it is answered with Allow.
     */
    private Activity start() throws Exception {
        // The account is added before launch so it is already on the device when sign-in runs.
        driver.addDeviceAccount(driver.deviceAccount);
        Activity splash = driver.start();
        // Only peeked first, so a request that is not a permission request is left for followAll
        // to handle.
        ShadowActivity.IntentForResult request = shadowOf(splash).peekNextStartedActivityForResult();
        if (request != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction())) {
            shadowOf(splash).getNextStartedActivityForResult();
            String[] names = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            shadowOf(AppDriver.app()).grantPermissions(names);
            // The result carries the requested names and a results array. new int[n] is all zeros,
            // and PackageManager.PERMISSION_GRANTED is 0, so every permission reads as granted.
            shadowOf(splash).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]));
            driver.settle();
        }
        // followAll walks the chain of started activities from the splash. On a fresh install the
        // chain ends on the sign-in screen.
        return driver.followAll(splash);
    }

    private Activity signIn() throws Exception {
        Activity signInScreen = start();
        driver.click(signInScreen, "btn_sign_in_google");
        return driver.followAll(signInScreen);
    }

    /**
     * Values are bound as strings to 1-based parameters, and the rows are counted by stepping
     * through the result set.
     */
    private static int rows(String sql, String... values) throws Exception {
        PreparedStatement statement = AppDriver.app().dbLocalHelper.executeQueryData(sql);
        for (int i = 0; i < values.length; i++) statement.setString(i + 1, values[i]);
        ResultSet rs = statement.executeQuery();
        int n = 0;
        while (rs.next()) n++;
        return n;
    }

    /**
     * show 1 for the signed-in user makes the next start ask for the password.
     */
    private static void setPasswordShown(int show) throws Exception {
        PreparedStatement statement = AppDriver.app().dbLocalHelper.executeQueryData("update tbl_keamanan set show = ? where username = ?");
        statement.setInt(1, show);
        statement.setString(2, App.USER_DATA.getUsername());
        statement.execute();
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A latest dialog that has already been dismissed fails here, rather than being used by
        // mistake.
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * No settle follows the click, so callers settle themselves when the click starts work.
     */
    private static void tap(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    @Test
    public void freshInstallReachesSignInWithLogoVersionAndButton() throws Exception {
        Activity screen = start();

        assertTrue(screen instanceof SignInGoogleActivity);
        ImageView logo = (ImageView) view(screen, "iv_logo_sign_in");
        // The logo must come from the R.mipmap.icon_free resource. getUserDataDB being null shows
        // no user is stored before sign-in.
        assertEquals(R.mipmap.icon_free, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals("Version 1.2.32", ((TextView) view(screen, "tv_version_sign_in")).getText().toString());
        assertTrue(view(screen, "btn_sign_in_google").isShown());
        assertNull(FileHelper.getUserDataDB());
    }

    @Test
    public void signInStoresUserSignsOutOfGoogleAndGoesBackThroughSplash() throws Exception {
        Activity signInScreen = start();
        driver.click(signInScreen, "btn_sign_in_google");
        // A single follow stops at the splash, so the sign-in screen finishing and the stored user
        // can be checked before the password step.
        Activity splash = driver.follow(signInScreen);

        assertTrue(splash instanceof SplashScreen);
        assertTrue(signInScreen.isFinishing());
        assertEquals(1, rows("select * from tbl_data"));
        assertEquals("budi.santoso@gmail.com", FileHelper.getUserDataDB().getEmail());
        assertEquals("budi.santoso", FileHelper.getUserData().getUsername());
        // No signed-in account is left after storing the user.
        assertNull(GoogleSignIn.getLastSignedInAccount(AppDriver.app()));
        // the password check ran for the new user: its row, password off, and on to the main screen
        assertEquals(1, rows("select * from tbl_keamanan where username = ? and show = 0", "budi.santoso"));
        assertTrue(driver.follow(splash) instanceof MainActivity);
    }

    @Test
    public void passwordOnRefusesAWrongPasswordAndOpensMainWithTheRightOne() throws Exception {
        signIn();
        // Turning show on and relaunching makes the splash open the password dialog instead of
        // going straight on.
        setPasswordShown(1);
        Activity splash = driver.start();

        Dialog password = dialog();
        assertEquals(App.USER_DATA.getFullName(), ((TextView) password.findViewById(R.id.tv_username_password_splash)).getText().toString());
        ((EditText) password.findViewById(R.id.edittext_password_splash)).setText("654321");
        tap(password, R.id.btn_masuk_password_splash);
        driver.settle();
        Dialog refused = dialog();
        assertTrue(AppDriver.texts(refused.getWindow().getDecorView()).contains("Kata Sandi Salah | Masukkan kata sandi anda dengan tepat"));
        // No activity was started after the wrong password, so the splash waits.
        assertNull(shadowOf(splash).peekNextStartedActivityForResult());

        ((AlertDialog) refused).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((EditText) password.findViewById(R.id.edittext_password_splash)).setText("123456");
        // The default password passes and the splash moves on to MainActivity.
        tap(password, R.id.btn_masuk_password_splash);
        driver.settle();
        assertTrue(driver.follow(splash) instanceof MainActivity);
    }

    @Test
    public void signInWithAnotherAccountClearsTheUserAndReturnsToSignIn() throws Exception {
        signIn();
        setPasswordShown(1);
        Activity splash = driver.start();

        // The sign-in link on the password dialog asks for confirmation, and the confirmation
        // names the current user.
        tap(dialog(), R.id.tv_sign_in_password_splash);
        AlertDialog confirm = (AlertDialog) dialog();
        assertTrue(AppDriver.texts(confirm.getWindow().getDecorView()).contains("keluar sebagai " + App.USER_DATA.getFullName()));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        driver.settle();

        // Confirming deletes the stored user row and clears the user data, and the splash then
        // opens the sign-in screen.
        assertEquals(0, rows("select * from tbl_data"));
        assertNull(FileHelper.getUserData());
        assertTrue(driver.follow(splash) instanceof SignInGoogleActivity);
    }

    @Test
    public void passwordCheckBranches() throws Exception {
        Activity main = signIn();
        // The listener records each callback in order, so each branch below is checked by the
        // growth of this list.
        List<String> heard = new ArrayList<>();
        DialogPassword.PasswordDialogListener listener = new DialogPassword.PasswordDialogListener() {
            @Override public void onPasswordSuccess() { heard.add("success"); }
            @Override public void loginPage() { heard.add("login"); }
            @Override public void onPasswordFailed(String error) { heard.add(error); }
        };

        // password off, its row already there: passes at once, no second row
        new DialogPassword(main, listener).checkingPassword();
        assertEquals(List.of("success"), heard);
        assertEquals(1, rows("select * from tbl_keamanan"));

        // no row for this user (a user of an older install): a row with the default password, off, and passes
        AppDriver.app().dbLocalHelper.executeQuery("delete from tbl_keamanan");
        // With the table emptied, the check inserts a row with password 123456 and show 0, then
        // reports success again.
        new DialogPassword(main, listener).checkingPassword();
        assertEquals(List.of("success", "success"), heard);
        assertEquals(1, rows("select * from tbl_keamanan where password = '123456' and show = 0"));

        // password on: the dialog waits, nothing passes; "forgot password" only informs
        setPasswordShown(1);
        new DialogPassword(main, listener).checkingPassword();
        Dialog password = dialog();
        // The list stays at two entries while the dialog waits, and tapping forgot password only
        // shows an info dialog.
        assertEquals(2, heard.size());
        tap(password, R.id.tv_forgot_password);
        assertTrue(AppDriver.texts(dialog().getWindow().getDecorView()).contains(main.getString(R.string.forgot_password_confirmation)));
        assertEquals(2, heard.size());
    }

    @Test
    public void dateTimeHelperConversionsAndCountDate() {
        // TimeZone.setDefault is JVM-wide, so the old zone is saved here and restored in finally.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jakarta"));
        try {
            Date date = DateTimeHelper.convertStringToDate("2024-05-03 14:30", "yyyy-MM-dd HH:mm");
            assertEquals("03 Mei 2024", DateTimeHelper.convertFormatDate(date, "dd MMMM yyyy"));
            assertEquals("Jumat, 2024-05-03", DateTimeHelper.convertMilisToDate(date.getTime(), "EEEE, yyyy-MM-dd"));
            // A string that does not fit the pattern gives null, not an exception.
            assertNull(DateTimeHelper.convertStringToDate("3 Mei", "yyyy-MM-dd"));
            assertEquals(new java.text.SimpleDateFormat("yyyy-MM").format(new Date()), DateTimeHelper.getDateNowCustomString("yyyy-MM"));

            Date start = DateTimeHelper.convertStringToDate("2024-02-27 23:00", "yyyy-MM-dd HH:mm");
            Date end = DateTimeHelper.convertStringToDate("2024-03-01 01:00", "yyyy-MM-dd HH:mm");
            // Feb 27 23:00 to Mar 1 01:00 is only about 50 hours, yet the count is 3. It counts
            // calendar days and crosses the 2024 leap day, 28, 29 and 1. Swapped dates give -3,
            // and equal dates give 0.
            assertEquals(3, DateTimeHelper.countDate("day", start, end));
            assertEquals(-3, DateTimeHelper.countDate("day", end, start));
            assertEquals(0, DateTimeHelper.countDate("day", start, start));

            Calendar monthStart = Calendar.getInstance();
            monthStart.setTime(DateTimeHelper.getStartDateMonth());
            Calendar monthEnd = Calendar.getInstance();
            monthEnd.setTime(DateTimeHelper.getEndDateMonth());
            // Month start is day 1 at hour 0, and month end is the last day at hour 23.
            assertEquals(1, monthStart.get(Calendar.DAY_OF_MONTH));
            assertEquals(0, monthStart.get(Calendar.HOUR_OF_DAY));
            assertEquals(monthEnd.getActualMaximum(Calendar.DAY_OF_MONTH), monthEnd.get(Calendar.DAY_OF_MONTH));
            assertEquals(23, monthEnd.get(Calendar.HOUR_OF_DAY));
            // Across one month the day count is the last day minus one, so a 30-day month gives
            // 29.
            assertEquals(monthEnd.getActualMaximum(Calendar.DAY_OF_MONTH) - 1,
                    DateTimeHelper.countDate("day", DateTimeHelper.getStartDateMonth(), DateTimeHelper.getEndDateMonth()));
            // Year start and month start match only when the current month is January.
            assertEquals(DateTimeHelper.getStartDateYear().getTime() == DateTimeHelper.getStartDateMonth().getTime(),
                    monthStart.get(Calendar.MONTH) == Calendar.JANUARY);
            Calendar yearEnd = Calendar.getInstance();
            yearEnd.setTime(DateTimeHelper.getEndDateYear());
            assertEquals(Calendar.DECEMBER, yearEnd.get(Calendar.MONTH));
            assertEquals(31, yearEnd.get(Calendar.DAY_OF_MONTH));
            // The year runs from a start no later than this month's start to an end on December
            // 31.
            assertFalse(DateTimeHelper.getStartDateYear().after(DateTimeHelper.getStartDateMonth()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}

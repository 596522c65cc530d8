/*
 * Launch screen that shows the app icon, checks permissions, prepares local storage and then
 * routes the user onward. Control runs from onCreate to verifyInstaller, which starts a
 * PermissionCheck. When it reports back through onPermissionCheckDone, a background task creates
 * the tables and loads App.USER_DATA. moveActions then sends the user either to sign-in or through
 * a password dialog to the main screen. Each route change waits two seconds and then finishes this
 * activity, so the splash screen leaves the back stack.
 */
package com.lormevel.pribadiku.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.PermissionCheck;
import com.lormevel.pribadiku.model.UserData;
import com.lormevel.pribadiku.ui.dialog.DialogPassword;
import com.lormevel.pribadiku.viewmodel.AsyncTaskHelper;

public class SplashScreen extends AppCompatActivity implements PermissionCheck.PermissionCheckListener {
    private static final String TAG = "SplashScreen";
    /**
     * Holds the last toast so that showToast can cancel it before showing a new one.
     */
    private Toast toast;

    private PermissionCheck permissionCheck;
    /**
     * Created on the first moveActions call that has user data, and reused on later calls.
     */
    private DialogPassword dialogPassword;

    /**
     * Delays navigation by 2000 ms through a Handler, so the splash screen stays visible for at
     * least that long after the route is decided.
     */
    private void moveActivity(final Class activity) {
        Handler handle = new Handler();
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                moveActivityBase(activity);
            }
        }, 2000);
    }

    /**
     * Starts the target and closes the splash screen, so Back from the next screen does not return
     * here.
     */
    private void moveActivityBase(Class activity) {
        startActivity(new Intent(SplashScreen.this, activity));
        // finishAfterTransition exists only from API 21 (Lollipop), so older devices fall back to
        // a plain finish().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * Cancels any toast still on screen first, so quick repeated messages replace each other
     * instead of queuing.
     */
    private void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * The empty body swallows Back, so the user cannot leave while permissions and data are still
     * loading.
     */
    @Override
    public void onBackPressed() {
        //disable this
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splashscreen);

        // Clears every notification this app posted once the launch screen opens.
        App.app().notification.cancelAll();

        ImageView imageView = findViewById(R.id.icon_splashscreen);
        // The icon follows the edition: the pro icon when Helper.isProVersion() is true, otherwise
        // the free one.
        imageView.setImageResource(Helper.isProVersion() ? R.mipmap.icon_pro : R.mipmap.icon_free);

        verifyInstaller();
    }

    /**
     * Sets the default locale and starts the permission check.
     */
    private void verifyInstaller() {
        DateTimeHelper.setDefaultLocalToIndonesia(this);
        permissionCheck = new PermissionCheck(this, this);
        permissionCheck.checkAndRequestPermissions();
    }

    /**
     * Decides the route from App.USER_DATA. If it is null the user goes to Google sign-in.
     * Otherwise the password dialog decides between MainActivity on success and sign-in through
     * loginPage.
     */
    public void moveActions() {
        if (App.USER_DATA == null) {
            moveActivity(SignInGoogleActivity.class);
        } else {
            if (dialogPassword == null) {
                dialogPassword = new DialogPassword(this, new DialogPassword.PasswordDialogListener() {
                    @Override
                    public void onPasswordSuccess() {
                        moveActivity(MainActivity.class);
                    }

                    @Override
                    public void onPasswordFailed(String message) {
                    }

                    @Override
                    public void loginPage() {
                        moveActivity(SignInGoogleActivity.class);
                    }
                });
            }

            // Runs on every call, including when the dialog was built by an earlier call.
            dialogPassword.checkingPassword();
        }
    }

    @Override
    public void onPermissionCheckDone() {
        // Keeps disk work off the UI step. moveActions runs only in onFinished, after the tables
        // exist and the user data has been read.
        new AsyncTaskHelper() {
            @Override
            public void onPrepare() {
                super.onPrepare();
            }

            @Override
            public void doInBackground() {
                super.doInBackground();
                App.app().dbLocalHelper.createAllTable();

                // If this still leaves USER_DATA null, moveActions sends the user to sign-in.
                App.USER_DATA = FileHelper.getUserDataDB();
                if (App.USER_DATA == null) {
                    App.USER_DATA = new UserData();
                    App.USER_DATA = FileHelper.getUserDataDB();
                }
            }

            @Override
            public void onFinished() {
                super.onFinished();

                moveActions();
            }
        }.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system result to PermissionCheck, which was created in onCreate through
        // verifyInstaller. A result that arrives before then would hit a null field.
        permissionCheck.requestResultCallback(requestCode, permissions, grantResults);
    }
}

/*
 * Prepares the app to call Drive with the appdata scope. It checks Play Services, then that an
 * account is selected, then the network, and only then builds a FileGDriveRequest.
 * getFileGDriveRequest and getResultsFromApi run the same checks in that order. The first failing
 * check clears the cached request and starts a recovery: the Play Services dialog, account
 * selection, or an error message to the listener. Recoveries that open another activity end in
 * onActivityResult, which the host activity must forward; on success it re-enters
 * getResultsFromApi. The chosen account name is stored in app preferences and reused by later
 * instances.
 */
package com.lormevel.pribadiku.helper.gdrive;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.DriveScopes;
import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.helper.Utils;

import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class GoogleDriveHelper implements pub.devrel.easypermissions.EasyPermissions.PermissionCallbacks {
    public static final String PREF_ACCOUNT_NAME = "accountName";

    /**
     * Request codes for startActivityForResult and the permission request. onActivityResult
     * dispatches on them, so they must not clash with other codes the host activity uses.
     */
    public static final int REQUEST_ACCOUNT_PICKER = 1000;
    public static final int REQUEST_AUTHORIZATION = 1001;
    public static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    public static final int REQUEST_PERMISSION_GET_ACCOUNTS = 1003;

    /**
     * The drive.appdata scope limits access to the app's hidden app-data folder on Drive, not the
     * user's visible files.
     */
    private static final String[] SCOPES = { DriveScopes.DRIVE_APPDATA };
    private final Activity activity;
    /**
     * Passed to every FileGDriveRequest built here. Its selected account name is what the account
     * check tests.
     */
    public GoogleAccountCredential mCredential;
    private FileGDriveRequest fileGDriveRequest;
    /**
     * Holds the last activity result data. getResultsFromApi runs searchFiles only when this
     * carries searchFiles=true, then clears it so the search runs once.
     */
    private Intent intentData;
    private GoogleDriveListener googleDriveListener;

    public GoogleDriveHelper(Activity activity, GoogleDriveListener googleDriveListener) {
        this.activity = activity;
        this.googleDriveListener = googleDriveListener;
        // The credential exists from construction on, so the later mCredential calls never see
        // null.
        setCredentialAccount();
    }

    /**
     * EasyPermissions calls this again once GET_ACCOUNTS is granted for
     * REQUEST_PERMISSION_GET_ACCOUNTS, provided the permission result is forwarded to
     * EasyPermissions.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private void chooseAccount() {
        if (EasyPermissions.hasPermissions(activity, Manifest.permission.GET_ACCOUNTS)) {
            String accountName = getAccountNamePrefs();
            // A saved account is reused and the flow resumes at once. Without one, or when it is
            // no longer on the device, the account picker opens.
            if (accountName != null) {
                mCredential.setSelectedAccountName(accountName);
            }
            if (mCredential.getSelectedAccountName() != null) {
                getResultsFromApi();
            } else {
                selectingAccount();
            }
        } else {
            EasyPermissions.requestPermissions(
                    activity,
                    "This app needs to access your Google account (via Contacts).",
                    REQUEST_PERMISSION_GET_ACCOUNTS,
                    Manifest.permission.GET_ACCOUNTS);
        }
    }

    private boolean isDeviceOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (connMgr == null) return false;
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    private void setCredentialAccount(){
        mCredential = GoogleAccountCredential.usingOAuth2(
                        activity, Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff());
        // Without GET_ACCOUNTS the saved account is not applied. The account check then fails, and
        // chooseAccount asks for the permission.
        if (!EasyPermissions.hasPermissions(activity, Manifest.permission.GET_ACCOUNTS)) return;
        String accountName = getAccountNamePrefs();
        if (accountName != null) {
            mCredential.setSelectedAccountName(accountName);
        }
    }

    public void acquireGooglePlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        final int connectionStatusCode = apiAvailability.isGooglePlayServicesAvailable(activity);
        // Only user-resolvable codes get a dialog. For other codes nothing is shown, and the
        // caller simply gets no request.
        if (apiAvailability.isUserResolvableError(connectionStatusCode)) {
            GDriveUtils.showGooglePlayServicesAvailabilityErrorDialog(activity, connectionStatusCode);
        }
    }

    public String getAccountNamePrefs(){
        return App.app().preferencesHelper.getAccountName();
    }

    /**
     * Runs the same check chain as getResultsFromApi but returns the new request for immediate use
     * and never runs searchFiles. It returns null on any failed check; e.g. offline with an
     * account selected gives null plus onErrorReceiver("No network connection available.").
     */
    public FileGDriveRequest getFileGDriveRequest() {
        if (!isGooglePlayServicesAvailable()) {
            Utils.LoggingError("GDrvie", "!isGooglePlayServicesAvailable");
            // The cached request is cleared on every failure path, so no earlier request is left
            // behind.
            fileGDriveRequest = null;
            acquireGooglePlayServices();
        } else if (mCredential.getSelectedAccountName() == null) {
            Utils.LoggingError("GDrvie", "!chooseAccount");
            fileGDriveRequest = null;
            chooseAccount();
        } else {
            if (!isDeviceOnline()) {
                Utils.LoggingError("GDrvie", "!isDeviceOnline");
                fileGDriveRequest = null;
                if (googleDriveListener != null) {
                    googleDriveListener.onErrorReceiver("No network connection available.");
                }
            } else {
                fileGDriveRequest = new FileGDriveRequest(activity, mCredential, googleDriveListener);
                return fileGDriveRequest;
            }
        }
        return null;
    }

    /**
     * Entry point for the Drive flow and for re-entry after each recovery. It builds a fresh
     * cached request every time the checks pass.
     */
    public void getResultsFromApi() {
        Utils.LoggingError("GDrvie", "getResultsFromApi");
        if (!isGooglePlayServicesAvailable()) {
            Utils.LoggingError("GDrvie", "!isGooglePlayServicesAvailable");
            fileGDriveRequest = null;
            acquireGooglePlayServices();
        } else if (mCredential.getSelectedAccountName() == null) {
            Utils.LoggingError("GDrvie", "!chooseAccount");
            fileGDriveRequest = null;
            chooseAccount();
        } else {
            if (!isDeviceOnline()) {
                Utils.LoggingError("GDrvie", "!isDeviceOnline");
                fileGDriveRequest = null;
                if (googleDriveListener != null) {
                    googleDriveListener.onErrorReceiver("No network connection available.");
                }
            } else {
                Utils.LoggingError("GDrvie", "searchFiles");
                fileGDriveRequest = new FileGDriveRequest(activity, mCredential, googleDriveListener);
                if (intentData != null && intentData.getBooleanExtra("searchFiles", false)) {
                    fileGDriveRequest.searchFiles();
                    intentData = null;
                }
            }
        }
    }

    public boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability =
                GoogleApiAvailability.getInstance();
        final int connectionStatusCode =
                apiAvailability.isGooglePlayServicesAvailable(activity);
        // Any status other than SUCCESS, including one that only needs an update, counts as
        // unavailable.
        return connectionStatusCode == ConnectionResult.SUCCESS;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The data is stored before the switch, whatever the request code, so getResultsFromApi
        // can read its searchFiles flag.
        intentData = data;
        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                // An OK result with an account name saves it, selects it on the credential and
                // notifies the listener before re-entering the flow. Any other picker outcome
                // stops here.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
                    String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        App.app().preferencesHelper.setAccountName(accountName);
                        mCredential.setSelectedAccountName(accountName);
                        if (googleDriveListener != null)
                            googleDriveListener.onSelectedAccount(accountName);
                        break;
                    }
                }
                return;
            case REQUEST_AUTHORIZATION:
                // Once the user grants authorization, the flow is retried.
                if (resultCode == Activity.RESULT_OK) {
                    break;
                }
                return;
            case REQUEST_GOOGLE_PLAY_SERVICES:
                // Declining Play Services shows a dialog, sends the same text to the listener, and
                // stops the flow.
                if (resultCode != Activity.RESULT_OK) {
                    GDriveUtils.showDialogMessageError(activity,
                            "This app requires Google Play Services. Please install " +
                                    "Google Play Services on your device and relaunch this app.");
                    if (googleDriveListener != null) {
                        googleDriveListener.onErrorReceiver("This app requires Google Play Services. Please install " +
                                "Google Play Services on your device and relaunch this app.");
                    }
                    return;
                }
                break;
            default:
                return;
        }
        // Reached only through the break cases: an account was picked, authorization was granted,
        // or Play Services was resolved.
        getResultsFromApi();
    }

    /**
     * Left empty. A granted GET_ACCOUNTS reaches chooseAccount through its AfterPermissionGranted
     * annotation, and a denial triggers nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
    }

    /**
     * Shows the picker even when only one account exists, with no account restriction and no
     * add-account options. The choice comes back under REQUEST_ACCOUNT_PICKER.
     */
    public void selectingAccount(){
        AccountPicker.AccountChooserOptions options = new AccountPicker.AccountChooserOptions.Builder()
                .setAlwaysShowAccountPicker(true)
                .setOptionsForAddingAccount(null)
                .setAllowableAccounts(null)
                .build();
        Intent intent = AccountPicker.newChooseAccountIntent(options);
        activity.startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
    }
}

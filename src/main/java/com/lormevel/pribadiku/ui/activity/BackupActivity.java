/*
 * Screen that copies the local database to a file, uploads it to Google Drive, and lists Drive
 * backups for restoring. GoogleDriveHelper does the account and Drive work and reports back
 * through the GoogleDriveListener callbacks implemented here: account choice lands in
 * onSelectedAccount, upload results in onUploadedFile and file searches in onQueryReturned. A
 * shared progress dialog is opened before each long step and closed in the matching callback or in
 * onActivityResult. initViews must run before any click, since it creates the helpers every
 * handler uses.
 */
package com.lormevel.pribadiku.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.api.services.drive.model.FileList;
import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.AdmobHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.gdrive.GDriveListAdapter;
import com.lormevel.pribadiku.helper.gdrive.GDriveUtils;
import com.lormevel.pribadiku.helper.gdrive.GoogleDriveHelper;
import com.lormevel.pribadiku.helper.gdrive.GoogleDriveListener;
import com.lormevel.pribadiku.ui.dialog.DialogRestoreGDrive;
import com.lormevel.pribadiku.ui.uihelper.BackupActivityHelper;
import com.lormevel.pribadiku.ui.uihelper.DialogHelper;

import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;

public class BackupActivity extends AppCompatActivity implements
        GoogleDriveListener, View.OnClickListener {

    private BackupActivityHelper helper;
    private DialogRestoreGDrive dialogRestoreGDrive;
    private GoogleDriveHelper googleDriveHelper;
    private TextView tvChooseAccount;
    // android focus toast
    private Toast toast;
    private GDriveListAdapter gdListAdapter;

    /**
     * Relies on MainActivity.main() returning a live instance whose admobHelper is set.
     */
    private void showAdsBackup() {
        MainActivity.main().admobHelper.initializeAdFullscreen(
                getString(R.string.restore_full_ads));
    }

    /**
     * Cancels the previous toast first, so repeated messages replace each other instead of
     * queueing.
     */
    private void showToastMessage(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(BackupActivity.this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Writes a database backup into the offline backup directory, then hands it to Drive. The file
     * name is the username, an underscore, the current time as yyyy_MM_dd_HH:mm:ss, then ".bck".
     * When the upload starts, the progress dialog stays open until onUploadedFile closes it; every
     * other path closes it here.
     */
    private void uploadKeDrive() {
        Helper.showProgressDialog(BackupActivity.this,
                getString(R.string.uploading_to_drive_message));
        File dir = new File(helper.getOfflineBackUpDir());
        String fileName = App.USER_DATA.getUsername() + "_" +
                DateTimeHelper.getDateNowCustomString("yyyy_MM_dd_HH:mm:ss") +
                ".bck";
        boolean isDBSaved = App.app().dbLocalHelper
                .backUpDBToFile(dir, fileName);
        // Rebuilds the path from dir and fileName so the upload step can confirm the backup file
        // is really on disk.
        File file = new File(dir.toString() + File.separator + fileName);
        if (isDBSaved) {
            if (file.exists() && googleDriveHelper.getFileGDriveRequest() != null) {
                googleDriveHelper.getFileGDriveRequest().uploadFile(file,
                        "application/x-sqlite3");
            } else {
                Helper.dismissProgressDialog();
            }
            // The fullscreen ad follows any successful local save, whether or not an upload was
            // started.
            showAdsBackup();
        } else {
            showToastMessage(getString(R.string.backup_failed));
            Helper.dismissProgressDialog();
        }
    }

    /**
     * Does nothing before initViews has created the Drive helper. Otherwise it checks Play
     * services, then a chosen account, and only then starts a file search whose result arrives in
     * onQueryReturned.
     */
    public void clickRestoreDataGDrive() {
        if (googleDriveHelper != null) {
            if (!googleDriveHelper.isGooglePlayServicesAvailable()) {
                showToastMessage("Tidak ada layanan Google Drive di App ini");
                googleDriveHelper.acquireGooglePlayServices();
            } else {
                if (googleDriveHelper.mCredential.getSelectedAccountName() == null) {
                    showToastMessage("Pilih akun Google Drive terlebih dahulu");
                } else {
                    googleDriveHelper.getFileGDriveRequest().searchFiles();
                }
            }
        }
    }

    public void initViews() {
        AdmobHelper admob = new AdmobHelper(this);
        admob.loadAdsBanner(R.id.adView_backup,
                getString(R.string.backup_restore_activity_banner));

        findViewById(R.id.btn_gdrive_backup_account).setOnClickListener(this);
        findViewById(R.id.btn_gdrive_backup).setOnClickListener(this);
        findViewById(R.id.btn_gdrive_restore).setOnClickListener(this);

        tvChooseAccount = findViewById(R.id.tv_pilih_akun);
        TextView tvBackUpMessage = findViewById(R.id.tv_back_up_message);

        googleDriveHelper = new GoogleDriveHelper(this, this);
        helper = new BackupActivityHelper(this);
        dialogRestoreGDrive = new DialogRestoreGDrive(this);
        tvBackUpMessage.setText(R.string.backup_manual_description);

        // On first use the backup folder is created in internal storage and its path saved under
        // "backupDir" in this activity's preferences; commit writes it synchronously before
        // continuing.
        File dirExist = new File(helper.getOfflineBackUpDir());
        if (!dirExist.exists()) {
            File pat = FileHelper.makeDirInternalStorage("/KeuanganPribadi/backup", null);
            getPreferences(MODE_PRIVATE)
                    .edit()
                    .putString("backupDir", pat.getPath())
                    .commit();
        }

        // Shows the account name saved by the Drive helper, or the prompt text when none is
        // stored.
        String accountName = googleDriveHelper.getAccountNamePrefs();
        if (accountName != null) {
            tvChooseAccount.setText(accountName);
        } else {
            tvChooseAccount.setText(R.string.choose_account);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Closes the dialog opened when account selection started, then lets the Drive helper
        // handle the returned result.
        Helper.dismissProgressDialog();
        googleDriveHelper.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_gdrive_backup_account) {
            Helper.showProgressDialog(this, getString(R.string.opening_account));
            googleDriveHelper.selectingAccount();
        } else if (id == R.id.btn_gdrive_backup) {
            // Backup runs only after the user confirms; uploadKeDrive is passed as the confirm
            // action.
            new DialogHelper.ConfirmationDialog(this, this::uploadKeDrive)
                    .show(getString(R.string.backup_data),
                            getString(R.string.backup_to_google_drive_confirmation),
                            getString(R.string.cancel),
                            getString(R.string.backup));
        } else if (id == R.id.btn_gdrive_restore) {
            clickRestoreDataGDrive();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_view);
        // hide the keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // initViews comes after setContentView because it looks up views from that layout.
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Show the back arrow in the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onErrorReceiver(String message) {
        GDriveUtils.showDialogMessageError(this, message);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Every menu item, including the back arrow, leaves the screen.
        onBackPressed();

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onQueryReturned(boolean error, FileList fileList, String errorMessage) {
        // An auth-required reply is dropped without showing anything.
        if (errorMessage.equalsIgnoreCase("Need auth")) {
            return;
        }
        // The adapter is built once and reused; later search results replace its contents through
        // updateList before the restore dialog is shown again.
        if (gdListAdapter == null) {
            gdListAdapter = new GDriveListAdapter(googleDriveHelper, helper, fileList);
            gdListAdapter.notifyDataSetChanged();
        } else {
            gdListAdapter.updateList(fileList);
        }
        dialogRestoreGDrive.showRestoreList(gdListAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions
            , @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forwards the permission result to EasyPermissions, with the Drive helper as the object
        // that receives the granted or denied callbacks.
        EasyPermissions.onRequestPermissionsResult(
                requestCode, permissions, grantResults, googleDriveHelper);
    }

    @Override
    public void onSelectedAccount(String accountName) {
        // Called by the Drive helper once an account is picked.
        tvChooseAccount.setText(accountName);
    }

    @Override
    public void onUploadedFile(boolean success, String message) {
        // The progress dialog is closed whatever the outcome. The info dialog depends only on
        // message being non-null, not on success.
        Helper.dismissProgressDialog();
        if (message != null) {
            showToastMessage(message);
            new DialogHelper.InfoDialog(this, null)
                    .setTitle("Upload Status")
                    .setCancelable(true)
                    .show(message);
        }
    }
}

/*
 * Backs up the local database to a folder on the device or to Google Drive, and restores from
 * either source. onCreateView calls initViews, which builds the Drive, backup and restore-dialog
 * helpers, so every click handler depends on it running first. onClick sends each button to its
 * own flow. Drive work finishes asynchronously through the GoogleDriveListener callbacks in this
 * class, which close the progress dialogs that uploadKeDrive and the account button open. Activity
 * and permission results are passed on to GoogleDriveHelper and EasyPermissions.
 */
package com.lormevel.pribadiku.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalnorix.storagechooser.StorageChooser;
import com.google.api.services.drive.model.FileList;
import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.helper.gdrive.GDriveListAdapter;
import com.lormevel.pribadiku.helper.gdrive.GoogleDriveHelper;
import com.lormevel.pribadiku.helper.gdrive.GoogleDriveListener;
import com.lormevel.pribadiku.ui.backupactivity.BackupActivityHelper;
import com.lormevel.pribadiku.ui.backupactivity.DialogRestoreGDrive;
import com.lormevel.pribadiku.uihelper.DialogHelper;

import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;

public class BackupFragment extends Fragment implements GoogleDriveListener, View.OnClickListener {
    /**
     * tvPilihAKun shows the chosen Google account name, and tvOfflinePath shows the current
     * offline backup folder. The folder label is rewritten after a new folder is picked.
     */
    private TextView tvPilihAKun, tvOfflinePath;
    /**
     * Keeps the last toast so showToastMessage can cancel it; without this, rapid messages would
     * queue up one after another.
     */
    private Toast toast;

    private GoogleDriveHelper googleDriveHelper;
    private BackupActivityHelper backUpHelper;
    private GDriveListAdapter gDriveListAdapter;
    private DialogRestoreGDrive dialogRestoreGDrive;

    /**
     * Public because it is passed to backUpHelper.showBackUpDirDialog. It saves the picked folder
     * under "backupDir" in the activity's private preferences with apply(), then reads the folder
     * back through backUpHelper to refresh the label.
     */
    public StorageChooser.OnSelectListener offlinePathListener =
            selectedPath -> {
                // The activity is needed for getPreferences, so a callback that arrives after the
                // fragment is detached does nothing.
                if (getActivity() == null) return;
                Utils.LoggingError("SELECTED_PATH", selectedPath);
                showToastMessage("Folder : " + selectedPath);
                getActivity().getPreferences(Context.MODE_PRIVATE).edit().putString("backupDir", selectedPath).apply();
                tvOfflinePath.setText(Html.fromHtml("Simpan Offline Backup Ke <b>" + backUpHelper.getOfflineBackUpDir() + "</b>"));
            };

    /**
     * The restore runs only after two user steps: the user picks a file through backUpHelper, then
     * accepts the confirmation dialog. RestoreDataFromFile is called only from onPositiveListener,
     * so cancelling leaves the data untouched.
     */
    private void clickedRestoreOffline(){
        Utils.LoggingError("RestoreOffline", "Clicked");
        backUpHelper.showRestoreOfflineDir(s -> {
            File file = new File(s);
            new DialogHelper.ConfirmationDialog(getContext(), new DialogHelper.DialogListener() {
                @Override
                public void onPositiveListener() {
                    backUpHelper.RestoreDataFromFile(file);
                }
            }).show("Mengembalikan Data",
                    "Apakah anda yakin akan menambahkan data dari \n" + file.getName() + "?",
                    "Batal", "Lanjutkan");
        });
    }

    /**
     * Cancelling the previous toast first lets the newest message replace it at once.
     */
    private void showToastMessage(String message) {
        if (toast != null) toast.cancel();
        toast = Toast.makeText(getContext(), message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Writes a fresh database backup into the offline folder, then uploads that same file. The
     * name is the username, an underscore, the current time in the pattern yyyy_MM_dd_HH:mm:ss,
     * and ".bck", so user "ani" gets "ani_" followed by that timestamp and ".bck". The progress
     * dialog shown here closes either in onUploadedFile or at the end of this method.
     */
    private void uploadKeDrive() {
        //upload file to Google Drive
        Helper.showProgressDialog(getActivity(), "Uploading to Google Drive. Please wait...");
        File localPath = new File(backUpHelper.getOfflineBackUpDir());

        String fileName = App.USER_DATA.getUsername() + "_" +
                DateTimeHelper.getDateNowCustomString("yyyy_MM_dd_HH:mm:ss")
                + ".bck";
        boolean backUpFile = App.app().dbLocalHelper.backUpDBToFile(localPath, fileName);
        File file = new File(localPath.toString() + File.separator + fileName);

        if (backUpFile) {
            // The upload starts only when the backup file really exists and the Drive request
            // object is available.
            if (file.exists() && googleDriveHelper.getFileGDriveRequest() != null) {
                googleDriveHelper.getFileGDriveRequest().uploadFile(file, "application/x-sqlite3");
                // Returning here keeps the progress dialog open until onUploadedFile closes it.
                return;
            }
        } else {
            showToastMessage("Back Up Gagal");
        }
        // Reached when the backup failed or the upload could not start; in the second case the
        // dialog closes with no message.
        Helper.dismissProgressDialog();
    }

    /**
     * Checks in order that Play Services is available and that an account is selected, and only
     * then searches Drive. The search results come back in onQueryReturned. Before initViews has
     * run, googleDriveHelper is null and the click does nothing.
     */
    public void clickRestoreDataGDrive() {
        if (googleDriveHelper != null) {
            if (!googleDriveHelper.isGooglePlayServicesAvailable()) {
                showToastMessage("Tidak ada layanan Google Drive di App ini");
                googleDriveHelper.acquireGooglePlayServices();
            } else if (googleDriveHelper.mCredential.getSelectedAccountName() == null) {
                showToastMessage("Pilih akun Google Drive terlebih dahulu");
            } else {
                googleDriveHelper.getFileGDriveRequest().searchFiles();
            }
        }
    }

    /**
     * backUpHelper must be created before the labels below use it. The seven buttons all go to the
     * single onClick dispatcher.
     */
    public void initViews(View view) {
        view.findViewById(R.id.btn_gdrive_backup_time).setOnClickListener(this);
        view.findViewById(R.id.btn_gdrive_backup_account).setOnClickListener(this);
        view.findViewById(R.id.btn_gdrive_backup).setOnClickListener(this);
        view.findViewById(R.id.btn_offline_backup).setOnClickListener(this);
        view.findViewById(R.id.btn_offline_backup_path_dir).setOnClickListener(this);
        view.findViewById(R.id.btn_gdrive_restore).setOnClickListener(this);
        view.findViewById(R.id.btn_offline_restore).setOnClickListener(this);

        TextView textBackUpTime = view.findViewById(R.id.text_back_up_time);
        tvPilihAKun = view.findViewById(R.id.text_pilih_akun);
        TextView textBackUpMessage = view.findViewById(R.id.text_back_up_message);
        tvOfflinePath = view.findViewById(R.id.text_pilih_path_offline);

        // This fragment is passed as both arguments, so the GoogleDriveListener callbacks return
        // to this class.
        googleDriveHelper = new GoogleDriveHelper(this,this);
        backUpHelper = new BackupActivityHelper(getActivity());
        dialogRestoreGDrive = new DialogRestoreGDrive(getActivity());

        textBackUpTime.setText("Back Up " + backUpHelper.getBackUpTime());
        textBackUpMessage.setText(backUpHelper.backUpMessage());

        //offline path
        if (!new File(backUpHelper.getOfflineBackUpDir()).exists()) {
            File internalBackupPath = FileHelper.makeDirInternalStorage("/KeuanganPribadi/backup", null);
            getActivity().getPreferences(Context.MODE_PRIVATE).edit().putString(
                    "backupDir", internalBackupPath.getPath()
            ).commit();
        }
        tvOfflinePath.setText(Html.fromHtml(
                "Simpan Offline Backup Ke <b>" + backUpHelper.getOfflineBackUpDir() + "</b>"));

        // Shows the saved account name, or the "Pilih Akun" prompt when no account has been saved.
        String accountNamePrefs = googleDriveHelper.getAccountNamePrefs();
        if (accountNamePrefs != null)tvPilihAKun.setText(accountNamePrefs);
        else tvPilihAKun.setText("Pilih Akun");


    }

    /**
     * Does nothing when the message equals "Need auth", ignoring case. Otherwise the adapter is
     * created once and reused through updateList on later searches, and the restore dialog shows
     * it.
     */
    @Override
    public void onQueryReturned(boolean success, FileList list, String message) {
        if (!message.equalsIgnoreCase("Need auth")) {
            if (gDriveListAdapter == null) {
                gDriveListAdapter = new GDriveListAdapter(googleDriveHelper,backUpHelper, list);
                gDriveListAdapter.notifyDataSetChanged();
            } else {
                gDriveListAdapter.updateList(list);
            }
            dialogRestoreGDrive.showRestoreList(gDriveListAdapter);
        }
    }

    /**
     * Closes the progress dialog opened by uploadKeDrive. A message containing "1 File di Google
     * Drive" in the non-pro version leads to an upgrade offer. Any other message, including null,
     * is shown as a toast and also as an info dialog.
     */
    @Override
    public void onUploadedFile(boolean success, String message) {
        Helper.dismissProgressDialog();
        if (message != null && (message.contains("1 File di Google Drive") && !Helper.isProVersion())) {
            new DialogHelper.ConfirmationDialog(getContext(), new DialogHelper.DialogListener() {
                @Override
                public void onPositiveListener() {
                    Helper.startActivityPro(getContext());
                }
            }).show("Upgrade Pro",message,"Tutup", "Download Pro");
        } else {
            showToastMessage(message);
            new DialogHelper.InfoDialog(getContext(), null)
                    .setTitle("Upload Status")
                    .setCancelable(true)
                    .show(message);
        }
    }

    @Override
    public void onErrorReceiver(String errorMessage) {
    }

    /**
     * Shows the account that GoogleDriveHelper reports as selected.
     */
    @Override
    public void onSelectedAccount(String accountName) {
        tvPilihAKun.setText(accountName);
    }

    /**
     * Closes the dialog opened by the account button, then lets GoogleDriveHelper handle the
     * account picker or Play Services result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Helper.dismissProgressDialog();
        googleDriveHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Dispatches on the clicked view's id. For Drive backup, a backUpTimeIndex below 3 only shows
     * the backup message, exactly 3 asks for confirmation and then uploads, and any higher value
     * does nothing.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_gdrive_backup_time) {
            Helper.showDialog(getContext(), "Backup", backUpHelper.backUpMessage()+". \nKlik Back up Data untuk Memulai.");
        } else if (id == R.id.btn_gdrive_backup_account) {
            Helper.showProgressDialog(getActivity(), "Opening Account...");
            googleDriveHelper.selectingAccount();
        } else if (id == R.id.btn_gdrive_backup) {
            if (backUpHelper.backUpTimeIndex() < 3 )
                showToastMessage(backUpHelper.backUpMessage());
            else if (backUpHelper.backUpTimeIndex() == 3) {
                new DialogHelper.ConfirmationDialog(getContext(), new DialogHelper.DialogListener() {
                    @Override
                    public void onPositiveListener() {
                        uploadKeDrive();
                    }
                }).show("Backup Data", "Backup Data ke Google Drive sekarang?", "Batal", "Backup");
            }
        } else if (id == R.id.btn_offline_backup) {
            // Creates the same timestamped .bck file as uploadKeDrive, but keeps it only in the
            // offline folder, and reports the folder and file name on success.
            new DialogHelper.ConfirmationDialog(getContext(), new DialogHelper.DialogListener() {
                @Override
                public void onPositiveListener() {
                    File localPath = new File(backUpHelper.getOfflineBackUpDir());
                    String fileName = App.USER_DATA.getUsername() + "_" +
                            DateTimeHelper.getDateNowCustomString("yyyy_MM_dd_HH:mm:ss")
                            + ".bck";
                    if (App.app().dbLocalHelper.backUpDBToFile(localPath, fileName)) {
                        Helper.showDialog(getContext(),"Back Up Sukses!","Back Up Data ke\n" + localPath.toString() + "\n" + fileName);
                    } else showToastMessage("Back Up Gagal");
                }
            }).show("Backup Data","Membuat file backup offline sekarang?", "Batal","Backup Offline");
        } else if (id == R.id.btn_offline_backup_path_dir) {
            backUpHelper.showBackUpDirDialog(offlinePathListener);
        } else if (id == R.id.btn_offline_restore) {
            clickedRestoreOffline();
        } else if (id == R.id.btn_gdrive_restore) {
            clickRestoreDataGDrive();
        }
    }

    /**
     * Hides the soft keyboard and sets the title when attached, then wires the views through
     * initViews.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.backup_view, container,false);
        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            getActivity().setTitle(R.string.back_and_restore_data);
        }
        initViews(view);
        return view;
    }

    /**
     * Passes the result to EasyPermissions with this fragment as the receiver of its callbacks.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

}

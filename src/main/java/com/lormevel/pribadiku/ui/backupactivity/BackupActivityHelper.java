/*
 * Manages backup settings for an activity and starts restores. The chosen schedule index is kept
 * in the activity's private preferences under BACKUP_TIMES_INDEX. backUpTimeDialog writes that
 * index, while backUpTimeIndex, getBackUpTime and backUpMessage read it back with a default of 3.
 * Offline backups use the "backupDir" preference, or else the folder the constructor creates. The
 * two storage-chooser dialogs only pass on the caller's listener, and RestoreDataFromFile hands
 * the chosen file to a background restore task.
 */
package com.lormevel.pribadiku.ui.backupactivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.widget.NumberPicker;

import com.zalnorix.storagechooser.Content;
import com.zalnorix.storagechooser.StorageChooser;
import com.lormevel.pribadiku.helper.FileHelper;

import java.io.File;
import java.lang.ref.WeakReference;

public class BackupActivityHelper {

    private Activity backupActivity;
    private File backUpDir;
    /**
     * Labels shown in the schedule dialog; a stored index selects one of them, so their order must
     * match the cases in backUpMessage.
     */
    private String[] backUpTimes = {
            "Harian",
            "Mingguan",
            "Bulanan",
            "Manual"
    };
    /**
     * Pending choice while the dialog is open; it is reloaded from preferences each time the
     * dialog opens and only saved by the OK button.
     */
    private int selectedBackUp = 0;
    public static String BACKUP_TIMES_INDEX = "backupTimes";


    public BackupActivityHelper(Activity backupActivity) {
        this.backupActivity = backupActivity;
        // Created once per helper and used as the fallback answer of getOfflineBackUpDir.
        backUpDir = FileHelper.makeDirInternalStorage("/KeuanganPribadi/backup/", null);
    }

    public void RestoreDataFromFile(File backupFile) {
        // The task gets only a weak reference, so a running restore does not keep this activity
        // from being collected.
        RestoreDataFromFile restoreData = new RestoreDataFromFile(
                new WeakReference<Activity>(backupActivity),
                backupFile
        );
        // Runs on the shared thread pool instead of the serial default, so it does not wait behind
        // other AsyncTasks.
        restoreData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public String backUpMessage() {
        String message = "";

        // An unknown index leaves the message empty; with no stored choice the default 3 yields
        // the manual-backup text.
        switch (backUpTimeIndex()) {
            case 0:
                message = "Back Up otomatis ke Google Drive Setiap Hari jam 21.00";
                break;
            case 1:
                message = "Back Up otomatis ke Google Drive Setiap Minggu jam 21.00";
                break;
            case 2:
                message = "Back Up otomatis ke Google Drive Setiap tanggal 1 jam 21.00";
                break;
            case 3:
                message = "Back Up ke Google Drive Secara Manual";
                break;
            default:
                break;

        }


        return message;
    }

    public void backUpTimeDialog(final NumberPicker.Formatter formatter) {
        AlertDialog.Builder builder = new AlertDialog.Builder(backupActivity, 5);
        builder.setTitle("Pilih Waktu Backup");
        selectedBackUp = backupActivity.getPreferences(Context.MODE_PRIVATE).getInt(BACKUP_TIMES_INDEX, 3);
        int checkedItem = selectedBackUp;
        // Tapping a choice only updates the field; cancelling throws it away because nothing is
        // written until OK.
        builder.setSingleChoiceItems(backUpTimes, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedBackUp = which;
            }
        });
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = backupActivity.getPreferences(Context.MODE_PRIVATE).edit();
                editor.putInt(BACKUP_TIMES_INDEX, selectedBackUp);
                editor.apply();
                // The caller's formatter serves as a callback with the saved index; the string it
                // returns is not used.
                formatter.format(selectedBackUp);

            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    public int backUpTimeIndex() {
        // Same key and default as the dialog, so with nothing saved this reports index 3, the last
        // label.
        return backupActivity.getPreferences(Context.MODE_PRIVATE).getInt(BACKUP_TIMES_INDEX, 3);
    }

    public String getBackUpTime() {
        return backUpTimes[this.backUpTimeIndex()];
    }


    //offline
    public String getOfflineBackUpDir() {
        SharedPreferences pref = backupActivity.getPreferences(Context.MODE_PRIVATE);
        // The stored path wins; otherwise the constructor's directory is returned as a string.
        return pref.getString("backupDir", backUpDir.toString());
    }


    /**
     * Directory picker that lets the user create folders or type a path; the selection arrives
     * through the supplied listener.
     */
    public void showBackUpDirDialog(StorageChooser.OnSelectListener onSelectListener) {
        StorageChooser chooseDir = new StorageChooser.Builder()
                .withActivity(backupActivity)
                .setDialogTitle("Pilih File Back Up")
                .withFragmentManager(backupActivity.getFragmentManager())
                .withMemoryBar(true)
                .allowAddFolder(true)
                .allowCustomPath(true)
                .setType("dir")
                .showHidden(true)
                .skipOverview(true)
                .build();

        chooseDir.setOnSelectListener(onSelectListener);
        chooseDir.show();
    }

    public void showRestoreOfflineDir(StorageChooser.OnSelectListener onSelectListener) {
        Content titleDialog = new Content();
        titleDialog.setOverviewHeading("Pilih File Backup (.bck)");

        // Same chooser set up for files, limited to the "bck" extension, with the heading supplied
        // through the Content object.
        StorageChooser fileChose = new StorageChooser.Builder()
                .withActivity(backupActivity)
                .setDialogTitle("Pilih File Back Up")
                .withFragmentManager(backupActivity.getFragmentManager())
                .withMemoryBar(true)
                .allowAddFolder(true)
                .setFileExtension("bck")
                .withContent(titleDialog)
                .allowCustomPath(true)
                .setType("file")
                .showHidden(true)
                .skipOverview(true)
                .build();
        fileChose.setOnSelectListener(onSelectListener);
        fileChose.show();
    }


}

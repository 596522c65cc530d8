/*
 * Holds an activity and a default backup directory under internal storage, starts restore tasks on
 * the shared thread-pool executor, and reports the backup directory, preferring a value saved in
 * the activity's private preferences.
 */
package com.lormevel.pribadiku.ui.uihelper;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.lormevel.pribadiku.helper.FileHelper;

import java.io.File;
import java.lang.ref.WeakReference;

public class BackupActivityHelper {
    private Activity backupActivity;
    private  File backUpDir;
    public BackupActivityHelper(Activity activity){
        this.backupActivity=activity;
        backUpDir=FileHelper.makeDirInternalStorage("/KeuanganPribadi/backup/",null);
    }

    public void restoreDataFromFile(File migrationFile) {
        // The task gets only a weak reference, so it does not keep the activity alive while it
        // runs.
        RestoreDataFromFile restoreTask=new RestoreDataFromFile(new WeakReference<Activity>(backupActivity),migrationFile);
        restoreTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public  String getOfflineBackUpDir() {
        return backupActivity.getPreferences(Context.MODE_PRIVATE).getString("backupDir",backUpDir.toString());
    }
}

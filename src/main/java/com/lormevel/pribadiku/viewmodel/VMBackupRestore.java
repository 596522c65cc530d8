/*
 * Keeps a list of listeners to tell when a backup or restore has finished, and passes a data reset
 * straight to DBQuery. The notify methods call the listeners synchronously on the calling thread,
 * in the order they were added. removeObservers drops every listener at once.
 */
package com.lormevel.pribadiku.viewmodel;

import androidx.lifecycle.ViewModel;

import com.lormevel.pribadiku.helper.db.DBQuery;

import java.sql.SQLException;
import java.util.ArrayList;

public class VMBackupRestore extends ViewModel {

    private final ArrayList<BackupRestoreListener> listeners = new ArrayList<>();

    public void addListener(BackupRestoreListener listener) {
        listeners.add(listener);
    }

    public void notifyBackupSuccess(){
        if (listeners.size()>0) for (BackupRestoreListener listener : listeners)listener.onBackupSuccess();
    }

    public void notifyRestoreSuccess(){
        if (listeners.size()>0) for (BackupRestoreListener listener : listeners)listener.onRestoreSuccess();
    }

    public void removeListener(BackupRestoreListener listener) {
        listeners.remove(listener);
    }

    public void removeObservers() {
        listeners.clear();
    }

    /**
     * Runs on the calling thread and lets the SQLException from DBQuery reach the caller.
     */
    public void resetData() throws SQLException {
        DBQuery.resetData();
    }

    public interface BackupRestoreListener {

        void onBackupSuccess();

        void onRestoreSuccess();
    }
}

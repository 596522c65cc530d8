package com.lormevel.pribadiku.helper.gdrive;

import com.google.api.services.drive.model.FileList;

import java.io.File;

/**
 * Callbacks for Drive operations. In a query, error true means failure. In upload, success true,
 * and in download and delete, status true means success.
 */
public interface GoogleDriveListener {
    void onSelectedAccount(String accountName);
    void onQueryReturned(boolean error, FileList result, String message);
    void onUploadedFile(boolean success, String message);
    void onErrorReceiver(String message);

    interface GoogleDriveDownloaded{
        void onDownloadedFile(boolean status, File fileTemp);
    }

    interface GoogleDriveDeleted{
        void onDeletedFile(boolean status);
    }
}

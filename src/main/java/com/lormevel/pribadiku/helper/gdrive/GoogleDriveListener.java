package com.lormevel.pribadiku.helper.gdrive;

import com.google.api.services.drive.model.FileList;

import java.io.File;

/**
 * Callbacks for Drive operations. In the methods here, error true means failure. In download and
 * delete, status true means success.
 */
public interface GoogleDriveListener {
    void onSelectedAccount(String accountName);
    void onQueryReturned(boolean error, FileList result, String message);
    void onUploadedFile(boolean error, String message);
    void onErrorReceiver(String message);

    interface GoogleDriveDownloaded{
        void onDownloadedFile(boolean status, File fileTemp);
    }

    interface GoogleDriveDeleted{
        void onDeletedFile(boolean status);
    }
}

/*
 * Lists up to 100 Drive files, ids and names only, on a background thread while a progress dialog
 * covers the activity. onPreExecute shows the dialog and doInBackground runs the query, keeping
 * any exception in mLastError. Either onPostExecute or onCancelled then closes the dialog and
 * reports. The listener gets the FileList itself, and a text summary is shown in a dialog.
 */
package com.lormevel.pribadiku.helper.gdrive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class MakeRequestTask extends AsyncTask<Void, Void, List<String>> {
    private Drive mService;
    /**
     * Written on the background thread and read in onPostExecute. AsyncTask makes the write
     * visible on the main thread.
     */
    private FileList result;
    private Exception mLastError;
    private GoogleDriveListener googleDriveListener;
    private ProgressDialog mProgress;
    private Activity activity;

    /**
     * The task lists the files of service for the activity, showing a progress dialog on it while
     * it runs, and reports to listener, which may be null.
     */
    MakeRequestTask(Activity activity, Drive service, GoogleDriveListener listener) {
        this.activity = activity;
        mService = service;
        googleDriveListener = listener;
        mProgress = new ProgressDialog(activity);
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        try {
            return getDataFromApi();
        } catch (Exception e) {
            mLastError = e;
            // Cancelling sends completion to onCancelled instead of onPostExecute, and onCancelled
            // inspects mLastError.
            cancel(true);
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<String> output) {
        mProgress.dismiss();
        // An empty listing is reported as an error, e.g. zero files gives onQueryReturned(true,
        // null, "No results returned.").
        if (output == null || output.size() == 0) {
            GDriveUtils.showDialogMessageError(activity,"No results returned.");
            if (googleDriveListener!=null) googleDriveListener.onQueryReturned(true,null,"No results returned.");
        } else {
            // The header goes only into the shown text. The listener receives the FileList itself.
            output.add(0, "Data retrieved using the Drive API:");
            if (googleDriveListener!=null) googleDriveListener.onQueryReturned(false, result, "");
            GDriveUtils.showDialogMessageError(activity,TextUtils.join("\n", output));
        }
    }

    private List<String> getDataFromApi() throws IOException {
        List<String> fileInfo = new ArrayList<>();
        if (result != null) result.clear();
        // The fields mask limits each entry to its id and name, so other File properties such as
        // size are absent here.
        result = mService.files().list()
                .setPageSize(100)
                .setFields("nextPageToken, files(id, name)")
                .execute();
        List<File> files = result.getFiles();
        if (files != null) {
            for (File file : files) {
                fileInfo.add(String.format("%s coba (%s)\n",
                        file.getName(), file.getId()));
            }
        }
        return fileInfo;
    }

    @Override
    protected void onCancelled() {
        mProgress.hide();
        if (mLastError != null) {
            // A Play Services problem reopens the availability dialog. An auth problem launches
            // the consent screen under REQUEST_AUTHORIZATION, and an OK result there makes
            // GoogleDriveHelper retry. Neither case informs the listener.
            if (mLastError instanceof GooglePlayServicesAvailabilityIOException) {
                GDriveUtils.showGooglePlayServicesAvailabilityErrorDialog(activity,
                        ((GooglePlayServicesAvailabilityIOException) mLastError)
                                .getConnectionStatusCode());
            } else if (mLastError instanceof UserRecoverableAuthIOException) {
                activity.startActivityForResult(
                        ((UserRecoverableAuthIOException) mLastError).getIntent(),
                        GoogleDriveHelper.REQUEST_AUTHORIZATION);
            } else {
                GDriveUtils.showDialogMessageError(activity,"The following error occurred:\n"
                        + mLastError.getMessage());
                if (googleDriveListener!=null) googleDriveListener.onQueryReturned(true,null,"The following error occurred:\n"
                        + mLastError.getMessage());
            }
        } else {
            // A null mLastError means the task was cancelled from outside doInBackground's catch.
            GDriveUtils.showDialogMessageError(activity,"Request cancelled.");
            if (googleDriveListener!=null) googleDriveListener.onQueryReturned(true,null,"Request cancelled.");
        }
    }

    @Override
    protected void onPreExecute() {
        mProgress.show();
    }
}

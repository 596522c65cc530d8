/*
 * Runs Google Drive file calls through one Drive client that the constructor builds from the
 * caller's account credential. Most operations run inside an AsyncTaskHelper. doInBackground makes
 * the network call and records its outcome, and onFinished reports it through GoogleDriveListener
 * or a per-call listener. Where a progress dialog is used, onPrepare shows it and onFinished
 * dismisses it. When Drive needs consent, the UserRecoverableAuthIOException intent is started
 * with REQUEST_AUTHORIZATION and a boolean extra named after the operation. Uploaded files live in
 * the appDataFolder space and are listed by names containing the current username.
 */
package com.lormevel.pribadiku.helper.gdrive;

import android.app.Activity;
import android.widget.Toast;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.viewmodel.AsyncTaskHelper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

public class FileGDriveRequest {
    /**
     * One client shared by every operation; its requests are authorised with the credential given
     * to the constructor.
     */
    private final Drive mService;
    /**
     * Starts consent intents and is the context for progress dialogs and toasts.
     */
    private final Activity activity;
    /**
     * May be null; every use checks for null first.
     */
    private final GoogleDriveListener googleDriveListener;

    public FileGDriveRequest(Activity act, GoogleAccountCredential credential,GoogleDriveListener listener) {
        activity = act;
        googleDriveListener = listener;

        // AndroidHttp picks an HTTP transport suited to the device, and JacksonFactory handles
        // Drive's JSON.
        HttpTransport transport = AndroidHttp.newCompatibleTransport();
        JacksonFactory jsonFactory = JacksonFactory.getDefaultInstance();
        mService = new Drive.Builder(
                transport,
                jsonFactory,
                credential)
                .setApplicationName("Keuangan Pribadi ku")
                // The stand-in Drive server's address can be set here; by default the real one.
                .setRootUrl(System.getProperty("pribadiku.drive.rootUrl", Drive.DEFAULT_ROOT_URL))
                .build();
    }


    /**
     * Creates a folder with the Drive folder MIME type and no parent, so Drive places it in the
     * root of My Drive. Each call makes another folder, since Drive allows duplicate names. Only
     * the new id is requested, and it is just logged.
     */
    public void createFolder(){
        new AsyncTaskHelper() {
            @Override
            public void doInBackground() {
                Utils.LoggingError("createFolder","createFolder");
                try{
                    File folder = new File();
                    folder.setName("KeuanganPribadiKu");
                    folder.setMimeType("application/vnd.google-apps.folder");
                    File file = mService.files().create(folder)
                            .setFields("id")
                            .execute();
                    Utils.LoggingError("createFolder","id folder : "+file.getId());
                } catch (UserRecoverableAuthIOException e) {
                    // The consent result comes back to the activity under REQUEST_AUTHORIZATION;
                    // the boolean extra marks which operation asked for it.
                    activity.startActivityForResult(e.getIntent().putExtra("createFolder",true), GoogleDriveHelper.REQUEST_AUTHORIZATION);
                } catch (IOException e) {
                    e.printStackTrace();
                    Utils.LoggingError("createFolder","error : "+e.toString());
                }
            }

            @Override
            public void onFinished() {

            }

            @Override
            public void onPrepare() {

            }
        }.start();
    }


    /**
     * Unlike the other operations, this calls Drive directly on the calling thread and reports
     * only to standard output. The local path is relative, so it resolves against the process
     * working directory. The parent folder id is fixed.
     */
    public void insertFileToFolder(){
        try {
            // File's metadata.
            File fileMetadata = new File();
            fileMetadata.setName("photo.jpg");
            // File's parent folder.
            fileMetadata.setParents(Collections.singletonList("0BwwA4oUTeiV1TGRPeTVjaWRDY1E"));

            java.io.File inputFile = new java.io.File("files/photo.jpg");
            FileContent mediaContent = new FileContent("image/jpeg", inputFile);
            File file = mService.files().create(fileMetadata, mediaContent)
                    .setFields("id, parents")
                    .execute();
            System.out.println("File ID: " + file.getId());
        } catch (UserRecoverableAuthIOException e) {
            activity.startActivityForResult(e.getIntent().putExtra("insertFileToFolder",true), GoogleDriveHelper.REQUEST_AUTHORIZATION);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the newest 50 files in appDataFolder whose names contain the username, asking only for
     * id, name and size. nextPageToken is requested but never read, so only the first page is
     * reported.
     */
    public void searchFiles(){
        new AsyncTaskHelper() {
            FileList result = null;
            private String errorMessage = "No Error";
            @Override
            public void doInBackground() {
                Utils.LoggingError("searchFiles","searchFiles");
                try{
                    result = mService.files().list()
                            .setSpaces("appDataFolder")
                            .setFields("nextPageToken, files(id, name, size)")
                            .setPageSize(50)
                            .setOrderBy("createdTime desc")
                            .setQ("name contains '"+ escapeQuery(App.USER_DATA.getUsername())+"'")
                            .execute();
                    for (File file: result.getFiles()) {
                        Utils.LoggingError("searchFiles","Found file: " + file.getName() + " (" + file.getId() + ")\n");
                    }

                } catch (UserRecoverableAuthIOException e) {
                    activity.startActivityForResult(e.getIntent().putExtra("searchFiles",true), GoogleDriveHelper.REQUEST_AUTHORIZATION);
                    errorMessage = "Need auth";
                } catch (IOException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            }

            @Override
            public void onFinished() {
                if (googleDriveListener != null) {
                    // A successful call leaves errorMessage at No Error, so this branch reports
                    // the list with No Error. A failed call reports false: a message containing
                    // tonton iklan is passed through, any other becomes No Files. Need auth, or a
                    // null message from an IOException, takes the else branch and reports true
                    // with no list.
                    if (errorMessage  != null && !errorMessage.equalsIgnoreCase("Need auth")) {
                        googleDriveListener.onQueryReturned(false,result!=null?result:null,result!=null?"No Error":errorMessage.contains("tonton iklan")?errorMessage:"No Files");
                    }else{
                        googleDriveListener.onQueryReturned(true,null,"Need auth");
                    }
                }
                Helper.dismissProgressDialog();
            }

            @Override
            public void onPrepare() {
                Helper.showProgressDialog(activity,"Menampilkan List Back Up Google Drive");
            }
        }.start();
    }


    public void deleteFile(final String fileId, final GoogleDriveListener.GoogleDriveDeleted listener) {
        new AsyncTaskHelper() {
            // Becomes true only after delete executes without throwing. After a consent request it
            // stays false, so the toast reports failure while the consent screen opens.
            private boolean result = false;
            @Override
            public void doInBackground() {
                try{
                    mService.files().delete(fileId).execute();
                    result = true;
                } catch (UserRecoverableAuthIOException e) {
                    activity.startActivityForResult(e.getIntent().putExtra("deleteFile",true), GoogleDriveHelper.REQUEST_AUTHORIZATION);
                } catch (IOException e) {
                    System.out.println("An error occurred: " + e);

                }
            }

            @Override
            public void onFinished() {
                Helper.dismissProgressDialog();
                Toast.makeText(activity,result?"Hapus file Drive berhasil":"Gagal Hapus file Drive",Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onDeletedFile(result);
                }
            }

            @Override
            public void onPrepare() {
                Helper.showProgressDialog(activity,"Menghapus File Drive");
            }
        }.start();

    }

    public void downloadFile(final String fileId, final java.io.File fileOutput, final GoogleDriveListener.GoogleDriveDownloaded listener){
        new AsyncTaskHelper() {
            @Override
            public void doInBackground() {
                Utils.LoggingError("BackupData","fileOutput : "+fileOutput.getPath());
                Utils.LoggingError("BackupData","fileOutput : "+fileOutput.getParentFile().getPath());
                // Parent directories and an empty file are created first so the stream can open.
                // On any IOException, including a consent request, the file is deleted again.
                if(!fileOutput.getParentFile().exists()){
                    fileOutput.getParentFile().mkdirs();
                }

                try{
                    if(!fileOutput.exists()){
                        fileOutput.createNewFile();
                    }

                    try (FileOutputStream outputStream = new FileOutputStream(fileOutput)) {
                        mService.files().get(fileId)
                                .executeMediaAndDownloadTo(outputStream);
                    }
                } catch (UserRecoverableAuthIOException e) {
                    fileOutput.delete();
                    activity.startActivityForResult(e.getIntent().putExtra("downLoadFile",true), GoogleDriveHelper.REQUEST_AUTHORIZATION);
                }catch (IOException e) {
                    fileOutput.delete();
                    e.printStackTrace();
                }


            }

            @Override
            public void onFinished() {
                Helper.dismissProgressDialog();
                // File existence serves as the success flag because each catch above deletes the
                // file.
                Toast.makeText(activity,fileOutput.exists()?"Download file backUp berhasil":"Gagal Download file backUp",Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onDownloadedFile(fileOutput.exists(),fileOutput);
                }
            }

            @Override
            public void onPrepare() {
                Helper.showProgressDialog(activity,"Mengunduh File Backup");
            }
        }.start();
    }

    public void uploadFile(final java.io.File fileName, final String mime){
        // A missing local file is reported at once on the calling thread, and no task starts.
        if (!fileName.exists()){
            if (googleDriveListener != null) {
                googleDriveListener.onUploadedFile(false,fileName.toString()+" not Founded");
            }
            return;
        }

        new AsyncTaskHelper() {
            File result = null;
            boolean success = false;
            String errorMessage = "No Error";
            @Override
            public void doInBackground() {
                Utils.LoggingError("uploadFile","uploadFile");
                try{
                    // Without the pro version, the user's existing files are listed first, up to
                    // 100. If any is found, the tonton iklan message is set and nothing is
                    // uploaded.
                    if (!Helper.isProVersion()){
                        FileList fileList = mService.files().list()
                                .setSpaces("appDataFolder")
                                .setFields("nextPageToken, files(id, name)")
                                .setPageSize(100)
                                .setQ("name contains '"+ escapeQuery(App.USER_DATA.getUsername())+"'")
                                .setOrderBy("createdTime desc")
                                .execute();
                        if(fileList.getFiles().size() > 0) {
                            errorMessage = "Silahkan tonton iklan untuk dapat melakukan lebih banyak backup dan restore di Google Drive.\n";
                            success = false;
                            return;
                        }
                        return;
                    }

                    // The upload keeps the local file name and goes into appDataFolder, the space
                    // searchFiles lists. That space is hidden from the user's normal Drive view.
                    File folder = new File();
                    folder.setName(fileName.getName());
                    folder.setParents(Collections.singletonList("appDataFolder"));
                    Utils.LoggingError("uploadFile","file : "+fileName.toString());

                    FileContent memberFile = new FileContent(mime,fileName);
                    result = mService.files().create(folder, memberFile)
                            .setFields("id")
                            .execute();
                    Utils.LoggingError("uploadFile","uploadFile id : "+result.getId());

                    success = true;
                    errorMessage = "File Uploaded to Google Drive!";
                } catch (UserRecoverableAuthIOException e) {
                    activity.startActivityForResult(e.getIntent().putExtra("uploadFile",true), GoogleDriveHelper.REQUEST_AUTHORIZATION);
                    errorMessage = "Need auth";
                } catch (IOException e) {
                    e.printStackTrace();
                    errorMessage = e.getMessage();
                }
            }

            @Override
            public void onFinished() {
                // No progress dialog is used here. The listener receives success with
                // errorMessage, which is the Drive error text, Need auth, the ad message or the
                // upload text.
                Utils.LoggingError("uploadFile","errorMessage : "+errorMessage);
                if (googleDriveListener != null) {
                    googleDriveListener.onUploadedFile(success,errorMessage);
                }
            }

            @Override
            public void onPrepare() {

            }
        }.start();
    }

    /**
     * Escapes a value for a single-quoted Drive query string. Backslashes are doubled before
     * quotes get their backslash, otherwise the added backslash would itself be doubled. For
     * example O'Neil becomes O\'Neil and a\b becomes a\\b. A null value becomes the text null
     * through String.valueOf.
     */
    private static String escapeQuery(String value) {
        return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
    }
}

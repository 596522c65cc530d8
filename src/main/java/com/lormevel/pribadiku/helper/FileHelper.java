/*
 * Stores a UserData object on storage, and opens or shares files through other apps. The object is
 * serialized with Java object streams into a fixed-name file under a KeuanganPribadi/database
 * folder. makeDirInternalStorage places that folder in app-specific storage from Android 10 and in
 * public storage below it. setUserData writes the file and then hands its bytes to DBQuery.login,
 * while getUserData and getUserDataDB read it back from the file or from the data column of
 * tbl_data. Both readers go through UserDataInputStream and return null on any failure. The open
 * and share methods turn a File into a URI and start an external activity with it.
 */
package com.lormevel.pribadiku.helper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.helper.db.DBQuery;
import com.lormevel.pribadiku.model.UserData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.sql.ResultSet;

public class FileHelper {
    private static final String TAG = "FileHelper";

    /**
     * Reads back a UserData and no other class. Below Android 10 the user file and the database
     * lie in public storage, where another app could put other objects in their place.
     */
    private static class UserDataInputStream extends ObjectInputStream {
        UserDataInputStream(InputStream in) throws IOException {
            super(in);
        }

        @Override
        protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
            // Every class descriptor in the stream passes through here, not only the top-level
            // one, so a UserData holding a field of any other serializable class type would also
            // be refused. String values and primitive fields have no class descriptor of their own
            // and still pass.
            if (!desc.getName().equals(UserData.class.getName())) {
                throw new InvalidClassException(desc.getName(), "not a UserData");
            }
            return super.resolveClass(desc);
        }
    }

    /**
     * Looks the file up by the hashCode of the given name inside the database folder, so the same
     * name always maps to the same file. Returns true only if the file existed and was deleted,
     * and false when it was absent or any step threw, such as a null name or a null folder.
     */
    public static boolean deleteObjectFile(String nama_file) {
        try {
            File dir = makeDirInternalStorage("/KeuanganPribadi/database", null);
            File file = new File(dir.toString() + "/" + nama_file.hashCode());

            if (file.exists()) {
                return file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static File getFile(String folder, String namaFile) {
        // Resolves against the shared public directory of the given type, not the app-specific one
        // makeDirInternalStorage uses from Android 10, and doesn't check that the file exists.
        return new File(Environment.getExternalStoragePublicDirectory(folder), namaFile);
    }

    public static UserData getUserData() {
        try {
            File dir = makeDirInternalStorage("/KeuanganPribadi/database", null);
            // The fixed name here is the same one setUserData writes, so the two must change
            // together.
            File file = new File(dir.toString() + "/" + "1790047861");
            if (!file.exists()) {
                return null;
            }

            try (FileInputStream fin = new FileInputStream(file);
                 ObjectInputStream ois = new UserDataInputStream(fin)) {
                // Anything other than a UserData already fails in resolveClass, and that exception
                // lands in the outer catch, so null is returned rather than a bad cast.
                UserData loadedObject = (UserData) ois.readObject();
                Utils.LoggingError("saveObjectToFile", "read object file : " + "1790047861");
                ois.close();
                return loadedObject;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static UserData getUserDataDB() {
        try {
            // first() requires the driver to give a result set that can move to its first row; a
            // forward-only one throws and null is returned. Only the first row's data column is
            // read, so further rows are ignored.
            ResultSet resultSet = App.app().dbLocalHelper.executeQueryData("select * from tbl_data").executeQuery();

            if (resultSet != null) {
                try {
                    if (resultSet.first()) {
                        byte[] data = resultSet.getBytes("data");
                        ByteArrayInputStream bis = new ByteArrayInputStream(data);
                        try (ObjectInputStream in = new UserDataInputStream(bis)) {
                            return (UserData) in.readObject();
                        }
                    }
                } finally {
                    // Closed in finally so the cursor is released on the return from inside the
                    // try as well as on a failed read.
                    resultSet.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isImageFiles(File file) {
        // Matches on the lower-cased name, so PHOTO.JPG counts as an image; only the name decides,
        // and the content is never read.
        if (
                file.getName().toLowerCase().endsWith(".jpg") ||
                        file.getName().toLowerCase().endsWith(".jpeg") ||
                        file.getName().toLowerCase().endsWith(".png") ||
                        file.getName().toLowerCase().endsWith(".bmp") ||
                        file.getName().toLowerCase().endsWith(".gif") ||
                        file.getName().toLowerCase().endsWith(".webp")) {
            return true;
        }

        return false;
    }

    /**
     * key is a directory path that is made if missing; name, when not null, is only joined onto
     * the returned path and isn't created. From Android 10 the folder is in app-specific external
     * storage, and below that it sits in the shared public tree. getExternalFilesDir can return
     * null, for example when shared storage is unavailable, and that null is returned unchanged.
     */
    public static File makeDirInternalStorage(String key, String name) {
        File file;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            file = App.app().getExternalFilesDir(key);
        } else {
            file = new File(Environment.getExternalStoragePublicDirectory(key), "");
        }

        if (file != null) {
            if (!file.exists()) {
                boolean isMkdirs = file.mkdirs();
                // A failed mkdirs is only logged; the path is still returned, and the caller's
                // later file access fails instead.
                Utils.LoggingError(TAG, "makeDirInternalStorage : " + isMkdirs);
            }
            if (name != null) {
                file = new File(file.getPath(), name);
            }
        }
        return file;
    }

    public static void openFile(Activity activity, File file) {
        if (file.exists()) {
            Uri path;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                path = FileProvider.getUriForFile(activity, "com.lormevel.pribadiku.dausprovider", file);
            } else {
                path = Uri.fromFile(file);
            }

            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Lets the receiving app read the content URI without holding storage permission
            // itself.
            pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            String mimeType = "*/*";
            String extension = file.toString();
            if (extension.endsWith(".doc") || extension.endsWith(".docx")) {
                // Word document
                mimeType = "application/msword";
            } else if (extension.endsWith(".pdf")) {
                // PDF file
                mimeType = "application/pdf";
            } else if (extension.endsWith(".ppt") || extension.endsWith(".pptx")) {
                // Powerpoint file
                mimeType = "application/vnd.ms-powerpoint";
            } else if (extension.endsWith(".xls") || extension.endsWith(".xlsx")) {
                // Excel file
                mimeType = "application/vnd.ms-excel";
            } else if (extension.endsWith(".zip") || extension.endsWith(".rar")) {
                // ZIP or RAR archive
                mimeType = extension.endsWith(".zip") ? "application/zip" : "application/x-rar-compressed";
            } else if (extension.endsWith(".rtf")) {
                // RTF file
                mimeType = "application/rtf";
            } else if (extension.endsWith(".csv")) {
                // CSV file
                mimeType = "text/csv";
            } else if (isImageFiles(file)) {
                // Image file
                mimeType = "image/jpeg";
            }

            pdfIntent.setDataAndType(path, mimeType);
            activity.startActivity(pdfIntent);
        }
    }

    /**
     * Reads the whole file into memory 1024 bytes at a time. Returns null when the file can't be
     * opened, because the output buffer is created only after the open succeeds.
     */
    private static byte[] readFile(String filePath) {
        ByteArrayOutputStream bos = null;
        try {
            File file = new File(filePath);
            try (FileInputStream fis = new FileInputStream(file)) {
                byte[] buffer = new byte[1024];
                bos = new ByteArrayOutputStream();
                for (int len; (len = fis.read(buffer)) != -1; ) {
                    bos.write(buffer, 0, len);
                }
            }
        } catch (Exception e) {
            Utils.LoggingError(TAG, "readFile : " + e.getMessage());
        }
        return bos != null ? bos.toByteArray() : null;
    }

    /**
     * Replaces the stored file rather than writing over it: the old file is deleted, a new one is
     * created, and the object is written only if createNewFile reports success. All failures,
     * including an object that can't be serialized, are printed and swallowed, so callers get no
     * signal that nothing was saved.
     */
    public static void setUserData(UserData userData) {
        try {
            File dir = makeDirInternalStorage("/KeuanganPribadi/database", null);
            File file = new File(dir.toString() + "/" + "1790047861");
            if (file.getParentFile() != null) {
                if (!file.getParentFile().exists()) {
                    boolean isMkdirs = file.getParentFile().mkdirs();
                    Utils.LoggingError(TAG, "setUserData isMkdirs: " + isMkdirs);
                }
            }

            if (file.exists()) {
                boolean isMkdirs = file.delete();
                Utils.LoggingError(TAG, "setUserData isMkdirs: " + isMkdirs);
            }

            boolean isMkdirs = file.createNewFile();
            if (isMkdirs) {
                FileOutputStream fos = new FileOutputStream(file);
                ObjectOutputStream oos = new ObjectOutputStream(fos);
                oos.writeObject(userData);
                // The object stream is closed before the file is read back so its buffered bytes
                // reach the file; reading earlier could hand a truncated stream on.
                oos.close();
                fos.close();

                // Passes on the exact serialized bytes just written, read back through readFile,
                // which gives null if the file can't be opened.
                DBQuery.login(readFile(file.toString()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareCSVFile(Context context, File file, String title) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        Uri fileUri = FileProvider.getUriForFile(context,
                "com.lormevel.pribadiku.dausprovider",
                file);
        Uri mCapturedImageURI = MediaStore.Files.getContentUri("external");

        share.putExtra(Intent.EXTRA_STREAM, fileUri);

        ContentResolver cR = context.getContentResolver();
        String mime = cR.getType(fileUri);

        share.setDataAndType(fileUri, mime);
        share.setType("text/*");
        context.startActivity(Intent.createChooser(share, title));
    }

    /**
     * From API 30 the image is first copied into the shared MediaStore images collection and that
     * URI string is shared. insertImage returns null on failure or throws when the file is
     * missing, and either way the FileProvider URI is used instead. At API 29 and below, path
     * stays the plain file path, which is what gets parsed as the URI.
     */
    public static void shareFile(Context context, File file, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        String path = file.getPath();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            try {
                path = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getPath(), file.getName(), null);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                path = null;
            }
        }

        Uri uri = path != null ? Uri.parse(path)
                : FileProvider.getUriForFile(context, "com.lormevel.pribadiku.dausprovider", file);

        intent.setType("image/*");

        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // NEW_TASK lets a non-activity context start the chooser.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(intent, "Share File"));
    }
}

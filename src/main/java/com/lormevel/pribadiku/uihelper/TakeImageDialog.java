/*
 * Adds naming, state and storage on top of TakeImage for one image tagged with a category. Each
 * open call records the category and builds a file name from the user name, category and current
 * time. The host forwards activity results here, and the wrapped listener stores the latest bitmap
 * before passing it on. Afterwards insertImageToDB records the category, file name and full path
 * in tbl_image, and reset deletes the file and clears the state.
 */
package com.lormevel.pribadiku.uihelper;

import android.content.Intent;
import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.helper.database.DBLocalHelper;

import java.io.File;

public class TakeImageDialog {
    private static final String TAG = "TakeImageDialog";
    private final TakeImage takeImage;
    private String category;
    private String imageFileName = "";
    private String FORMAT_DATE = "yyyyMMdd_HHmmss";
    private Bitmap imageBitmap;

    public TakeImageDialog(Fragment fragment, final TakeImage.TakeImageListener listener) {
        // The caller's listener is called on every callback without a null check, so it must not
        // be null.
        takeImage = new TakeImage(fragment, new TakeImage.TakeImageListener() {
            @Override
            public boolean onCamera(File imageFile, Bitmap bitmap) {
                imageBitmap = bitmap;
                Utils.LoggingError(TAG, "file : " + imageFile.toString());
                return listener.onCamera(imageFile, imageBitmap);
            }

            @Override
            public boolean onGallery(File imageFile, Bitmap bitmap) {
                imageBitmap = bitmap;
                return listener.onGallery(imageFile, imageBitmap);
            }

            @Override
            public boolean onFailed(String message) {
                return listener.onFailed(message);
            }
        });
    }

    private String generateFileName() {
        // Produces username_category_yyyyMMdd_HHmmss.jpg. Two opens for the same category within
        // one second give the same name, and saving the second replaces the first file.
        return App.USER_DATA.getUsername() + "_" + category + "_" + DateTimeHelper.getDateNowCustomString(FORMAT_DATE) + TakeImage.IMAGE_FORMAT;
    }

    public String getCategory() {
        return category;
    }

    public String getFileName() {
        return imageFileName;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    public File getSavedFile() {
        // The path is rebuilt on each call from the current directory and file name, so it follows
        // setDefaultDir and reset.
        return new File(takeImage.getDefaultDir(), imageFileName);
    }

    // Doubles single quotes so a value cannot break out of its SQL string literal
    private static String escapeSql(String value) {
        // String.valueOf turns null into the text "null". For example, O'Neil becomes O''Neil.
        return String.valueOf(value).replace("'", "''");
    }

    public void insertImageToDB(DBLocalHelper db, String idTransaksi) {
        if (db != null) {
            // Category and file name come from the last open call, so this belongs after a
            // successful capture or pick.
            String query = "INSERT INTO tbl_image"
                    + " (category," +
                    "filename," +
                    "id_data," +
                    "full_path)VALUES ('" +
                    escapeSql(getCategory()) + "','" +
                    escapeSql(getFileName()) + "','" +
                    escapeSql(idTransaksi) + "','" +
                    escapeSql(getSavedFile().getPath()) + "')";
            try {
                // Failures are only printed, so the caller gets no sign that the row was not
                // written.
                db.executeQuery(query);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Utils.LoggingError("insertImageDB", "INSERT IMAGE TO DB Failed");
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The boolean returned by TakeImage is dropped here.
        takeImage.onActivityResult(requestCode, resultCode, data);
    }

    public void openGallery(String category) {
        this.category = category;
        imageFileName = generateFileName();
        takeImage.openGallery(imageFileName);
    }

    public void opnCamera(String category) {
        this.category = category;
        imageFileName = generateFileName();
        takeImage.openCamera(imageFileName);
    }

    public void reset() {
        File file = getSavedFile();
        // The name and bitmap are cleared only when the file existed and the delete was attempted.
        if (file.exists()) {
            Utils.LoggingError("delete", file.delete() + "");
            resetFileName();
        }
    }

    public void resetFileName() {
        if (imageBitmap != null) {
            // Recycling frees the pixel memory, so a bitmap obtained earlier from getImageBitmap
            // or a callback must not be drawn afterwards.
            imageBitmap.recycle();
        }
        imageBitmap = null;
        imageFileName = "";
    }
}

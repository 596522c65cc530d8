/*
 * Lets the user photograph an image or pick one from the gallery, writes the result to a file
 * under a chosen directory, and reports it through a listener. openCamera or openGallery first
 * sets imageFile and starts the external activity. The host must then pass its result to
 * onActivityResult, which picks the camera or gallery path by request code. The camera writes
 * straight into imageFile, while a gallery pick is found on disk through MediaStore, decoded at
 * reduced size and re-encoded as JPEG into imageFile.
 */
package com.lormevel.pribadiku.uihelper;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;

public class TakeImage {

    public static final String IMAGE_FORMAT = ".jpg";
    private static final String TAG = "takeImageDialog";
    private final Activity activity;
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult, so the
     * two values must differ.
     */
    private final int CAMERA_REQUEST = 9821;
    private final int GALLERY_REQUEST = 9157;
    /**
     * Directory for every new image file. setDefaultDir changes it only for files named by later
     * open calls.
     */
    private File defaultDir = FileHelper.makeDirInternalStorage("/KeuanganPribadi/imageKeuangan/", null);
    /**
     * Target file shared between the open calls and onActivityResult. It is null until openCamera
     * or openGallery has run.
     */
    private File imageFile;
    private Fragment fragment;
    private TakeImageListener takeImageListener;

    public TakeImage(Fragment fragment, TakeImageListener takeImageListener) {
        this.fragment = fragment;
        // The activity is captured once here and later used for the FileProvider and the content
        // resolver, so the fragment must already be attached.
        this.activity = fragment.getActivity();
        this.takeImageListener = takeImageListener;
    }

    private void saveBitmapToFile(Bitmap photo) {
        // Any older file with the same name is removed first, so the result holds only the new
        // JPEG.
        if (imageFile.exists()) {
            boolean deleted = imageFile.delete();
            Utils.LoggingError(TAG, deleted + "");
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            // Quality 100 keeps the highest JPEG quality.
            photo.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            // A partial file is removed so the exists check in onActivityResult fails and
            // onGallery is not called.
            imageFile.delete();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public File getDefaultDir() {
        return defaultDir;
    }

    /**
     * Returns the listener's answer, or false when nothing matched: cancelled result, unknown
     * request code, null data, or a file that was not written. Any exception goes to onFailed
     * instead.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Utils.LoggingError(TAG, "onActivityResult\n" +
                    "requestCode : " + requestCode + ", resultCode " + resultCode + "\ndata : " +
                    (data == null ? "null" : data.toString()) + "\n" +
                    "imageFile : " + (imageFile == null ? "null" : imageFile.toString()));
            if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
                if (imageFile != null && takeImageListener != null) {
                    // The camera wrote the full image into imageFile through EXTRA_OUTPUT, so the
                    // intent data is not read here. decodeFile returns null if the file cannot be
                    // decoded.
                    Bitmap bitmap1 = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
                    Utils.LoggingError(TAG, "bitmapTaken null : " + (bitmap1 == null ? "null" : bitmap1.toString()));
                    return takeImageListener.onCamera(imageFile, bitmap1);
                }
            } else if (requestCode == GALLERY_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
                Uri targetUri = data.getData();
                if (targetUri != null) {
                    String[] projection = {MediaStore.Images.Media.DATA};
                    Cursor cursor;
                    // Asks the content resolver for the DATA column, which gives a filesystem path
                    // for the picked image's URI.
                    cursor = activity.getContentResolver().query(targetUri, projection, null, null, null);
                    if (cursor != null) {
                        String picturePath;
                        try {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(projection[0]);
                            picturePath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        // A sample size of 2 halves each dimension. For example, a 4000x3000
                        // picture is decoded as 2000x1500, which is a quarter of the pixels.
                        options.inSampleSize = 2;
                        final Bitmap bitmap = BitmapFactory.decodeFile(picturePath, options);
                        // Copies the picked image into imageFile, so the listener receives a file
                        // under defaultDir with the name given to openGallery.
                        saveBitmapToFile(bitmap);
                        if (imageFile.exists() && takeImageListener != null) {
                            return takeImageListener.onGallery(imageFile, bitmap);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (takeImageListener != null) {
                return takeImageListener.onFailed(e.getMessage());
            }
        }
        return false;
    }

    public void openCamera(String fileName) {
        imageFile = new File(defaultDir, fileName);
        Uri photoFileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Nougat and above need a content URI from the FileProvider
            photoFileUri = FileProvider.getUriForFile(activity, "com.lormevel.pribadiku.dausprovider", imageFile);
        } else {
            photoFileUri = Uri.fromFile(imageFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoFileUri);
        // Starting through the fragment sends the result to the fragment's onActivityResult rather
        // than the activity's.
        if (fragment != null) {
            fragment.startActivityForResult(intent, CAMERA_REQUEST);
        } else {
            activity.startActivityForResult(intent, CAMERA_REQUEST);
        }
    }

    public void openGallery(String fileName) {
        imageFile = new File(defaultDir, fileName);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        if (fragment != null) {
            fragment.startActivityForResult(intent, GALLERY_REQUEST);
        } else {
            activity.startActivityForResult(intent, GALLERY_REQUEST);
        }
    }

    public void setDefaultDir(File defaultDir) {
        this.defaultDir = defaultDir;
    }

    /**
     * Each callback's return value becomes the return value of onActivityResult.
     */
    public interface TakeImageListener {
        boolean onCamera(File imageFile, Bitmap bitmap);

        boolean onGallery(File imageFile, Bitmap bitmap);

        boolean onFailed(String message);
    }

}

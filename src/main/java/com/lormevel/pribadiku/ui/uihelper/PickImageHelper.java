/*
 * Lets an activity or fragment obtain an image from the camera or from the gallery and hands it
 * back as a JPEG file in the app's external files folder. Both constructors register two
 * activity-result launchers; pickFromCamera and pickFromGallery start them, and their callbacks
 * pass the result to listenCamera or listenData, which report through the listener. The camera
 * path stores its target file in imageFile before launching, and the camera callback reads that
 * same field. Gallery images are decoded and saved again as a new file rather than being returned
 * in place.
 */
package com.lormevel.pribadiku.ui.uihelper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class PickImageHelper {
    private static final String IMAGE_FORMAT = ".jpg";
    private final PickImageListener listener;
    private FragmentActivity activity;
    private Fragment fragment;
    private static final String TAG = "PickImageHelper";
    private ActivityResultLauncher<Intent> launcherGallery;
    private ActivityResultLauncher<Intent> launcherCamera;
    /**
     * Written by pickFromCamera and read by the camera result callback; a second camera launch
     * before the first returns replaces it.
     */
    private File imageFile;

    /**
     * The launchers are registered here because the Activity Result API requires registration
     * before the activity reaches the STARTED state, so this helper must be created during setup,
     * such as in onCreate.
     */
    public PickImageHelper(AppCompatActivity activity, PickImageListener listener) {
        this.activity = activity;
        this.listener = listener;

        launcherCamera = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Utils.LoggingError(TAG, "launcherCamera : " + result.toString());

                    // A cancelled capture returns a different code, and then no listener method is
                    // called at all.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        listenCamera(imageFile);
                    }
                }
        );

        launcherGallery = activity.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Utils.LoggingError(TAG, "launcherGallery : " + result.toString());
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        listenData(result.getData());
                    }
                }
        );
    }

    /**
     * Registers on the fragment so results follow its lifecycle; the activity taken from
     * getActivity() here is used later for the content resolver and the FileProvider.
     */
    public PickImageHelper(Fragment fragment, PickImageListener listener) {
        this.fragment = fragment;
        this.listener = listener;
        this.activity = fragment.getActivity();

        launcherCamera = fragment.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Utils.LoggingError(TAG, "launcherCamera file : " + imageFile);
                    Utils.LoggingError(TAG, "launcherCamera file exists: " + (imageFile != null && imageFile.exists()));
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        listenCamera(imageFile);
                    }
                }
        );

        launcherGallery = fragment.registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    Utils.LoggingError(TAG, "launcherGallery fragment: " + result.toString());
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        listenData(result.getData());
                    }
                }
        );
    }

    /**
     * Returns null when getExternalFilesDir yields null, as it does when external storage is
     * unavailable; the folder is created on first use and the mkdirs result is only logged.
     */
    private File createImageFile() {
        File folderMainDefault = App.app().getExternalFilesDir("/KeuanganPribadi/imageKeuangan/");
        if (folderMainDefault != null) {
            if (!folderMainDefault.exists()) {
                Utils.LoggingError(TAG, "createImageFile : " + folderMainDefault.mkdirs());
            }
        }

        return folderMainDefault != null ? new File(folderMainDefault, generateFileName()) : null;
    }

    private static String generateFileName() {
        // The name has second resolution: username, then date and time, then .jpg, so two images
        // saved within the same second get the same name.
        return App.USER_DATA.getUsername() + "_" + DateTimeHelper.getDateNowCustomString("yyyyMMdd_HHmmss") + IMAGE_FORMAT;
    }

    private void launchCamera(Intent intent){
        if (fragment != null){
            launcherCamera.launch(intent);
        }else{
            launcherCamera.launch(intent);
        }
    }



    private void launchGallery(Intent selectImage){
        if (fragment != null){
            launcherGallery.launch(selectImage);
        }else{
            launcherGallery.launch(selectImage);
        }
    }

    private void listenCamera(File file){
        // The camera app writes to the EXTRA_OUTPUT file instead of returning data, so success is
        // judged by whether that file now exists.
        if (file != null && file.exists()){
            listener.onImagePicked(file);
        }else{
            listener.onImagePickedError("File not found");
        }
    }

    private void listenData(Intent data){
        try {
            Utils.LoggingError(TAG, "uri : " + data.toString());
            // Any failure here, including a null intent or URI, lands in the catch block and
            // reaches the listener as an error message.
            InputStream inputStream = activity.getContentResolver().openInputStream(data.getData());
            // If the resolver yields no stream, the method ends without calling the listener.
            if (inputStream != null){
                Bitmap iconBitmap;
                try {
                    // Closed in finally so the stream is released even if decoding throws; data
                    // that is not an image decodes to null, which then fails inside
                    // saveBitmapToFile and comes back as null.
                    iconBitmap = BitmapFactory.decodeStream(inputStream);
                } finally {
                    inputStream.close();
                }
                File imageFile = saveBitmapToFile(iconBitmap);
                if (imageFile != null && imageFile.exists()){
                    listener.onImagePicked(imageFile);
                }else{
                    listener.onImagePickedError("File not found");
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            listener.onImagePickedError(e.getMessage());
        }
    }


    /**
     * Returns null on any failure, including a null file from createImageFile or a null bitmap;
     * quality 100 keeps the new JPEG as close to the decoded image as the format allows.
     */
    private File saveBitmapToFile(Bitmap bitmap) {
        try {

            File file = createImageFile();

            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }

            return file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void pickFromCamera(){
        File file = createImageFile();
        imageFile = file;

        if (file != null){

            Uri fileUri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileUri = FileProvider.getUriForFile(activity,
                        "com.lormevel.pribadiku.dausprovider",
                        file);
            } else {
                fileUri = Uri.fromFile(file);
            }

            //create Intent to take a picture and return control to the calling application
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // set the image file name
            launchCamera(intent);
        }
    }

    public void pickFromGallery(){
        Intent selectImage = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        selectImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        launchGallery(selectImage);
    }

    public interface PickImageListener {
        void onImagePicked(File imageFile);
        void onImagePickedError(String errorReason);
    }
}

/*
 * Asks at runtime for storage, phone-state and camera permissions, then calls the listener once
 * nothing is left to ask. checkAndRequestPermissions fills listPermissions with what is missing
 * and either starts a system request or finishes. The activity must pass its permission result to
 * requestResultCallback. That method removes granted entries from the same list, then retries,
 * explains or sends the user to app settings. On the finishing path the calling thread's
 * StrictMode policy is relaxed before the listener runs.
 */
package com.lormevel.pribadiku.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionCheck {
    private static final String TAG = "PermissionCheck";
    private final Activity activity;
    /**
     * Request code that requestResultCallback matches; results with any other code are ignored.
     */
    private final int REQUEST_PERMISSION = 99;
    private final PermissionCheckListener listener;

    public interface PermissionCheckListener {
        void onPermissionCheckDone();
    }

    public PermissionCheck(Activity activity, PermissionCheckListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Shared between the check and the result callback: it is filled with missing permissions
     * before a request and pruned as grants come back.
     */
    private final List<String> listPermissions = new ArrayList<>();

    private void checkCameraPermission() {
        if (isAndroidMarshmallow()) {
            int permissionCamera = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                Utils.LoggingError(TAG, "permissionCamera is not granted");
                listPermissions.add(Manifest.permission.CAMERA);
            }
        }
    }

    private void checkPhoneStatePermission() {
        if (isAndroidMarshmallow()) {
            int permissionPhoneState = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE);
            if (permissionPhoneState != PackageManager.PERMISSION_GRANTED) {
                Utils.LoggingError(TAG, "permissionPhoneState is not granted");
                listPermissions.add(Manifest.permission.READ_PHONE_STATE);
            }
        }
    }

    /**
     * Write access is asked for only below Android 10 and read access only below Android 13; from
     * Android 13 this adds nothing.
     */
    private void checkStoragePermission() {
        if (isAndroidMarshmallow()) {
            if (isAndroidUnderQ()) {
                int permissionStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
                    Utils.LoggingError(TAG, "permissionStorage is not granted");
                    listPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }

            if (isAndroidUnder13()) {
                int permissionReadStorage = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
                if (permissionReadStorage != PackageManager.PERMISSION_GRANTED) {
                    Utils.LoggingError(TAG, "permissionReadStorage is not granted");
                    listPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
        }
    }

    private boolean isAndroidMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private boolean isAndroidUnder13() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
    }

    private boolean isAndroidUnderQ() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;
    }

    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .create()
                .show();
    }


    public void checkAndRequestPermissions() {
        Utils.LoggingError(TAG, "checkAndRequestPermissions");
        if (isAndroidMarshmallow()) {
            // Cleared first so that a repeat call, such as one from the result callback, doesn't
            // request the same permission twice.
            listPermissions.clear();
            checkStoragePermission();
            checkPhoneStatePermission();
            checkCameraPermission();


            if (!listPermissions.isEmpty()) {
                String[] listPermissionArray = new String[listPermissions.size()];
                ActivityCompat.requestPermissions(activity, listPermissions.toArray(listPermissionArray), REQUEST_PERMISSION);
                // Returns without calling the listener; that happens only after the result comes
                // back and a fresh check finds nothing missing.
                return;
            }
        }

        // permitAll lifts StrictMode checks for the calling thread, so disk and network work on it
        // isn't flagged or blocked.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        listener.onPermissionCheckDone();
    }

    /**
     * Must be called from the activity's onRequestPermissionsResult with the arguments it
     * received.
     */
    public void requestResultCallback(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION: {
                // An empty result means the request was interrupted. The listener is then called
                // directly, with permissions possibly still missing.
                if (grantResults.length > 0) {
                    // permissions and grantResults run in parallel, so index i pairs a name with
                    // its result; a denied permission stays in the list.
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];
                        if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                                listPermissions.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            }
                        }
                        if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                                listPermissions.remove(Manifest.permission.READ_EXTERNAL_STORAGE);
                            }
                        }

                        if (permission.equalsIgnoreCase(Manifest.permission.CAMERA)) {
                            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                                listPermissions.remove(Manifest.permission.CAMERA);
                            }
                        }

                        if (permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                            if (grantResult == PackageManager.PERMISSION_GRANTED) {
                                listPermissions.remove(Manifest.permission.READ_PHONE_STATE);
                            }
                        }
                    }

                    if (!listPermissions.isEmpty()) {
                        boolean rationale = false;
                        // Stops at the first permission that can still be explained. False for all
                        // of them right after a denial usually means the user chose not to be
                        // asked again.
                        for (String permission : listPermissions) {
                            rationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
                            if (rationale) {
                                break;
                            }
                        }
                        if (rationale) {
                            // OK re-runs the whole check, which rebuilds the list and asks again
                            // for whatever is still missing.
                            showDialogOK("Accessing Storage, and Phone State, and Camera Permissions required", (dialog, which) -> {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        checkAndRequestPermissions();
                                        break;
                                }
                            });
                        } else {
                            // Sends the user to this app's details screen to grant permissions by
                            // hand; the listener isn't called on this path.
                            Toast.makeText(activity, "Go to App settings and enable permissions", Toast.LENGTH_LONG).show();
                            Intent intent = new Intent();
                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                            intent.setData(uri);
                            activity.startActivity(intent);

                        }
                    } else {
                        Utils.LoggingError(TAG, "permission granted");
                        // Everything was granted, so the re-check finds an empty list and reaches
                        // the StrictMode step and the listener.
                        checkAndRequestPermissions();
                    }
                } else {
                    listener.onPermissionCheckDone();
                }
                return;
            }
        }
    }
}

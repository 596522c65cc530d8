/*
 * Launch screen that prepares storage and decides where the user goes next. onCreate runs a
 * permission check, and only its done callback starts CheckingUserTask. That task creates the
 * database tables and loads App.USER_DATA off the main thread. Back on the main thread,
 * checkingOldDir either starts a one-time migration of old public folders, on Android Q and later,
 * or lets moveActions route at once. During a migration, routing waits for a "refresh_all"
 * broadcast. moveActions then sends the user to SignInGoogle when there is no user data, or
 * through a password dialog otherwise.
 */
package com.lormevel.pribadiku.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileUtils;
import android.os.Handler;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.BroadcastHelper;
import com.lormevel.pribadiku.helper.DateTimeHelper;
import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.PermissionCheck;
import com.lormevel.pribadiku.model.UserData;
import com.lormevel.pribadiku.ui.backupactivity.RestoreDataFromFile;
import com.lormevel.pribadiku.ui.splashscreen.PasswordDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class SplashScreen extends AppCompatActivity implements PermissionCheck.PermissionCheckListener {

  /**
   * Static and holding only a WeakReference, so the running task does not keep a destroyed
   * activity alive. onPostExecute bails out if the activity is gone.
   */
  private static class CheckingUserTask extends AsyncTask<Void, Void, Void>{
    private final WeakReference<SplashScreen> wr;
    public CheckingUserTask(WeakReference<SplashScreen> wr){
      this.wr = wr;
    }

    @Override
    protected Void doInBackground(Void... voids) {
      // Tables are created before the user data is read, so the read below finds them.
      App.app().dbLocalHelper.createAllTable();
      App.USER_DATA = FileHelper.getUserDataDB();
      if(App.USER_DATA == null){
        App.USER_DATA = new UserData();
        App.USER_DATA = FileHelper.getUserDataDB();
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      super.onPostExecute(aVoid);
      SplashScreen activity = wr.get();
      if(activity == null) return;
      // A true result means a migration was started and routing is deferred to the refresh_all
      // callback. A false result routes right away.
      if(!activity.checkingOldDir()) activity.moveActions();
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }
  }
  private BroadcastHelper broadcastHelper = new BroadcastHelper();
  private static final String TAG = SplashScreen.class.getSimpleName();
  private PasswordDialog passwordDialog;

  private PermissionCheck permissionCheck;
  /**
   * Set when either folder copy throws. It keeps the migration preference unset so the copy is
   * tried again on a later launch.
   */
  private boolean oldDirCopyFailed;

  /**
   * Copies a file, or a directory with all of its content, to the given destination.
   */
  @RequiresApi(Build.VERSION_CODES.Q)
  private static void copyDir(File src, File dst) throws IOException {
    // Recurses through the tree, creating missing directories. A null listing is treated as an
    // error, and any exception stops the whole copy partway. Files are streamed with
    // FileUtils.copy, which needs API 29, and existing destination files are truncated and
    // overwritten.
    if (src.isDirectory()) {
      if (!dst.exists() && !dst.mkdirs()) throw new IOException("Cannot create " + dst);
      File[] children = src.listFiles();
      if (children == null) throw new IOException("Cannot list " + src);
      for (File child : children) copyDir(child, new File(dst, child.getName()));
    } else {
      try (FileInputStream in = new FileInputStream(src); FileOutputStream out = new FileOutputStream(dst)) {
        FileUtils.copy(in, out);
      }
    }
  }

  private void moveActivity(final Class clazz){
    // Each call posts its own delayed start, 2000 ms later, on the looper of the calling thread,
    // which here is the main thread.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        moveActivityBase(clazz);
      }
    }, 2000);
  }

  private void moveActivityBase(Class clazz){
    // The next screen is started before finishing, so the splash screen is not left on the back
    // stack.
    startActivity(new Intent(SplashScreen.this, clazz));
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAfterTransition();
    else finish();
  }

  @Override
  public void onBackPressed() {

  }
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splashscreen);
    ImageView iv = findViewById(R.id.icon_splashscreen);
    iv.setImageResource(Helper.isProVersion()? R.mipmap.icon_pro : R.mipmap.icon_free);
    DateTimeHelper.setDefaultLocalToIndonesia();

    permissionCheck = new PermissionCheck(this);
    permissionCheck.setListener(this);
    // The startup flow continues only through onPermissionCheckDone.
    permissionCheck.checkAndRequestPermissions();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if(broadcastHelper != null) broadcastHelper.stopReceiver(this);
  }

  @Override
  public void onPermissionCheckDone() {
    // Runs on the thread pool, so the task is not queued behind other AsyncTasks on the serial
    // executor.
    new CheckingUserTask(new WeakReference<SplashScreen>(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The grant results are passed on to permissionCheck, which reports back through
    // onPermissionCheckDone.
    permissionCheck.requestResultCallback(requestCode, permissions, grantResults);
  }

  public boolean checkingOldDir(){
    // The migration runs only while the preference says it has not been done. The receiver is
    // registered before any copying starts, so a refresh_all sent during the work is not missed.
    if(!App.app().preferencesHelper.isBackupOldDir()){
      broadcastHelper.startReceiver(this, new String[]{"refresh_all"});
      broadcastHelper.setOnRefreshAll(new BroadcastHelper.OnRefreshAll() {
        @Override
        public void onRefreshAll() {
          // The flag is set only when refresh_all arrives and the old folders were copied, so the
          // migration runs again on each launch until then.
          if(!oldDirCopyFailed) App.app().preferencesHelper.setBackupOldDir(true);
          moveActions();
        }
      });
      // Below Q this block is skipped and the method returns false, so routing happens immediately
      // even though the receiver is registered.
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        // The old public folders are copied into the app-specific external files directory. A
        // folder that does not exist is simply skipped.
        File oldPath = new File(Environment.getExternalStoragePublicDirectory("/KeuanganPribadi/imageKeuangan/"), "");
        File newPath = getExternalFilesDir("/KeuanganPribadi/imageKeuangan/");
        try {
          if (oldPath.exists())
            copyDir(oldPath, newPath);
        } catch (IOException e) {
          oldDirCopyFailed = true;
          e.printStackTrace();
        }
        oldPath = new File(Environment.getExternalStoragePublicDirectory("/KeuanganPribadi/backup/"), "");
        newPath = getExternalFilesDir("/KeuanganPribadi/backup/");
        try {
          if (oldPath.exists())
            copyDir(oldPath, newPath);
        } catch (IOException e) {
          oldDirCopyFailed = true;
          e.printStackTrace();
        }

        oldPath = new File(Environment.getExternalStoragePublicDirectory("/KeuanganPribadi/database"), "keuangan.db");
        // The old database file is handed to a background restore task. True is returned whether
        // or not the copies failed, so moving on depends on the broadcast.
        new RestoreDataFromFile(new WeakReference<>(this), oldPath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return true;
      }

    }
    return false;
  }

  public void moveActions(){
    // With no stored user, the user goes to sign-in after the 2-second delay.
    if(App.USER_DATA == null) moveActivity(SignInGoogle.class);
    else{
      // The dialog is created once and reused if moveActions runs again. Its callbacks route to
      // sign-in or to MainActivity.
      if(passwordDialog == null) {
        passwordDialog = new PasswordDialog(this, new PasswordDialog.PasswordDialogListener() {
          @Override
          public void loginPage() {
            moveActivity(SignInGoogle.class);
          }
          @Override
          public void onPasswordFailed(String msg) {
          }
          @Override
          public void onPasswordSuccess() {
            moveActivity(MainActivity.class);
          }
        });
      }
      passwordDialog.checkingPassword();
    }
  }

}

/*
 * Signs the user in with a Google account and stores the result as the app's user data. onCreate
 * builds a SignInGoogleHelper and initializes its client. A button click shows a spinner and
 * starts sign-in through the helper, and activity results are forwarded to it. The helper reports
 * back through the SignInListener callbacks, each of which closes the spinner. On success the
 * account fields are copied into App.USER_DATA and saved through FileHelper, this screen finishes,
 * and SplashScreen starts again to route from the stored data.
 */
package com.lormevel.pribadiku.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.SignInGoogleHelper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.model.UserData;

public class SignInGoogle extends AppCompatActivity implements SignInGoogleHelper.SignInListener, View.OnClickListener{
  private SignInGoogleHelper googleHelper;
  private ProgressDialog progressdialog;
  private String TAG = SignInGoogle.class.getSimpleName();

  /**
   * Dismisses only when a dialog exists and is visible, so any callback can call it even if no
   * click ever created the dialog.
   */
  private void progressDismiss(){
    if(progressdialog != null && progressdialog.isShowing()){
      progressdialog.dismiss();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data){
    // Forwards every activity result to googleHelper before the default handling; any filtering by
    // requestCode is left to the helper.
    googleHelper.onActivityResult(requestCode, resultCode, data); super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onCanceled() {
    progressDismiss();
    Toast.makeText(this, "Batal login", Toast.LENGTH_SHORT).show();
  }

  @Override
  public void onClick(View v) {
    if(v.getId() == R.id.btn_sign_in_google){
      // A new dialog is made on each click. It is not cancelable, so it stays up until one of the
      // listener callbacks dismisses it.
      progressdialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
      progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      progressdialog.setMessage("Memproses login. . .");
      progressdialog.setCancelable(false);
      progressdialog.show();
      googleHelper.clickSignIn();
    }
  }

  @Override
  public void onConnected(GoogleSignInAccount account) {
    // The dialog is closed before the null check, so a null account just ends the spinner and
    // leaves the user on this screen.
    progressDismiss();
    if(account != null){
      Utils.LoggingError(TAG, "email : "+account.getEmail());
      Utils.LoggingError(TAG, "display name : "+account.getDisplayName());
      Utils.LoggingError(TAG, "given name : "+account.getGivenName());
      Utils.LoggingError(TAG, "family name : "+account.getFamilyName());
      Utils.LoggingError(TAG, "ID : "+account.getId());
      Utils.LoggingError(TAG, "Photo URL : "+account.getPhotoUrl());
      App.USER_DATA = new UserData();
      App.USER_DATA.setEmail(account.getEmail());
      App.USER_DATA.setUsername(account.getEmail().split("@")[0]);
      App.USER_DATA.setFullName(account.getDisplayName());
      App.USER_DATA.setFirstName(account.getGivenName());
      App.USER_DATA.setLastName(account.getFamilyName());
      App.USER_DATA.setIdToken(account.getId());
      App.USER_DATA.setServerAuthCode(account.getServerAuthCode());
      // The photo URL can be absent. It is stored as null then, rather than calling toString on
      // it.
      App.USER_DATA.setPhotoUrl(account.getPhotoUrl() == null? null : account.getPhotoUrl().toString());
      // The model is fully filled before it is persisted, and the save happens before this screen
      // leaves.
      FileHelper.setUserData(App.USER_DATA);
      Toast.makeText(this, "Login sukses !", Toast.LENGTH_SHORT).show();
      if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) finishAfterTransition();
      else finish();
      // Sign-out runs only after the user data has been saved, so the locally stored copy remains
      // for SplashScreen.
      googleHelper.signOut();
      startActivity(new Intent(this, SplashScreen.class));
      return;
    }
  }

  @Override
  public void onConnectedFailed(ConnectionResult result) {
    progressDismiss();
  }

  @Override
  public void onConnectionSuspended(int cause) {
    progressDismiss();
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sign_in_layout);
    findViewById(R.id.btn_sign_in_google).setOnClickListener(this);
    ImageView iv_logo = findViewById(R.id.iv_logo_sign_in);
    TextView text_version = findViewById(R.id.text_version_sign_in);
    iv_logo.setImageResource(Helper.isProVersion()? R.mipmap.icon_pro : R.mipmap.icon_free);
    text_version.setText("Version 1.2.18");
    // The activity is both the Context and the SignInListener. The client is initialized here,
    // before any click can reach clickSignIn.
    googleHelper = new SignInGoogleHelper(this, this);
    googleHelper.initializeGoogleClient();
  }

  @Override
  public void onSignOut(Status status) {

  }
}

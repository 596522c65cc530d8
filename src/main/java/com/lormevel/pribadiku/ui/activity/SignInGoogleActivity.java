/*
 * Runs the Google sign-in screen. The button shows a progress dialog and starts sign-in through
 * SignInGoogleHelper, which receives this activity as its SignInListener and also gets the
 * forwarded activity results. When an account comes back, startLogin runs on an AsyncTaskHelper:
 * it copies the profile into App.USER_DATA and saves it with FileHelper. It then closes this
 * screen, signs out of the helper and opens SplashScreen.
 */
package com.lormevel.pribadiku.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.lormevel.pribadiku.App;
import com.lormevel.pribadiku.R;
import com.lormevel.pribadiku.helper.FileHelper;
import com.lormevel.pribadiku.helper.Helper;
import com.lormevel.pribadiku.helper.SignInGoogleHelper;
import com.lormevel.pribadiku.helper.Utils;
import com.lormevel.pribadiku.model.UserData;
import com.lormevel.pribadiku.viewmodel.AsyncTaskHelper;

public class SignInGoogleActivity extends AppCompatActivity implements
        SignInGoogleHelper.SignInListener, View.OnClickListener {

    private String TAG = "SignInGoogle";

    private SignInGoogleHelper googleHelper;
    /**
     * Built once as a non-cancelable spinner and reused for each sign-in attempt.
     */
    private ProgressDialog progressdialog;

    private void progressDismiss(){
        // Does nothing if the dialog was never created or is already hidden.
        if(progressdialog != null && progressdialog.isShowing()){
            progressdialog.dismiss();
        }
    }

    private void progressShow(){

        if(progressdialog == null) {
            progressdialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
            progressdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressdialog.setMessage("Memproses login. . .");
            progressdialog.setCancelable(false);
        }

        progressdialog.show();
    }

    private void startLogin(GoogleSignInAccount account){

        AsyncTaskHelper asyncTaskHelper = new AsyncTaskHelper() {
            @Override
            public void onPrepare() {
                super.onPrepare();

                // Shows the spinner again, because onConnected dismissed it just before this task
                // started.
                progressShow();
            }

            @Override
            public void doInBackground() {
                super.doInBackground();

                Utils.LoggingError(TAG, "email : " + account.getEmail());
                Utils.LoggingError(TAG, "display name : " + account.getDisplayName());
                Utils.LoggingError(TAG, "given name : " + account.getGivenName());
                Utils.LoggingError(TAG, "family name : " + account.getFamilyName());
                Utils.LoggingError(TAG, "ID : " + account.getId());
                Utils.LoggingError(TAG, "Photo URL : " + account.getPhotoUrl());

                // Replaces the app-wide user object with a new one built only from this account.
                App.USER_DATA = new UserData();
                App.USER_DATA.setEmail(account.getEmail());
                // The username is the part of the email before the first @. The settings screen
                // uses it to find the user's row in tbl_keamanan.
                App.USER_DATA.setUsername(account.getEmail().split("@")[0]);
                App.USER_DATA.setFullName(account.getDisplayName());
                App.USER_DATA.setFirstName(account.getGivenName());
                App.USER_DATA.setLastName(account.getFamilyName());
                App.USER_DATA.setIdToken(account.getId());
                App.USER_DATA.setServerAuthCode(account.getServerAuthCode());
                // A missing photo is stored as null rather than calling toString on null.
                App.USER_DATA.setPhotoUrl((account.getPhotoUrl() == null) ? null : account.getPhotoUrl().toString());

                // Saves the new user data through FileHelper before the task finishes.
                FileHelper.setUserData(App.USER_DATA);

            }

            @Override
            public void onFinished() {
                super.onFinished();

                progressDismiss();
                Toast.makeText(SignInGoogleActivity.this, "Login sukses !", Toast.LENGTH_SHORT).show();
                // finishAfterTransition exists only from API 21, so older devices use a plain
                // finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    finishAfterTransition();
                } else {
                    finish();
                }

                // Signs out of the helper's Google session once the profile has been copied.
                // App.USER_DATA and the saved file still hold the user.
                googleHelper.signOut();

                // Started after finish has been requested. finish only marks this activity to
                // close, so the new screen still opens.
                startActivity(new Intent(SignInGoogleActivity.this, SplashScreen.class));
            }
        };
        asyncTaskHelper.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Hands the result to the helper, which processes the sign-in response.
        googleHelper.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCanceled() {

        // Hides the spinner that the sign-in click showed.
        progressDismiss();
        Toast.makeText(this, "Batal login", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnected(GoogleSignInAccount account) {

        progressDismiss();
        // A null account only dismisses the spinner and leaves the user on this screen.
        if(account != null) {
            startLogin(account);
        }

    }

    @Override
    public void onSignOut() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in_layout);

        findViewById(R.id.btn_sign_in_google).setOnClickListener(this);

        ImageView iv_logo = findViewById(R.id.iv_logo_sign_in);
        TextView tvVersion = findViewById(R.id.tv_version_sign_in);
        iv_logo.setImageResource(
                Helper.isProVersion() ? R.mipmap.icon_pro : R.mipmap.icon_free
               );

        tvVersion.setText("Version 1.2.32");

        // This activity is passed as both the context and the listener for sign-in events.
        googleHelper = new SignInGoogleHelper(this, this);
    }

    @Override
    public void onClick(View v) {

        final int id = v.getId();

        if (id == R.id.btn_sign_in_google) {
            // The spinner stays up until a listener callback dismisses it.
            progressShow();
            googleHelper.clickSignIn();
        }
    }
}

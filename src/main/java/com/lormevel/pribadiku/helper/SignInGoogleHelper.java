/*
 * Wraps Google Sign-In for one activity and reports results through SignInListener. Construction
 * builds the client with e-mail scope and immediately reports any previously signed-in account
 * through onConnected, so the listener can fire before the constructor returns. clickSignIn()
 * starts the sign-in screen. The host activity must pass its results to onActivityResult, which
 * turns them into onConnected or onCanceled. signOut() signs out, then revokes access, then calls
 * onSignOut.
 */
package com.lormevel.pribadiku.helper;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class SignInGoogleHelper {
    public interface SignInListener {
        void onCanceled();

        void onConnected(GoogleSignInAccount googleSignInAccount);

        void onSignOut();
    }

    /**
     * Request code that matches the sign-in result in onActivityResult.
     */
    private static final int RC_SIGN_IN = 3960;
    private static final String TAG = "SignInGoogleHelper";
    private final Activity mActivity;
    private final SignInListener mListener;
    private GoogleSignInClient mGoogleSignInClient;

    public SignInGoogleHelper(Activity activity, SignInListener listener) {
        mActivity = activity;
        this.mListener = listener;
        initializeGoogleClient();
    }

    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        Log.d(TAG, "handleSignInResult:" + task.isSuccessful());
        // A cancelled or failed sign-in yields an unsuccessful task and is reported as onCanceled.
        if (task.isSuccessful()) {
            GoogleSignInAccount account = task.getResult();
            if (this.mListener != null) {
                this.mListener.onConnected(account);
            }
        }
        else {
            this.mListener.onCanceled();
        }
    }

    private void revokeAccess() {
        mGoogleSignInClient.revokeAccess().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                mListener.onSignOut();
            }
        });
    }

    public void clickSignIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        mActivity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Reports an account only if one is cached. With no previous sign-in, the listener is not
     * called.
     */
    public void getSession() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(mActivity);
        if (account != null) {
            mListener.onConnected(account);
        }
    }

    public void initializeGoogleClient() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(mActivity, gso);
        getSession();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utils.LoggingError(TAG, "requestCode : " + requestCode + "\nresultCode : " + resultCode);
        // Any other request code is also reported as onCanceled, so results from other screens
        // passed here reach the listener as cancellations.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
        else {
            mListener.onCanceled();
        }
    }

    public void signOut() {
        try {
            // Revocation runs after sign-out completes, whatever its outcome, and onSignOut
            // follows revocation, also regardless of outcome.
            mGoogleSignInClient.signOut()
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            revokeAccess();
                        }
                    });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}

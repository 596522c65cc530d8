// Stand-in for play-services-auth's GoogleSignIn (not served): the signed-in account is the Google account
// chosen in the device's account chooser, remembered in the app's SharedPreferences until sign-out.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String ACCOUNT_TYPE = "com.google";
    /** Status code the real library reports when the user backs out of sign-in. */
    private static final int SIGN_IN_CANCELLED = 12501;
    private static final String PREFS = "com.google.android.gms.signin.standin";
    private static final String KEY_EMAIL = "email";
    /** getSignedInAccountFromIntent gets no Context: the application context of the last call is kept. */
    private static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        prefs(activity);
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String email = prefs(context).getString(KEY_EMAIL, null);
        return email == null ? null : new GoogleSignInAccount(email);
    }

    /**
     * Reads the chooser's result (AccountManager.KEY_ACCOUNT_NAME). No account chosen gives a task
     * failed with ApiException(12501), as a cancelled sign-in does.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        String type = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
        if (name == null || name.isEmpty() || (type != null && !ACCOUNT_TYPE.equals(type))) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        if (appContext != null) prefs(appContext).edit().putString(KEY_EMAIL, name).apply();
        return Tasks.forResult(new GoogleSignInAccount(name));
    }

    static void clear(Context context) {
        prefs(context).edit().remove(KEY_EMAIL).apply();
    }

    private static SharedPreferences prefs(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

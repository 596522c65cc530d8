// Stand-in for play-services-auth's GoogleSignInClient (not served): signs in by picking a Google account on the device.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class GoogleSignInClient {
    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The device's account chooser for accounts of type com.google; its result goes to getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        return AccountPicker.newChooseAccountIntent(new AccountPicker.AccountChooserOptions.Builder()
                .setAllowableAccountsTypes(Collections.singletonList(GoogleSignIn.ACCOUNT_TYPE))
                .setAlwaysShowAccountPicker(true)
                .build());
    }

    public Task<Void> signOut() {
        GoogleSignIn.clear(context);
        return Tasks.forResult(null);
    }

    public Task<Void> revokeAccess() {
        GoogleSignIn.clear(context);
        return Tasks.forResult(null);
    }
}

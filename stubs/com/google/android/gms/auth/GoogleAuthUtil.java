// Stand-in for play-services-auth's GoogleAuthUtil (not served): what google-api-client-android's
// GoogleAccountCredential calls. Tokens are made locally; the Drive stand-in accepts any bearer token.
package com.google.android.gms.auth;

import android.content.Context;

import java.util.Locale;
import java.util.UUID;

public final class GoogleAuthUtil {
    private GoogleAuthUtil() {
    }

    /** A token "standin.<account hash>.<random>" for accountName; scope is "oauth2:<scopes>". */
    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null || accountName.isEmpty()) throw new GoogleAuthException("BadUsername");
        if (scope == null || !scope.startsWith("oauth2:")) throw new GoogleAuthException("BadRequest");
        return String.format(Locale.ROOT, "standin.%08x.%s", accountName.toLowerCase(Locale.ROOT).hashCode(),
                UUID.randomUUID().toString().replace("-", ""));
    }

    public static void clearToken(Context context, String token) {
    }
}

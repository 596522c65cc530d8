// Stand-in for play-services-auth's GoogleSignInAccount (not served): built from a Google account on the device.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.util.Locale;

/** The names are derived from the e-mail's local part ("budi.santoso@..." -> "Budi Santoso"); no photo. */
public class GoogleSignInAccount {
    private final String email;
    private final String givenName;
    private final String familyName;

    GoogleSignInAccount(String email) {
        this.email = email;
        String[] words = email.split("@")[0].split("[._\\-+]+");
        StringBuilder family = new StringBuilder();
        String given = "";
        for (String w : words) {
            if (w.isEmpty()) continue;
            String cap = w.substring(0, 1).toUpperCase(Locale.ROOT) + w.substring(1);
            if (given.isEmpty()) given = cap;
            else family.append(family.length() > 0 ? " " : "").append(cap);
        }
        this.givenName = given;
        this.familyName = family.toString();
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return familyName.isEmpty() ? givenName : givenName + " " + familyName;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    /** A stable numeric id made from the e-mail, shaped like Google's account ids. */
    public String getId() {
        long h = 1125899906842597L;
        for (char c : email.toLowerCase(Locale.ROOT).toCharArray()) h = 31 * h + c;
        return "1" + String.format(Locale.ROOT, "%020d", h & Long.MAX_VALUE);
    }

    public Uri getPhotoUrl() {
        return null;
    }

    /** No server auth code is requested by the options, so none is given. */
    public String getServerAuthCode() {
        return null;
    }
}

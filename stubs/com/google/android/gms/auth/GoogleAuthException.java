// Stand-in for play-services-auth's GoogleAuthException (not served; google-api-client-android links against it).
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}

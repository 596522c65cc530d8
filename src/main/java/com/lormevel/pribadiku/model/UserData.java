package com.lormevel.pribadiku.model;

import java.io.Serializable;

/**
 * Serializable profile of the signed-in Google account. It is stored whole in tbl_data and in the
 * user file, so the field names stay as they are.
 */
public class UserData implements Serializable {

    // Fixed, so users stored before a change to this class can still be read back.
    private static final long serialVersionUID = 1L;

    private String email, username, fullName, firstName, lastName, idToken, serverAuthCode, photoUrl;

    public String getEmail() {
        return email;
    }

    public String getFullName() {
        return fullName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setIdToken(String idToken) {
        this.idToken = idToken;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setServerAuthCode(String serverAuthCode) {
        this.serverAuthCode = serverAuthCode;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}

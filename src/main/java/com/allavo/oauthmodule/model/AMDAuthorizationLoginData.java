package com.allavo.oauthmodule.model;

/**
 * Token request body for signing in with a user name or email and a password; passes a null
 * refresh token to the parent.
 */
public class AMDAuthorizationLoginData extends AMDOAuthData {
    final String username;
    final String email;
    final String password;

    public AMDAuthorizationLoginData(String username, String email, String password, String grant_type) {
        super(grant_type, null);
        this.username = username;
        this.email = email;
        this.password = password;
    }
}

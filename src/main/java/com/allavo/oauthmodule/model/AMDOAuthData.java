/*
 * Abstract base holding a grant type and an optional refresh token, both fixed at construction.
 */
package com.allavo.oauthmodule.model;

public abstract class AMDOAuthData extends AMDData {
    public static final String PASSWORD = "password";

    final String grant_type;
    final String refresh_token;

    public AMDOAuthData(String grant_type, String refreshToken) {
        this.grant_type = grant_type;
        this.refresh_token = refreshToken;
    }
}

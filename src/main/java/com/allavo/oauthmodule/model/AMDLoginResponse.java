/*
 * Carries the token set that the OAuth calls return. The constructor fills every field, but only
 * the access token, its lifetime and the refresh token can be read back here.
 */
package com.allavo.oauthmodule.model;

/**
 * Token response of the OAuth calls; the field names are the JSON keys.
 */
public class AMDLoginResponse {
    private String access_token;
    /**
     * Boxed, so it stays null when the constructor is given null, and unboxing it then throws.
     */
    private Long expires_in;
    private String token_type;
    private String scope;
    private String refresh_token;
    private String user_id;

    public AMDLoginResponse(String access_token, Long expires_in, String token_type, String scope,
                            String refresh_token, String user_id) {
        this.access_token = access_token;
        this.expires_in = expires_in;
        this.token_type = token_type;
        this.scope = scope;
        this.refresh_token = refresh_token;
        this.user_id = user_id;
    }

    public String getAccess_token() {
        return access_token;
    }

    public Long getExpires_in() {
        return expires_in;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}

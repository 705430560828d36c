/*
 * Adds a Facebook user id and access token to the base OAuth data. The constructor passes null as
 * the base refresh token, and the accessors read and replace the two added fields.
 */
package com.allavo.oauthmodule.model;

public class AMDAuthorizationFacebookData  extends AMDOAuthData {
    String fb_uid;
    String fb_access_token;

    public AMDAuthorizationFacebookData(String uid, String token, String grant_type) {
        super(grant_type, null);
        fb_uid = uid;
        fb_access_token = token;
    }

    public String getFBUid() {
        return fb_uid;
    }

    public void setFBUid(String fb_uid) {
        this.fb_uid = fb_uid;
    }

    public String getAccessToken() {
        return fb_access_token;
    }

    public void setAccessToken(String fb_access_token) {
        this.fb_access_token = fb_access_token;
    }
}

/*
 * Passes a refresh token and a grant type straight to the base.
 */
package com.allavo.oauthmodule.model;

public class AMDAuthorizationRefreshData  extends AMDOAuthData {

    public AMDAuthorizationRefreshData(String refreshToken, String grant_type) {
        super(grant_type, refreshToken);
    }
}

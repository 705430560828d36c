/*
 * Keeps one credential in secure preferences under the CREDENTIAL key, and reads tokens from it.
 * getToken rereads storage on each call but falls back to the last value it held when nothing is
 * stored. getRefreshToken loads from storage only until it has a value and then keeps that cached
 * value.
 */
package com.allavo.oauthmodule;

import com.allavo.oauthmodule.items.AMDCredential;
import com.allavo.oauthmodule.securepreferences.SecurePreferences;
import com.allavo.oauthmodule.securepreferences.SecuredPreferencesManager;

public class AMDOAuthManager {

    public static final String CREDENTIAL = "credential";
    private final SecurePreferences mSecurePrefs;
    private String refreshToken;
    private String token;


    public AMDOAuthManager() {
        mSecurePrefs = SecuredPreferencesManager.getInstance().getSecuredPreferences();
    }

    public String getToken() {
        AMDCredential credential = loadCredential();
        if (credential != null) {
            token = credential.getAccessToken();
        }
        return token;
    }

    /**
     * Only sets the cached value, which getToken overwrites whenever a credential is stored.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        if (refreshToken == null) {
            //try to load from cache
            AMDCredential credential = loadCredential();
            if (credential != null) {
                refreshToken = credential.getRefreshToken();
            }
        }

        return refreshToken;
    }


    public void putCredential(AMDCredential credentialResult) {
        AMDCredential.putCredential(CREDENTIAL, credentialResult, mSecurePrefs);
    }

    public AMDCredential loadCredential() {
        return AMDCredential.getCredential(CREDENTIAL, mSecurePrefs);
    }


    /**
     * Delegates to a new network handler, and the refreshed credential it saves is not returned
     * here.
     */
    public void refreshToken() {
        AMDNetworkOAuthHandler handler = new AMDNetworkOAuthHandler();
        handler.refreshToken();
    }

}

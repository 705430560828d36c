/*
 * Gives lazy access to one SecurePreferences instance built from the application context.
 * getInstance creates the manager under the class lock. getSecuredPreferences uses double-checked
 * locking on the volatile field, so the preferences are constructed at most once even when threads
 * race.
 */
package com.allavo.oauthmodule.securepreferences;

import com.allavo.AMDApplication;

public class SecuredPreferencesManager {

    private static SecuredPreferencesManager mInstance = null;

    volatile SecurePreferences securedPreferences = null;


    public static synchronized SecuredPreferencesManager getInstance() {
        if (mInstance == null) {
            mInstance = new SecuredPreferencesManager();
        }

        return mInstance;
    }

    public SecurePreferences getSecuredPreferences() {
        if (securedPreferences == null) {
            synchronized (SecuredPreferencesManager.class) {
                if (securedPreferences == null) {
                    securedPreferences = new SecurePreferences(AMDApplication.mApplicationContext);
                }
            }
        }
        return securedPreferences;
    }
}

/*
 * Declares a single method that returns a refreshed AMDCredential.
 */
package com.allavo.oauthmodule.interfaces;

import com.allavo.oauthmodule.items.AMDCredential;

public interface IITokenRefresh {
    AMDCredential refreshToken();
}

// Stands in for the Facebook SDK's AccessToken (sign-in service, not available here): the token of
// the signed-in user and the permissions granted to it.
package com.facebook;

import java.util.Set;

public class AccessToken {

    private static AccessToken current;

    private final String token;
    final String userId;
    final Set<String> permissions;

    AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    public String getToken() {
        return token;
    }
}

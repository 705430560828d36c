// Stands in for the Facebook SDK's Profile (sign-in service, not available here): the signed-in
// user.
package com.facebook;

public class Profile {

    private static Profile current;

    private final String id;

    Profile(String id) {
        this.id = id;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    static void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }
}

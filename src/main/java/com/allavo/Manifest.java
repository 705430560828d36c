/*
 * Custom permission name strings, nested like the platform's Manifest.permission constants.
 */
package com.allavo;

public final class Manifest {
    public static final class permission {
        public static final String UPDATE_FEED="com.allavo.permission.UPDATE_FEED";

        public static final String C2D_MESSAGE = "com.allavo.permission.C2D_MESSAGE";
    }

}

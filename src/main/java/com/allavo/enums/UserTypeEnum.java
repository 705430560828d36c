/*
 * The user account kinds, each with a display string from getType.
 */
package com.allavo.enums;

import com.allavo.interfaces.GsonSerializable;

public enum UserTypeEnum implements GsonSerializable {
    GUEST("Guest"), NICKNAMED_GUEST("Nicknamed_Guest"), FACEBOOK("Facebook"), NATIVE("Native");

    private final String type;

    private UserTypeEnum(final String text) {
        this.type = text;
    }

    public String getType()
    {
        return type;
    }

    /**
     * A shared string key that stands beside the constants.
     */
    public static final String USER_TYPE = "user type";
}

/*
 * The two sign-in states for a settings action.
 */
package com.allavo.enums;

public enum SettingsEnum
{
    SIGN_OUT, SIGN_IN
}

package com.allavo.authenticate.permissions;

/**
 * Permission names kept as plain string constants.
 */
public class Permissions
{
    //region Class Members
    public static final String EDIT = "edit";
    /**
     * Values are lowercase, unlike the constant names.
     */
    public static final String MODERATE = "moderate";
    //endregion
}

package com.allavo.ui.dialog.login.adapter;

/**
 * The page states the login dialog can be in. Each constant's own description says when it is
 * shown.
 */
public enum LoginPageEnum {
    // State values for pages
    /**
     * The default page to show.
     */
    DEFAULT,
    /**
     * The page to show when the user wants to login with a native app account
     */
    NATIVE,
    /**
     * The page to show when the user only moved with the guest experience
     */
    GUEST,
    /**
     * The page to show when the user wants to create a new account in the app
     */
    CREATE_USER,
    /**
     * The page to show when user requests a password reacquire
     */
    REACQUIRE_PASSWORD;
}

/*
 * Callbacks through which login screens show progress, errors and success messages.
 */
package com.allavo.ui.dialog.login;

public interface UserLoginListener {
    void onError(String text);
    void onSuccess(String text);
    void preNetworkOperation();
    void preWork();
}

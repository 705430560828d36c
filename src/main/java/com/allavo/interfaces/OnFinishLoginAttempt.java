/*
 * Callback for the outcome of an attempt: it gets an email on success and an error message on
 * failure.
 */
package com.allavo.interfaces;

public interface OnFinishLoginAttempt {
    void onActionCommenceSuccess(String email);

    void onActionCommenceFailure(String errorMessage);
}

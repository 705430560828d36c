/*
 * Observer that a UserLoginSubject keeps and signals through the no-argument onLogin.
 */
package com.allavo.interfaces;

public interface UserLoginObserver {
    void onLogin();
}

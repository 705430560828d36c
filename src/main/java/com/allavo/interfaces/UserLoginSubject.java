/*
 * Subject of an observer pattern: it registers and removes UserLoginObserver instances and
 * notifies them through notifyObservers.
 */
package com.allavo.interfaces;

public interface UserLoginSubject {
    public void registerObserver(UserLoginObserver observer);

    public void removeObserver(UserLoginObserver observer);

    public void notifyObservers();
}

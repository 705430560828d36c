/*
 * Declares one callback, onThrottledObserverFired, that implementers receive from throttled
 * observers.
 */
package com.allavo.util.throttled;

/**
 * Callback Handler
 */
public interface Callbacks {
    void onThrottledObserverFired();
}

/*
 * Callback that reports transfer progress as an int count through transferred.
 */
package com.allavo.interfaces;

public interface ProgressListener {
    public void transferred(int num);
}

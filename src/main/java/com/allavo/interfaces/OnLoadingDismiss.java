/*
 * Single-method callback invoked through onDismiss, with no arguments passed.
 */
package com.allavo.interfaces;

public interface OnLoadingDismiss {
    void onDismiss();
}

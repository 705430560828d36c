/*
 * Single-method callback, loseFocus, which takes no arguments and returns nothing.
 */
package com.allavo.interfaces;

public interface OnLoseFocusListener {
    void loseFocus();
}

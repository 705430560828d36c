package com.allavo.interfaces;

/**
 * an interface for classes that has a method that applies the theme
 */
public interface OnThemeApply {
    /**
     * implementation should contain the whole operation of applying the theme by the holder class
     */
    void applyTheme();
}

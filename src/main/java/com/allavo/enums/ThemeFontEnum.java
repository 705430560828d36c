/*
 * Pairs theme font choices with ints 0 to 3, where NONE is 0.
 */
package com.allavo.enums;

import android.util.SparseArray;

public enum ThemeFontEnum {
    NONE(0), DEFAULT_FONT(1), TITLE_FONT(2), FONT_AWESOME(3);

    private final int value;

    /**
     * Filled once in the static block, mapping each int code to its constant.
     */
    private static final SparseArray<ThemeFontEnum> typesByValue = new SparseArray<ThemeFontEnum>();

    static {
        for (ThemeFontEnum type : ThemeFontEnum.values()) {
            typesByValue.append(type.value, type);
        }
    }

    ThemeFontEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

/*
 * Pairs the single and dual button kinds with ints 0 and 1 and looks them up through a SparseArray
 * filled at class load.
 */
package com.allavo.enums;

import android.util.SparseArray;

public enum ButtonTypeEnum {

    SINGLE(0), DUEL (1);

    private final int value;

    private static final SparseArray<ButtonTypeEnum> typesByValue = new SparseArray<ButtonTypeEnum>();

    static {
        for (ButtonTypeEnum type : ButtonTypeEnum.values()) {
            typesByValue.append(type.value, type);
        }
    }

    ButtonTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for any value other than 0 or 1.
     */
    public static ButtonTypeEnum forValue(int value) {
        return typesByValue.get(value);
    }

    /**
     * Non-numeric text makes Integer.valueOf throw NumberFormatException. For example, "1" parses
     * to 1 and gives DUEL.
     */
    public static ButtonTypeEnum forValue(String value) {
        int val = Integer.valueOf(value);
        return typesByValue.get(val);
    }
}

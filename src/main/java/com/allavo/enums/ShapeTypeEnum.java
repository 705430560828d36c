/*
 * Pairs the rectangle, oval and rounded-rectangle shapes with ints 0 to 2, looked up through a
 * SparseArray filled when the class loads.
 */
package com.allavo.enums;

import android.util.SparseArray;

public enum ShapeTypeEnum {
    RECT(0), OVAL(1), ROUND_RECT(2);

    private final int value;

    private static final SparseArray<ShapeTypeEnum> typesByValue = new SparseArray<ShapeTypeEnum>();

    static {
        for (ShapeTypeEnum type : ShapeTypeEnum.values()) {
            typesByValue.append(type.value, type);
        }
    }

    ShapeTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Returns null for any value outside 0 to 2.
     */
    public static ShapeTypeEnum forValue(int value) {
        return typesByValue.get(value);
    }

    /**
     * Non-numeric text throws NumberFormatException. For example, "2" parses to 2 and gives
     * ROUND_RECT.
     */
    public static ShapeTypeEnum forValue(String value) {
        int val = Integer.valueOf(value);
        return typesByValue.get(val);
    }
}

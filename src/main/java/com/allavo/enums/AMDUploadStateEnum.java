/*
 * Maps upload states to bit-like int codes 1, 2 and 4, and converts ints back through a table
 * filled once when the class loads.
 */
package com.allavo.enums;

import java.util.HashMap;
import java.util.Map;

public enum AMDUploadStateEnum {

    DEFAULT(1), PENDING(2), HAND_SHAKE(4);
    private final int value;
    AMDUploadStateEnum(int value){
        this.value = value;
    }
    public int getValue() { return value; }
    private static final Map<Integer,AMDUploadStateEnum> intToTypeMap = new HashMap<Integer, AMDUploadStateEnum>();
    static
    {
        for (AMDUploadStateEnum type : AMDUploadStateEnum.values())
        {
            intToTypeMap.put(type.value, type);
        }
    }

    /**
     * Any int without a constant falls back to DEFAULT, so fromInt(3) returns DEFAULT because only
     * 1, 2 and 4 are mapped.
     */
    public static AMDUploadStateEnum fromInt(int i)
    {
        AMDUploadStateEnum type = intToTypeMap.get(Integer.valueOf(i));
        if (type == null)
        {
            type = DEFAULT;
        }
        return type;
    }
}

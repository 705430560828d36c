/*
 * Groups int constants with IntDef annotations, which stand in for enums for service states and
 * retry or reaction kinds.
 */
package com.allavo.enums;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AMDGeneralEnums
{
    public static final int STOP = 0;
    public static final int RUN = 1;
    public static final int FORCE_RUN = 2;

    /**
     * The IntDef annotations have SOURCE retention, so lint can flag ints outside these sets, but
     * the annotations are gone at runtime.
     */
    @IntDef({STOP, RUN, FORCE_RUN})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ServiceState
    {

    }

    @IntDef({NO_RETRY, USER_RETRY, AUTOMATIC_RETRY, CLEAR, DEFAULT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReactionType
    {

    }

    public static final int NO_RETRY = 0;
    public static final int USER_RETRY = 1;
    public static final int AUTOMATIC_RETRY = 2;
    public static final int CLEAR = 3;
    public static final int DEFAULT = 4;
}

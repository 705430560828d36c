/*
 * Static helpers that add a theme-applying view to, or remove it from, the list held by the
 * application object, which must implement IThemeApplyList or the cast throws.
 */
package com.allavo.ui.widget;

import android.content.Context;

import com.allavo.interfaces.IThemeApplyList;
import com.allavo.interfaces.OnThemeApply;

/**
 * Helper class to add or remove instances implemented OnThemeApply interface from application
 */
public class AMDOnThemeApplyCallbacks {

    public static void onAttachedToWindow(Context context, OnThemeApply implementor) {
        ((IThemeApplyList) context.getApplicationContext()).getThemeAppliers().add(implementor);
    }

    public static void onDetachedFromWindow(Context context, OnThemeApply implementor) {
        ((IThemeApplyList) context.getApplicationContext()).getThemeAppliers().remove(implementor);
    }
}

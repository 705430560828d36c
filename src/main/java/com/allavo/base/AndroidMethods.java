package com.allavo.base;

import android.content.Context;
import android.content.res.Resources;

/**
 * Static helpers over platform values.
 */
public class AndroidMethods {

    /**
     * The height of the system status bar in pixels, or 0 when the platform defines none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}

// Stands in for Almalence OpenCamera's GUI (not served): the controls laid over the camera preview.
package com.almalence.opencam.ui;

import android.view.View;

public abstract class GUI {

    /** The layout of the controls, or 0 for the preview alone. */
    public abstract int getLayoutId();

    public abstract void onButtonClick(View button);
}

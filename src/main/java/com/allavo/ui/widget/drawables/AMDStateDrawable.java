/*
 * Tints all layers with one colour filter and swaps it between two colours as the drawable's state
 * set gains or loses pressed.
 */
package com.allavo.ui.widget.drawables;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * Layers tinted with one colour normally and another while pressed.
 */
public class AMDStateDrawable extends LayerDrawable {
    private final int normalColor;
    private final int pressedColor;

    public AMDStateDrawable(Drawable[] layers, int normalColor, int pressedColor) {
        super(layers);
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        // This is set here so the normal tint shows before any state change arrives.
        setColorFilter(normalColor, PorterDuff.Mode.SRC_ATOP);
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean isPressed = false;
        for (int state : states) {
            if (state == android.R.attr.state_pressed) {
                isPressed = true;
            }
        }
        setColorFilter(isPressed ? pressedColor : normalColor, PorterDuff.Mode.SRC_ATOP);
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the view pass its state changes to onStateChange; without it the
        // pressed tint would never appear.
        return true;
    }
}

/*
 * Square image view that can paint a themed rectangular background from one XML color string and
 * can run a looping loader animation. While attached it is registered with
 * AMDOnThemeApplyCallbacks, so applyTheme can repaint the background later. Only the two-argument
 * constructor reads attributes; the context-only one leaves the color null, and then no background
 * is set.
 */
package com.allavo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import com.allavo.R;
import com.allavo.enums.ShapeTypeEnum;
import com.allavo.interfaces.OnThemeApply;
import com.allavo.mngrs.ThemeMngr;

public class AMDSquareImageWithBackgroundThemeView extends AMDSquareImageView implements OnThemeApply {

    private String viewPrimaryBackgroundColor;

    public AMDSquareImageWithBackgroundThemeView(final Context context) {
        super(context);
    }

    public AMDSquareImageWithBackgroundThemeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // The color is read from position 1 of the AMDNewFadeInImageView styleable, and theming
        // runs only outside edit mode.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AMDNewFadeInImageView);
        if (!isInEditMode()) {
            viewPrimaryBackgroundColor = a.getString(1);
            applyTheme();
            a.recycle();
        }
    }

    /**
     * Returns null because this view stores no name attribute.
     */
    public String getViewNameAttribute() {
        return null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            AMDOnThemeApplyCallbacks.onAttachedToWindow(getContext(), this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            AMDOnThemeApplyCallbacks.onDetachedFromWindow(getContext(), this);
        }
    }

    @Override
    public void applyTheme() {
        setBgColor();
    }

    public void setTextColor() {

    }

    /**
     * With no color the background is left alone; otherwise it becomes a rectangle with only a
     * normal color, with no pressed color, stroke or radius.
     */
    public void setBgColor() {
        if (viewPrimaryBackgroundColor != null) {
            StateListDrawable drawableStates = ThemeMngr.getStateListDrawable(viewPrimaryBackgroundColor, null, null, null, null, ShapeTypeEnum.RECT, null);
            ThemeMngr.setBackgroundToView(AMDSquareImageWithBackgroundThemeView.this, drawableStates);
        }
    }

    /**
     * If the current image is not already an AnimationDrawable, it is replaced by the loader
     * resource; the cast below relies on that resource being an AnimationDrawable.
     */
    public void startAnimation() {
        Drawable d = getDrawable();
        if (!(d instanceof AnimationDrawable)) {
            setImageDrawable(getResources().getDrawable(R.drawable.amd_feed_loader));
        }
        AnimationDrawable animation = (AnimationDrawable) getDrawable();
        animation.start();

    }
}

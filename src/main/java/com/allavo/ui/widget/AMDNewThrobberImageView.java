package com.allavo.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

/**
 * An image view that pulses while its image is loading: startAnimation() starts the pulse, and
 * setting a drawable ends it.
 */
public class AMDNewThrobberImageView extends ImageView {
    private static final long PULSE_DURATION = 600;
    private Animation throbber;

    public AMDNewThrobberImageView(Context context) {
        super(context);
    }

    public AMDNewThrobberImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMDNewThrobberImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void startAnimation() {
        throbber = new AlphaAnimation(1f, 0.3f);
        throbber.setDuration(PULSE_DURATION);
        throbber.setRepeatMode(Animation.REVERSE);
        throbber.setRepeatCount(Animation.INFINITE);
        startAnimation(throbber);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The constructor may set a drawable before the field exists, hence the null check.
        if (drawable != null && throbber != null) {
            clearAnimation();
            throbber = null;
        }
    }
}

/*
 * Frame-animation image view whose setVisibility drives its drawable: showing it starts the
 * AnimationDrawable, making it invisible or gone stops it, and exceptions thrown while drawing are
 * logged to Crashlytics instead of propagating.
 */
package com.allavo.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.crashlytics.android.Crashlytics;

/**
 * An image view that plays its frame animation while it is visible.
 */
public class AMDLoaderView extends ImageView {

    public AMDLoaderView(Context context) {
        super(context);
        if (isInEditMode()) return;
    }

    public AMDLoaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;
    }

    public AMDLoaderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) return;
    }

    /**
     * The animation is toggled before super.setVisibility runs; any value other than the three
     * View constants only updates visibility.
     */
    @Override
    public void setVisibility(int visibility) {
        switch (visibility) {
            case VISIBLE:
                startAnimation();
                break;

            case INVISIBLE:
            case GONE:
                stopAnimation();
                break;

            default:
                break;
        }
        super.setVisibility(visibility);
    }

    /**
     * Begin the animation
     */
    public void startAnimation() {
        // The drawable must be an AnimationDrawable or this cast throws; this no-argument method
        // is separate from View.startAnimation(Animation).
        AnimationDrawable frameAnimation = (AnimationDrawable) getDrawable();
        frameAnimation.start();
    }

    /**
     * Terminate the animation
     */
    public void stopAnimation() {
        AnimationDrawable frameAnimation = (AnimationDrawable) getDrawable();
        frameAnimation.stop();
    }

    /**
     * A RuntimeException from drawing is swallowed after logging, so the rest of that frame is not
     * drawn; the view's tag, when set, goes into the logged message.
     */
    @Override
    public void draw(Canvas canvas) {
        try {
            super.draw(canvas);
        } catch (RuntimeException e) {
            Crashlytics.logException(new Exception("location is " +
                    (getTag() != null ? getTag().toString() : "not set"), e));
        }
    }
}

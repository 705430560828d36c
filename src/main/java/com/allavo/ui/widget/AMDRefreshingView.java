/*
 * Layout that inflates a loading animation and, when its own visibility changes, starts or stops
 * the frame animation of its AMDLoaderView child.
 */
package com.allavo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.allavo.R;

/**
 * A view that shows a loading animation while it is visible.
 */
public class AMDRefreshingView extends AMDRelativeLayoutView {

    public AMDRefreshingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (isInEditMode()) return;
    }

    public AMDRefreshingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (isInEditMode()) return;
    }

    @Override
    protected void initWithAttributes(AttributeSet attrs) {
        super.initWithAttributes(attrs);
        // Inflation follows super.initWithAttributes; the child with id
        // amd_splash_animateImageView must exist before setVisibility, startAnimation or
        // stopAnimation run, since each looks it up by id and casts it.
        inflate(getContext(), R.layout.amd_refreshing, this);

    }

    @Override
    public void setVisibility(int visibility) {
        // Unlike AMDLoaderView, visibility is applied first and the animation toggled after; any
        // other value passes through with no change to the animation.
        super.setVisibility(visibility);
        switch (visibility) {
            case VISIBLE:
                startAnimation();
                break;

            case INVISIBLE:
            case GONE:
                stopAnimation();
                break;
        }
    }

    /**
     * Starting the loading animation
     */
    public void startAnimation() {
        ((AMDLoaderView) findViewById(R.id.amd_splash_animateImageView)).startAnimation();
    }

    /**
     * Terminate the loading animation
     */
    public void stopAnimation() {
        ((AMDLoaderView) findViewById(R.id.amd_splash_animateImageView)).stopAnimation();
    }
}

/*
 * PhotoView that can optionally shrink itself to a square and that catches RuntimeExceptions
 * thrown while drawing, logging them to Crashlytics with the view's tag.
 */
package com.allavo.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.crashlytics.android.Crashlytics;

import uk.co.senab.photoview.PhotoView;

public class AMDSquarePhotoView extends PhotoView {
    private boolean isSquareEnabled;

    public AMDSquarePhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (isSquareEnabled) {
            // The side of the square is the smaller measured dimension: 400x300 becomes 300x300.
            // Squaring is off until enabled.
            int min = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(min, min);
        }
    }

    /**
     * requestLayout makes the new flag take effect in the next measure pass, and invalidate
     * redraws the view.
     */
    public void setIsSquareEnabled(final boolean isSquareEnabled) {
        this.isSquareEnabled = isSquareEnabled;
        requestLayout();
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        // report drawing failures instead of crashing
        try {
            super.draw(canvas);
        } catch (RuntimeException ex) {
            Crashlytics.logException(new Exception(new StringBuilder()
                    .append("location is ")
                    .append(getTag() !=null? getTag().toString() : "not set").toString(), ex));
        }
    }
}

/*
 * ImageView whose height is forced to its measured width, making it square. Its draw method
 * catches RuntimeExceptions and logs them to Crashlytics, tagged with the view's tag, instead of
 * letting them propagate.
 */
package com.allavo.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.allavo.util.AMDLogger;
import com.crashlytics.android.Crashlytics;

public class AMDSquareImageView extends ImageView {
    private static final String TAG = AMDLogger.makeLogTag(AMDSquareImageView.class);

    public AMDSquareImageView(Context context) {
        super(context);
    }

    public AMDSquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMDSquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The height spec is ignored after the normal measure: a measured width of 300 yields a
        // 300x300 view.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
        // Only before the first layout pass (width still 0) are the maximum bounds capped to the
        // measured width.
        if (getWidth() == 0) {
            setMaxHeight(getMeasuredWidth());
            setMaxWidth(getMeasuredWidth());
        }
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

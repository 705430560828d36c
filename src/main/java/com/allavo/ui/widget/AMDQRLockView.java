/*
 * Themed view that paints four L-shaped corner brackets inset from its edges, forming a scanning
 * frame. init reads the bracket geometry and a stroke colour key from XML attributes, applyTheme
 * resolves that key through the theme colour map into a Paint, and onDraw rebuilds the corner
 * points for the current canvas size and fills two rectangles per corner. onDraw uses the Paint
 * created in applyTheme, so the theme must be applied before the first draw.
 */
package com.allavo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.allavo.R;
import com.allavo.enums.ShapeTypeEnum;
import com.allavo.mngrs.ThemeMngr;

import java.util.HashMap;

/**
 * Draws the four corner brackets of a QR scanning frame.
 */
public class AMDQRLockView extends AMDView {


    public AMDQRLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * All four are pixel sizes from attributes, 0 when unset: the margin insets the brackets from
     * each edge, the length is how far each arm runs from its corner, the width is each arm's
     * thickness, and the inner stroke width goes to the Paint.
     */
    private int mFrameMargin;
    private int mBorderWidth;
    private int mBorderLength;
    private int mInnerStrokeWidth;
    private Rect frame = new Rect();

    /**
     * The corner and arm-end points are fields overwritten in every onDraw, so drawing allocates
     * no Points.
     */
    final Point topLeft = new Point();
    final Point rightToTopLeft = new Point();
    final Point belowTopLeft = new Point();

    final Point topRight = new Point();
    final Point leftToTopRight = new Point();
    final Point belowTopRight = new Point();

    final Point bottomLeft = new Point();
    final Point rightToBottomLeft = new Point();
    final Point aboveBottomLeft = new Point();


    final Point bottomRight = new Point();
    final Point leftToBottomRight = new Point();
    final Point aboveBottomRight = new Point();


    private Paint paint;

    /**
     * These four helpers write into output instead of returning a new Point, shifting p by
     * mBorderLength along one axis; for p = (10, 10) and a length of 30, getRightToPoint gives
     * (40, 10) and getBelowPoint gives (10, 40).
     */
    private void getRightToPoint(Point p, Point output) {
        output.set(p.x + mBorderLength, p.y);
    }

    private void getLeftToPoint(Point p, Point output) {
        output.set(p.x - mBorderLength, p.y);
    }

    private void getBelowPoint(Point p, Point output) {
        output.set(p.x, p.y + mBorderLength);
    }

    private void getAbovePoint(Point p, Point output) {
        output.set(p.x, p.y - mBorderLength);
    }


    @Override
    public void init(AttributeSet attrs) {
        if (!isInEditMode()) {
            TypedArray attrsArray =
                    getContext().obtainStyledAttributes(attrs, R.styleable.AMDQRLockView);
            int count = attrsArray.getIndexCount();
            for (int i = 0; i < count; i++) {
                int index = attrsArray.getIndex(i);
                // Case numbers are positions in the R.styleable.AMDQRLockView array, so they
                // follow the attribute order in that declaration; cases 0 and 1 fill the inherited
                // stroke colour key and stroke width.
                switch (index) {
                    case 0:
                        viewPrimaryBackgroundStrokeColor = attrsArray.getString(index);
                        break;
                    case 1:
                        viewPrimaryBackgroundStrokeWidth = attrsArray.getDimension(index, 0);
                        break;
                    case 2:
                        mBorderWidth = attrsArray.getDimensionPixelSize(index, 0);
                        break;
                    case 3:
                        mFrameMargin = attrsArray.getDimensionPixelSize(index, 0);
                        break;
                    case 4:
                        mBorderLength = attrsArray.getDimensionPixelSize(index, 0);
                        break;
                    case 5:
                        mInnerStrokeWidth = attrsArray.getDimensionPixelSize(index, 0);
                        break;
                }
            }
            // A shape type left unset falls back to a rectangle.
            if (viewShapeType == null) {
                viewShapeType = ShapeTypeEnum.RECT;
            }
            attrsArray.recycle();
        }
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
        setFrameLockBG();
    }

    private void setFrameLockBG() {
        // The stored stroke colour is a key into the theme colour map, not a colour itself; its
        // mapped value must be a string that Color.parseColor accepts, or parsing throws.
        HashMap<String, String> colorMap = ThemeMngr.getInstance().getColorMap();
        String backgroundStrokeColorVal = colorMap.get(getViewPrimaryBackgroundStrokeColor());
        paint = new Paint();
        paint.setColor(Color.parseColor(backgroundStrokeColorVal));
        paint.setStrokeWidth(mInnerStrokeWidth);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Geometry is recomputed from the canvas size on each draw, so a change of size needs no
        // separate handling.
        frame.set(0, 0, canvas.getWidth(), canvas.getHeight());
        int leftX = frame.left + mFrameMargin;
        int topY = frame.top + mFrameMargin;
        int rightX = frame.right - mFrameMargin;
        int bottomY = frame.bottom - mFrameMargin;

        topLeft.set(leftX, topY);
        topRight.set(rightX, topY);
        bottomLeft.set(leftX, bottomY);
        bottomRight.set(rightX, bottomY);

        getRightToPoint(topLeft, rightToTopLeft);

        getRightToPoint(bottomLeft, rightToBottomLeft);

        getLeftToPoint(topRight, leftToTopRight);

        getLeftToPoint(bottomRight, leftToBottomRight);

        getBelowPoint(topLeft, belowTopLeft);

        getBelowPoint(topRight, belowTopRight);

        getAbovePoint(bottomLeft, aboveBottomLeft);

        getAbovePoint(bottomRight, aboveBottomRight);

        // Each corner gets a horizontal and a vertical arm that overlap in a width-by-width square
        // at the corner. With a 200 by 200 canvas, margin 10, length 30 and width 4, the top-left
        // arms are (10,10)-(40,14) and (10,10)-(14,40).
        canvas.drawRect(topLeft.x, topLeft.y, rightToTopLeft.x,
                rightToTopLeft.y + mBorderWidth, paint);

        canvas.drawRect(topLeft.x, topLeft.y, belowTopLeft.x + mBorderWidth,
                belowTopLeft.y, paint);


        // Right-hand arms run left from rightX and thicken inward by subtracting the width; in the
        // same example the top-right arms are (160,10)-(190,14) and (186,10)-(190,40).
        canvas.drawRect(leftToTopRight.x, topRight.y, topRight.x,
                leftToTopRight.y + mBorderWidth, paint);

        canvas.drawRect(topRight.x - mBorderWidth, topRight.y, belowTopRight.x,
                belowTopRight.y, paint);


        // Bottom arms run up from bottomY and thicken upward; in the example the bottom-left arms
        // are (10,160)-(14,190) and (10,186)-(40,190), and the bottom-right ones mirror them at
        // (186,160)-(190,190) and (160,186)-(190,190).
        canvas.drawRect(aboveBottomLeft.x, aboveBottomLeft.y, bottomLeft.x + mBorderWidth,
                bottomLeft.y, paint);

        canvas.drawRect(bottomLeft.x, bottomLeft.y - mBorderWidth, rightToBottomLeft.x,
                rightToBottomLeft.y, paint);

        canvas.drawRect(aboveBottomRight.x - mBorderWidth, aboveBottomRight.y, bottomRight.x,
                bottomRight.y, paint);

        canvas.drawRect(leftToBottomRight.x, bottomRight.y - mBorderWidth, bottomRight.x,
                leftToBottomRight.y, paint);
    }
}

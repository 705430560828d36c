// Stands in for SlidingMenu (jfeinstein10, not served): a frame with the behind view (the sidebar)
// under the above view (the content); showing the menu moves the content aside, a sideways drag
// follows the finger.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * The menu sits behind and the content above, and the content slides right by its translation,
 * with menuShowing as the settled state. Shown menu views are added at index 0 so the content
 * draws over them. Any sideways drag first passes the touch slop and must be more horizontal than
 * vertical.
 */
public class SlidingMenu extends FrameLayout {

    private View behind;
    private View above;
    private int behindOffset;
    private int shadowWidth;
    private Drawable shadow;
    private float fadeDegree;
    private int touchModeAbove;
    private boolean menuShowing;
    private float downX;
    private float downY;
    private float startX;
    private boolean dragging;
    private final Paint fadePaint = new Paint();
    private final int touchSlop;

    public SlidingMenu(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenu(View v) {
        if (behind != null) {
            removeView(behind);
        }
        behind = v;
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.rightMargin = behindOffset;
        addView(v, 0, lp);
        v.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
    }

    public void setContent(View v) {
        above = v;
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShadowWidthRes(int resId) {
        shadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        shadow = ContextCompat.getDrawable(getContext(), resId);
        invalidate();
    }

    /** The width of content left in view while the menu shows. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getResources().getDimensionPixelSize(resId);
        if (behind != null) {
            ((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
            behind.requestLayout();
        }
        placeAbove(menuShowing ? openX() : 0);
    }

    /** How much the menu darkens while the content still covers part of it, 0 to 1. */
    public void setFadeDegree(float degree) {
        fadeDegree = degree;
        invalidate();
    }

    /** 0: a drag opens the menu only from the left edge, 1: from anywhere, 2: never. */
    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public boolean isMenuShowing() {
        return menuShowing;
    }

    /**
     * Jumps to the open position at once, unlike SlidingMenu, whose showMenu animates the slide by
     * default.
     */
    public void showMenu() {
        menuShowing = true;
        placeAbove(openX());
    }

    public void showContent() {
        menuShowing = false;
        placeAbove(0);
    }

    public void toggle() {
        if (menuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private int openX() {
        return Math.max(getWidth() - behindOffset, 0);
    }

    private void placeAbove(float x) {
        if (behind != null) {
            behind.setVisibility(x > 0 || menuShowing ? VISIBLE : INVISIBLE);
        }
        if (above != null) {
            above.setTranslationX(x);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeAbove(menuShowing ? openX() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (above == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startX = above.getTranslationX();
                dragging = false;
                // A touch on the strip of content beside the open menu closes it.
                return menuShowing && downX >= startX;
            case MotionEvent.ACTION_MOVE:
                dragging = startsDrag(ev);
                return dragging;
            default:
                return false;
        }
    }

    private boolean startsDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        boolean sideways = Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
        boolean allowed = menuShowing ? dx < 0 : dx > 0 && (touchModeAbove == 1
                || (touchModeAbove == 0 && downX < getWidth() / 10));
        return sideways && allowed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (above == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    dragging = startsDrag(ev);
                }
                if (dragging) {
                    placeAbove(Math.min(Math.max(startX + ev.getX() - downX, 0), openX()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The menu settles by position alone, past half the open width, unlike
                // SlidingMenu, which also weighs the speed of a fling.
                if (dragging && above.getTranslationX() > openX() / 2) {
                    showMenu();
                } else {
                    showContent();
                }
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (above == null || behind == null || behind.getVisibility() != VISIBLE) {
            return;
        }
        int x = (int) above.getTranslationX();
        int open = openX();
        if (fadeDegree > 0 && open > 0) {
            fadePaint.setColor(Color.argb((int) (255 * fadeDegree * (1f - (float) x / open)), 0, 0, 0));
            canvas.drawRect(0, 0, x, getHeight(), fadePaint);
        }
        if (shadow != null && shadowWidth > 0) {
            shadow.setBounds(x - shadowWidth, 0, x, getHeight());
            shadow.draw(canvas);
        }
    }
}

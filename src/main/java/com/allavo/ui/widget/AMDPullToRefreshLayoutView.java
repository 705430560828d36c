/*
 * Pull-to-refresh layout that joins the application's theme-applier list while attached to a
 * window and, when the theme is applied, recolours its header's text, text background and progress
 * bar from theme values. applyTheme looks up and caches the header view, and setTextColor and
 * setBgColor then work on that cached header.
 */
package com.allavo.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.allavo.R;
import com.allavo.enums.ShapeTypeEnum;
import com.allavo.interfaces.OnThemeApply;
import com.allavo.mngrs.ThemeMngr;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;
import fr.castorflex.android.smoothprogressbar.SmoothProgressDrawable;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;

/**
 * A custom view, that extends actionbar library PullToRefreshLayout, so that its header
 * follows the application theme.
 */
public class AMDPullToRefreshLayoutView extends PullToRefreshLayout implements OnThemeApply {

    View headerView;

    public AMDPullToRefreshLayoutView(Context context) {
        super(context);
        init(null);
    }

    public AMDPullToRefreshLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public AMDPullToRefreshLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Empty; all three constructors call it, the context-only one passing null.
     */
    private void init(AttributeSet attrs) {
    }

    public String getViewNameAttribute() {
        return null;
    }

    /**
     * Registration is skipped in the layout editor; pairing it with the removal in
     * onDetachedFromWindow keeps the view in the list only while it is attached.
     */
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


    /**
     * The header is fetched once and kept; setTextColor and setBgColor dereference headerView, so
     * they rely on this method having set it first.
     */
    @Override
    public void applyTheme() {
        if (headerView == null) {
            headerView = getHeaderView();
        }
        setTextColor();
        setBgColor();
    }

    /**
     * Builds a text colour state list from the theme colour key in amd_color_5 and applies it to
     * the header's ptr_text label.
     */
    public void setTextColor() {
        ColorStateList csl =
        ThemeMngr.getTextColorStateList(getContext().getString(R.string.amd_color_5), null,
                null, null);
        ((TextView) headerView.findViewById(R.id.ptr_text)).setTextColor(csl);
    }

    public void setBgColor() {
        ThemeMngr.setBackgroundToView(headerView.findViewById(R.id.ptr_text), ThemeMngr
                .getStateListDrawable(getContext().getString(R
                        .string.amd_color_10), null, null, null, null, ShapeTypeEnum.RECT, null));

        // Theme colour number 2 feeds both the indeterminate smooth drawable and the determinate
        // progress drawable; the stroke width is a dimension resource converted to whole pixels.
        int col = ThemeMngr.getColorByNumber(2);
        SmoothProgressBar bar = (SmoothProgressBar) headerView.findViewById(R.id.ptr_progress);

        int strokeWidth = getResources().getDimensionPixelSize(R.dimen.ptr_progress_bar_stroke_width);
        bar.setIndeterminateDrawable(new SmoothProgressDrawable.Builder(getContext())
                .color(col)
                .strokeWidth(strokeWidth)
                .build());

        ShapeDrawable shape = new ShapeDrawable();
        shape.setShape(new RectShape());
        shape.getPaint().setColor(col);
        // With centre gravity and horizontal orientation the clip grows from the middle outward:
        // at level 5000 of 10000 the central half of the bar's width is filled and a quarter is
        // left blank on each side.
        ClipDrawable clipDrawable = new ClipDrawable(shape, Gravity.CENTER, ClipDrawable.HORIZONTAL);
        bar.setProgressDrawable(clipDrawable);
    }

}

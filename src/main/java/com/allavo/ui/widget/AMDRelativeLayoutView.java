/*
 * Themed RelativeLayout that keeps background colors, stroke, shape, corner radius and padding in
 * fields, fills them from XML styled attributes or from a string map, and then paints itself
 * through ThemeMngr. Each constructor that receives data runs init before applyTheme, so the
 * fields are set before the background and padding are built. applyTheme rebuilds the
 * pressed/normal background and then applies the stored padding. Attaching and detaching register
 * and unregister the view with AMDOnThemeApplyCallbacks, so it can be re-themed while on screen.
 * In edit mode theming and registration are both skipped.
 */
package com.allavo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.allavo.R;
import com.allavo.enums.ShapeTypeEnum;
import com.allavo.interfaces.OnThemeApply;
import com.allavo.mngrs.ThemeMngr;

import java.util.HashMap;

public class AMDRelativeLayoutView extends RelativeLayout implements OnThemeApply {
    private String viewNameAttribute;
    private String viewPrimaryBackgroundColor;
    private String viewPrimaryBackgroundColorPressed;
    private String viewPrimaryBackgroundStrokeColor;
    private String viewPrimaryBackgroundStrokeColorPressed;
    private Float viewPrimaryBackgroundStrokeWidth;
    /**
     * NaN means "not given", so a padding of 0 read from XML is still applied; setPadding() checks
     * for NaN to decide whether to override the current padding or keep it.
     */
    private Float viewPadding = Float.NaN;
    private Float viewPaddingLeft = Float.NaN;
    private Float viewPaddingRight = Float.NaN;
    private int viewRectRadiusSize;
    private ShapeTypeEnum viewShapeType;

    /**
     * No attributes are read here, so applyTheme works with null colors, a null shape, radius 0
     * and unchanged padding.
     */
    public AMDRelativeLayoutView(Context context) {
        super(context);
        if (!isInEditMode()) {
            applyTheme();
        }
    }

    public AMDRelativeLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, null);
        if (!isInEditMode()) {
            applyTheme();
        }
    }

    public AMDRelativeLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, null);
        if (!isInEditMode()) {
            applyTheme();
        }
    }

    /**
     * Only the color keys are read from the map, so stroke width, shape, radius and padding keep
     * their defaults.
     */
    public AMDRelativeLayoutView(Context context, HashMap<String, String> hash) {
        super(context);
        init(null, hash);
        if (!isInEditMode()) {
            applyTheme();
        }
    }

    public String getViewNameAttribute() {
        return viewNameAttribute;
    }

    public String getViewPrimaryBackgroundColor() {
        return viewPrimaryBackgroundColor;
    }

    public String getViewPrimaryBackgroundColorPressed() {
        return viewPrimaryBackgroundColorPressed;
    }

    public String getViewPrimaryBackgroundStrokeColor() {
        return viewPrimaryBackgroundStrokeColor;
    }

    /**
     * XML attributes take precedence over the map; when both are null no field is set.
     */
    private void init(AttributeSet attrs, HashMap<String, String> hash) {
        if (attrs != null) { // view in xml
            initWithAttributes(attrs);
        } else if (hash != null) { // view dynamically
            initWithHash(hash);
        }
    }

    /**
     * Keys missing from the map leave the matching field null, which ThemeMngr then receives
     * as-is.
     */
    protected void initWithHash(HashMap<String, String> hash) {
        viewNameAttribute = hash.get("attributeName");
        viewPrimaryBackgroundColor = hash.get("primaryBackgroundColor");
        viewPrimaryBackgroundColorPressed = hash.get("primaryBackgroundColorPressed");
        viewPrimaryBackgroundStrokeColor = hash.get("primaryBackgroundColorStroke");
        viewPrimaryBackgroundStrokeColorPressed = hash.get("primaryBackgroundStrokePressed");
    }

    /**
     * Values are read by position in the AMDRelativeLayoutView styleable; absent strings stay null
     * and the stroke width is set only when present, so null means none was given. recycle() must
     * come after every read.
     */
    protected void initWithAttributes(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AMDRelativeLayoutView);
        viewNameAttribute = a.getString(0);
        viewPrimaryBackgroundColor = a.getString(4);
        viewPrimaryBackgroundColorPressed = a.getString(5);
        viewPrimaryBackgroundStrokeColor = a.getString(6);
        viewPrimaryBackgroundStrokeColorPressed = a.getString(7);
        if (a.hasValue(8)){
            viewPrimaryBackgroundStrokeWidth = a.getDimension(8, 0);
        }
        viewShapeType = ShapeTypeEnum.forValue(a.getInt(10, 0));
        viewRectRadiusSize = a.getDimensionPixelSize(9, 0);
        if (a.hasValue(1)){
            viewPadding = a.getDimension(1, 0);
        }
        // Left and right padding are read only when no uniform padding was given, so uniform
        // padding always wins, e.g. padding 8 with paddingLeft 4 gives 8 on all sides.
        if (viewPadding.isNaN()){
            if (a.hasValue(2)){
                viewPaddingLeft = a.getDimension(2, 0);
            }
            if (a.hasValue(3)){
                viewPaddingRight = a.getDimension(3, 0);
            }
        }
        a.recycle();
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
        // Padding is applied after the background so the stored padding values are what remain
        // once the background has been replaced.
        setBgColor();
        setPadding();
    }

    /**
     * Nothing to do: this layout has no text of its own.
     */
    public void setTextColor() {

    }

    /**
     * Uniform padding sets all four sides; otherwise only left and right are replaced when given,
     * while top and bottom keep their current values. intValue() truncates, so 12.7 px becomes 12.
     */
    private void setPadding() {
        if (!viewPadding.isNaN()){
            int paddingInt = viewPadding.intValue();
            setPadding(paddingInt, paddingInt, paddingInt, paddingInt);
        } else {
            int paddingLeft, paddingRight;
            if (!viewPaddingLeft.isNaN()){
                paddingLeft = viewPaddingLeft.intValue();
            } else {
                paddingLeft = getPaddingLeft();
            }

            if (!viewPaddingRight.isNaN()){
                paddingRight = viewPaddingRight.intValue();
            } else {
                paddingRight = getPaddingRight();
            }
            setPadding(paddingLeft, getPaddingTop(), paddingRight, getPaddingBottom());
        }
    }

    /**
     * Every color and the stroke width are replaced, null included, and the background is rebuilt
     * at once.
     */
    public void setBgColor(String primaryBackgroundColor, String primaryBackgroundColorPressed,
                           String primaryBackgroundStrokeColor, String primaryBackgroundStrokePressedColor,
                           Float primaryBackgroundStrokeWidth) {
        this.viewPrimaryBackgroundColor = primaryBackgroundColor;
        this.viewPrimaryBackgroundColorPressed = primaryBackgroundColorPressed;
        this.viewPrimaryBackgroundStrokeColor = primaryBackgroundStrokeColor;
        this.viewPrimaryBackgroundStrokeColorPressed = primaryBackgroundStrokePressedColor;
        this.viewPrimaryBackgroundStrokeWidth = primaryBackgroundStrokeWidth;
        setBgColor();
    }


    /**
     * Builds the normal and pressed state drawable from the current fields plus shape type and
     * corner radius, and installs it as the background; used by applyTheme and by the
     * five-argument setter.
     */
    public void setBgColor() {
        StateListDrawable drawableStates = ThemeMngr.getStateListDrawable(viewPrimaryBackgroundColor,
                viewPrimaryBackgroundColorPressed,
                viewPrimaryBackgroundStrokeColor,
                viewPrimaryBackgroundStrokeColorPressed,
                viewPrimaryBackgroundStrokeWidth, viewShapeType, viewRectRadiusSize);
        ThemeMngr.setBackgroundToView(AMDRelativeLayoutView.this, drawableStates);
    }
}

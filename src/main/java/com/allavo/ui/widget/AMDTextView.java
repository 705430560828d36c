/*
 * TextView that takes font, text colors, background colors, stroke and shape from XML attributes
 * and applies them through FontMngr and ThemeMngr. Constructors with attributes run init and then
 * applyTheme, which sets typeface and text colors before the background. While attached the view
 * is registered with AMDOnThemeApplyCallbacks for later re-theming. onDraw clips the canvas to the
 * padded area before the text is drawn.
 */
package com.allavo.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.allavo.R;
import com.allavo.enums.ShapeTypeEnum;
import com.allavo.enums.ThemeFontEnum;
import com.allavo.interfaces.OnThemeApply;
import com.allavo.mngrs.FontMngr;
import com.allavo.mngrs.ThemeMngr;

public class AMDTextView extends TextView implements OnThemeApply {

    /**
     * These flags are only ever set, never cleared, so once a bold or italic typeface is seen the
     * style survives every later re-theme.
     */
    private boolean isBolded;
    private boolean isItalic;

    private String viewNameAttribute;
    private String viewPrimaryTextColor;
    private String viewPrimaryTextColorPressed;
    private String viewPrimaryBackgroundColor;
    private String viewPrimaryBackgroundColorPressed;
    private String viewPrimaryBackgroundStrokeColor;
    private String viewPrimaryBackgroundStrokeColorPressed;
    private Float viewPrimaryBackgroundStrokeWidth;
    private ShapeTypeEnum viewShapeType;

    private ThemeFontEnum viewPrimaryFont;

    /**
     * No attributes, so init is skipped and applyTheme runs with null colors and a null font.
     */
    public AMDTextView(Context context) {
        super(context);
        if (!isInEditMode()) {
            applyTheme();
        }
    }

    public AMDTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(attrs);
            applyTheme();
        }

    }

    public AMDTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            init(attrs);
            applyTheme();
        }
    }

    public void init(AttributeSet attrs) {

        // The font name at position 6 must match a ThemeFontEnum constant exactly, or valueOf
        // throws IllegalArgumentException; when absent the font is NONE.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.AMDTextView);
        viewNameAttribute = a.getString(0);
        viewPrimaryTextColor = a.getString(7);
        viewPrimaryTextColorPressed = a.getString(8);
        viewPrimaryBackgroundColor = a.getString(1);
        viewPrimaryBackgroundColorPressed = a.getString(2);
        viewPrimaryBackgroundStrokeColor = a.getString(3);
        viewPrimaryBackgroundStrokeColorPressed = a.getString(4);
        if (a.hasValue(5)) {
            viewPrimaryBackgroundStrokeWidth = a.getDimension(5, 0);
        }
        viewShapeType = ShapeTypeEnum.forValue(a.getInt(9, 0));

        if (a.hasValue(6)) {
            viewPrimaryFont = ThemeFontEnum.valueOf(a.getString(6));
        } else {
            viewPrimaryFont = ThemeFontEnum.NONE;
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

    public String getViewNameAttribute() {
        return viewNameAttribute;
    }

    @Override
    public void applyTheme() {
        setTextColor();
        setBgColor();
    }

    /**
     * The current typeface sets the bold and italic flags; bold requests the bold font and sets
     * BOLD or BOLD_ITALIC, italic alone sets ITALIC, and neither sets the plain font. A null color
     * list leaves the text colors unchanged.
     */
    public void setTextColor() {
        Typeface tf = getTypeface();
        if (tf != null) {
            if (tf.isBold()) {
                isBolded = true;
            }
            if (tf.isItalic()) {
                isItalic = true;
            }
        }

        if (isBolded) {
            if (isItalic) {
                setTypeface(FontMngr.getFont(viewPrimaryFont, true), Typeface.BOLD_ITALIC);
            } else {
                setTypeface(FontMngr.getFont(viewPrimaryFont, true), Typeface.BOLD);
            }
        } else {
            if (isItalic) {
                setTypeface(FontMngr.getFont(viewPrimaryFont, false), Typeface.ITALIC);
            } else {
                setTypeface(FontMngr.getFont(viewPrimaryFont, false));
            }
        }

        // The opacity levels are null unless the four-argument setter has supplied them.
        ColorStateList csl = ThemeMngr.getTextColorStateList(viewPrimaryTextColor, viewPrimaryTextOpacityLevel, viewPrimaryTextColorPressed, viewPrimaryTextPressedOpacityLevel);
        if (csl != null) {
            setTextColor(csl);
        }
    }

    /**
     * All four values are replaced, null included, then typeface and colors are reapplied at once.
     */
    public void setTextColor(String primaryTextColor, Float primaryTextOpacityLevel, String primaryTextColorPressed, Float primaryTextPressedOpacityLevel) {
        this.viewPrimaryTextColor = primaryTextColor;
        this.viewPrimaryTextColorPressed = primaryTextColorPressed;
        this.viewPrimaryTextOpacityLevel = primaryTextOpacityLevel;
        this.viewPrimaryTextPressedOpacityLevel = primaryTextPressedOpacityLevel;
        setTextColor();
    }

    public void setBgColor() {

        // A background is built only when at least one color is set; otherwise the existing
        // background stays, and corner radius is passed as null.
        if (viewPrimaryBackgroundColor != null
                || viewPrimaryBackgroundColorPressed != null
                || viewPrimaryBackgroundStrokeColor != null
                || viewPrimaryBackgroundStrokeColorPressed != null) {
            StateListDrawable drawableStates = ThemeMngr.getStateListDrawable(viewPrimaryBackgroundColor,
                    viewPrimaryBackgroundColorPressed,
                    viewPrimaryBackgroundStrokeColor,
                    viewPrimaryBackgroundStrokeColorPressed,
                    viewPrimaryBackgroundStrokeWidth,
                    viewShapeType, null);
            ThemeMngr.setBackgroundToView(AMDTextView.this, drawableStates);
        }
    }

    /**
     * Replaces the four colors, null included, and rebuilds the background straight away.
     */
    public void setBgColor(String primaryBackgroundColor, String primaryBackgroundColorPressed,
                           String primaryBackgroundStrokeColor, String primaryBackgroundStrokePressedColor,
                           Float primaryBackgroundStrokeWidth) {
        this.viewPrimaryBackgroundColor = primaryBackgroundColor;
        this.viewPrimaryBackgroundColorPressed = primaryBackgroundColorPressed;
        this.viewPrimaryBackgroundStrokeColor = primaryBackgroundStrokeColor;
        this.viewPrimaryBackgroundStrokeColorPressed = primaryBackgroundStrokePressedColor;
        setBgColor();
    }

    /**
     * Opacity levels for normal and pressed text, handed to ThemeMngr with the text colors.
     */
    private Float viewPrimaryTextOpacityLevel;
    private Float viewPrimaryTextPressedOpacityLevel;

    @Override
    protected void onDraw(Canvas canvas) {
        // Left and top come from padding alone, right and bottom from the clip bounds minus
        // padding: padding 10 with bounds right 200 and bottom 80 clips to 10,10 to 190,70.
        int left = getPaddingLeft(), top = getPaddingTop(), right = canvas.getClipBounds().right - getPaddingRight(), bottom = canvas.getClipBounds().bottom - getPaddingBottom();
        RectF rec = new RectF(left, top, right, bottom);
        canvas.clipRect(rec);
        super.onDraw(canvas);
    }

    /**
     * Setting text is followed by reapplying font and text colors.
     */
    public void setTextNoChange(int res) {
        setText(res);
        setTextColor();
    }

    public void setTextNoChange(String text) {
        setText(text);
        setTextColor();
    }
}

/*
 * A plain view whose background is built from string colors, a stroke width, a shape type and an
 * alpha read from XML attributes. The constructors read attributes through init and then call
 * applyTheme outside edit mode. applyTheme calls setBgColor, which asks ThemeMngr for a state-list
 * drawable with normal and pressed colors and sets it as the background. Attaching to a window
 * registers the view with AMDOnThemeApplyCallbacks, and detaching removes it.
 */
package com.allavo.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.allavo.R;
import com.allavo.enums.ShapeTypeEnum;
import com.allavo.interfaces.OnThemeApply;
import com.allavo.mngrs.ThemeMngr;

public class AMDView extends View implements OnThemeApply {
	private static final String TAG = "AMDView";

	private String viewNameAttribute;
	protected String viewPrimaryBackgroundColor;
	protected String viewPrimaryBackgroundColorPressed;
	protected String viewPrimaryBackgroundStrokeColor;
	protected String viewPrimaryBackgroundStrokeColorPressed;
	protected Float viewPrimaryBackgroundStrokeWidth;
	protected ShapeTypeEnum viewShapeType;
	/**
	 * -1 means no alpha was given, and setBgColor then leaves the view's alpha alone.
	 */
	protected float viewAlpha = -1;

	/**
	 * This constructor skips init, so every color field is null and viewShapeType stays null,
	 * because RECT is only set as a default inside init.
	 */
	public AMDView(Context context) {
		super(context);
		if (!isInEditMode()) {
			applyTheme();
		}
	}

	public AMDView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
		if (!isInEditMode()) {
			applyTheme();
		}
	}

	public AMDView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
		if (!isInEditMode()) {
			applyTheme();
		}
	}

	public void init(AttributeSet attrs) {
		if (!isInEditMode()) {
			TypedArray attrsArray = getContext().obtainStyledAttributes(attrs,
					R.styleable.AMDView);

			int i = 0;
			int count = attrsArray.getIndexCount();
			for (i = 0; i < count; i++) {
				int attr = attrsArray.getIndex(i);
				// attr is a position in the AMDView styleable array: 0 is alpha, 1 is the name,
				// and 2 to 7 are background settings.
				switch (attr) {
				case 2: // primary background color
					viewPrimaryBackgroundColor = attrsArray.getString(attr);
					break;
				case 3: // primary background color when pressed
					viewPrimaryBackgroundColorPressed = attrsArray.getString(3);
					break;
				case 4: // stroke color
					viewPrimaryBackgroundStrokeColor = attrsArray
							.getString(attr);
					break;
				case 5: // stroke color when pressed
					viewPrimaryBackgroundStrokeColorPressed = attrsArray
							.getString(attr);
					break;
				case 6: // stroke width
					// The dimension comes back in pixels, and the field stays null when the
					// attribute is absent, which is different from a width of 0.
					viewPrimaryBackgroundStrokeWidth = attrsArray.getDimension(
							attr, 0);
					break;
				case 7: // shape type
					viewShapeType = ShapeTypeEnum.forValue(attrsArray.getInt(
							attr, 0));
					break;
				case 1: // view name
					viewNameAttribute = attrsArray.getString(attr);
					break;
				case 0: // alpha
					viewAlpha = attrsArray.getFloat(attr, -1);
					break;
				default:
					break;
				}
			}
			// RECT is used when the shape attribute is absent or when forValue returned null.
			if (viewShapeType == null) {
				viewShapeType = ShapeTypeEnum.RECT;
			}
			attrsArray.recycle();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!isInEditMode()) {
			// Registration is tied to attach, and onDetachedFromWindow removes it, so a detached
			// view is no longer held by the callbacks.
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
		setBgColor();
	}

	public void setTextColor() {
	};

	@SuppressLint("NewApi")
	public void setBgColor() {
		// A new drawable is built on every call from the five background fields plus shape, with
		// null as the last argument.
		StateListDrawable drawableStates = ThemeMngr.getStateListDrawable(
				viewPrimaryBackgroundColor, viewPrimaryBackgroundColorPressed,
				viewPrimaryBackgroundStrokeColor,
				viewPrimaryBackgroundStrokeColorPressed,
				viewPrimaryBackgroundStrokeWidth, viewShapeType, null);
		ThemeMngr.setBackgroundToView(this, drawableStates);
		// For example, an alpha attribute of 0.5 is applied, while the default -1 skips this step.
		if (viewAlpha != -1) {
			ThemeMngr.setAlphaToView(this, viewAlpha);
		}
	}

	public String getViewPrimaryBackgroundStrokeColor() {
		return viewPrimaryBackgroundStrokeColor;
	}

	/**
	 * Replaces the four color fields and redraws at once; shape type and alpha are kept.
	 */
	public void setBgColor(String primaryBackgrounColor,
			String primaryBackgrounColorPressed,
			String primaryBackgrounStrokeColor,
			String primaryBackgrounStrokeColorPressed,
			Float primaryBackgrounStrokeWidth) {
		viewPrimaryBackgroundColor = primaryBackgrounColor;
		viewPrimaryBackgroundColorPressed = primaryBackgrounColorPressed;
		viewPrimaryBackgroundStrokeColor = primaryBackgrounStrokeColor;
		viewPrimaryBackgroundStrokeColorPressed = primaryBackgrounStrokeColorPressed;
		setBgColor();
	}

	public String getViewPrimaryBackgroundColor() {
		return viewPrimaryBackgroundColor;
	}

	/**
	 * Only stores the value; it shows on screen after the next setBgColor or applyTheme call.
	 */
	public void setViewPrimaryBackgroundColor(
			String viewPrimaryBackgroundColor) {
		this.viewPrimaryBackgroundColor = viewPrimaryBackgroundColor;
	}
}

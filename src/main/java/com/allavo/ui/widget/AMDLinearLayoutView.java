/*
 * Themes a LinearLayout with a rectangle state-list background and optional padding. Settings come
 * either from XML attributes or from a string map with the same key names. Every constructor
 * applies the theme after reading settings, outside the layout editor. Padding fields use NaN to
 * mean not set, so an explicit 0 is honored and unset sides keep their current padding. While
 * attached and outside the editor, the view is listed with the application's theme appliers. The
 * five-argument setBgColor replaces all background settings and redraws.
 */
package com.allavo.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.allavo.R;
import com.allavo.enums.ShapeTypeEnum;
import com.allavo.interfaces.IThemeApplyList;
import com.allavo.interfaces.OnThemeApply;
import com.allavo.mngrs.ThemeMngr;

import java.util.HashMap;

public class AMDLinearLayoutView extends LinearLayout implements OnThemeApply{

	private String viewNameAttribute;
	public String getViewNameAttribute() {
		return viewNameAttribute;
	}
	
	private String viewPrimaryBackgroundColor;
	public String getViewPrimaryBackgroundColor(){
		return viewPrimaryBackgroundColor;
	}

	private String viewPrimaryBackgroundColorPressed;
	
	public String getViewPrimaryBackgroundColorPressed() {
		return viewPrimaryBackgroundColorPressed;
	}
	
	private String viewPrimaryBackgroundStrokeColor;
	
	public String getViewPrimaryBackgroundStrokeColor() {
		return viewPrimaryBackgroundStrokeColor;
	}
	
	
	public String getViewPrimaryBackgroundStrokeColorPressed() {
		return viewPrimaryBackgroundStrokeColorPressed;
	}

	private String viewPrimaryBackgroundStrokeColorPressed;
	/**
	 * Null unless a stroke width is given in XML or through the five-argument setBgColor.
	 */
	private Float viewPrimaryBackgroundStrokeWidth;
	
	/**
	 * NaN marks padding that was never set. Boxed Float gives access to isNaN, and the values are
	 * pixels from getDimension.
	 */
	private Float viewPaddingLeft =Float.NaN;
	private Float viewPaddingRight =Float.NaN;
	private Float viewPadding =Float.NaN;
	
	
	/**
	 * With no attributes, every color is null and the background is built from nulls.
	 */
	public AMDLinearLayoutView(Context context) {
		super(context);
		if (!isInEditMode())
			applyTheme();
	}

	public AMDLinearLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, null);
		
		if (!isInEditMode())
			applyTheme();
	}
	
	@SuppressLint("NewApi")
	public AMDLinearLayoutView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, null);
		
		if (!isInEditMode())
			applyTheme();
	}
	
	public AMDLinearLayoutView(Context context, HashMap<String, String> hash) {
		super(context);
		init(null, hash);
	
		if (!isInEditMode())
			applyTheme();
	}

	private void setPadding() {
		// With padding 10.5 px, every side gets 10. Otherwise a set left or right value replaces
		// only that side, and unset sides keep their current padding.
		if (!viewPadding.isNaN())
			setPadding((int)(float)viewPadding, (int)(float)viewPadding, (int)(float)viewPadding, (int)(float)viewPadding);
		else {
			int left = getPaddingLeft();
			if (!viewPaddingLeft.isNaN())
				left = (int)(float)viewPaddingLeft;
			
			int right = getPaddingRight();
			if (!viewPaddingRight.isNaN())
				right = (int)(float)viewPaddingRight;
			setPadding(left, getPaddingTop(), right, getPaddingBottom());
		}
	}

	private void init(AttributeSet attrs, HashMap<String, String> hash) {
		// Attributes take precedence. The map is read only when attrs is null, and with neither,
		// the fields keep their defaults.
		if (attrs != null) 
			initWithAttributes(attrs);			
		else if (hash != null)
			initWithHash(hash);
	}
	
	protected void initWithHash(HashMap<String, String> hash){
		// Missing keys give null. The map sets no padding or stroke width, so those stay NaN and
		// null.
		viewNameAttribute = hash.get("attributeName");
		viewPrimaryBackgroundColor =hash.get("primaryBackgroundColor");
		viewPrimaryBackgroundColorPressed =hash.get("primaryBackgroundColorPressed");
		viewPrimaryBackgroundStrokeColor = hash.get("primaryBackgroundColorStroke");
		viewPrimaryBackgroundStrokeColorPressed= hash.get("primaryBackgroundStrokePressed");
	}

	protected void initWithAttributes(AttributeSet attrs){
		TypedArray attrsArray = getContext().obtainStyledAttributes(attrs, R.styleable.AMDLinearLayoutView);

		viewNameAttribute = attrsArray.getString(R.styleable.AMDLinearLayoutView_attributeName);
		viewPrimaryBackgroundColor = attrsArray.getString(R.styleable.AMDLinearLayoutView_primaryBackgroundColor);
		viewPrimaryBackgroundColorPressed = attrsArray.getString(R.styleable.AMDLinearLayoutView_primaryBackgroundColorPressed);
		viewPrimaryBackgroundStrokeColor = attrsArray.getString(R.styleable.AMDLinearLayoutView_primaryBackgroundColorStroke);
		viewPrimaryBackgroundStrokeColorPressed= attrsArray.getString(R.styleable.AMDLinearLayoutView_primaryBackgroundStrokePressed);
		
		if (attrsArray.hasValue(R.styleable.AMDLinearLayoutView_primaryBackgroundStrokeWidth))
			viewPrimaryBackgroundStrokeWidth= attrsArray.getDimension(R.styleable.AMDLinearLayoutView_primaryBackgroundStrokeWidth, 0);
		// A present padding attribute, even 0, sets viewPadding, so the left and right attributes
		// below are then ignored.
		if (attrsArray.hasValue(
				R.styleable.AMDLinearLayoutView_padding
				))
			viewPadding= attrsArray.getDimension(R.styleable.AMDLinearLayoutView_padding, 0);
		
		if (viewPadding.isNaN()) {
			if (attrsArray.hasValue(R.styleable.AMDLinearLayoutView_paddingLeft))
				viewPaddingLeft= attrsArray.getDimension(R.styleable.AMDLinearLayoutView_paddingLeft, 0);
			if (attrsArray.hasValue(R.styleable.AMDLinearLayoutView_paddingRight))
				viewPaddingRight= attrsArray.getDimension(R.styleable.AMDLinearLayoutView_paddingRight, 0);
		}
		attrsArray.recycle();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Skipped in the layout editor, so the preview never casts its application context.
		if (!isInEditMode())
			((IThemeApplyList)getContext().getApplicationContext()).getThemeAppliers().add(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (!isInEditMode())
			((IThemeApplyList)getContext().getApplicationContext()).getThemeAppliers().remove(this);   
	}


	@Override
	public void applyTheme() {
		setBgColor();
		setPadding();
	}

	public void setTextColor() {
		
	}

	
	public void setBgColor(String primaryBackgroundColor, String primaryBackgroundColorPressed, 
			String primaryBackgroundStrokeColor, String primaryBackgroundStrokeColorPressed,Float primaryBackgroundStrokeWidth){
		// Each argument replaces its field, and a null clears that color. Padding and the name
		// attribute are left untouched.
		viewPrimaryBackgroundColor =primaryBackgroundColor;
		viewPrimaryBackgroundColorPressed = primaryBackgroundColorPressed;
		viewPrimaryBackgroundStrokeColor = primaryBackgroundStrokeColor;
		viewPrimaryBackgroundStrokeColorPressed= primaryBackgroundStrokeColorPressed;
		viewPrimaryBackgroundStrokeWidth = primaryBackgroundStrokeWidth;
		setBgColor();
	}
	
	public void setBgColor() {
		StateListDrawable drawableStates = null;
		// Shape is always a rectangle here, whatever the attributes say.
		drawableStates = ThemeMngr.getStateListDrawable(viewPrimaryBackgroundColor,
				viewPrimaryBackgroundColorPressed, viewPrimaryBackgroundStrokeColor,
				viewPrimaryBackgroundStrokeColorPressed,
				viewPrimaryBackgroundStrokeWidth, ShapeTypeEnum.RECT ,null);
		
		ThemeMngr.setBackgroundToView(this, drawableStates);		
	}
}

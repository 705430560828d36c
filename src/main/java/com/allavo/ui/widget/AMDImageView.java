/*
 * Themes an ImageView from XML attributes. initWithAttributes reads the color names, stroke width,
 * shape type and padding into fields. applyTheme then turns them into a state-list background
 * through ThemeMngr and sets padding. The attribute and map constructors run this once at
 * construction, outside the layout editor. While attached, the view is listed with the
 * application's theme appliers so it can be re-themed. The setters only change fields: applyTheme
 * or setBgColor must be called afterwards for the change to show.
 */
package com.allavo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.allavo.R;
import com.allavo.enums.ShapeTypeEnum;
import com.allavo.interfaces.IThemeApplyList;
import com.allavo.interfaces.OnThemeApply;
import com.allavo.mngrs.ThemeMngr;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;

public class AMDImageView extends ImageView implements OnThemeApply{

	/**
	 * Value of the attributeName attribute, or null when absent. It is only stored and returned
	 * here.
	 */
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
	 * Boxed so it stays null unless the stroke width attribute is present. ThemeMngr then receives
	 * null rather than 0.
	 */
	private Float viewPrimaryBackgroundStrokeWidth;
	private ShapeTypeEnum viewShapeType;
	/**
	 * Padding values are in pixels, because getDimension converts units. viewPadding 0 means not
	 * set, so an explicit uniform padding of 0 falls back to the left and right values.
	 */
	private float viewPaddingLeft;
	private float viewPaddingRight;
	private float viewPadding;
	
	
	public AMDImageView(Context context) {
		super(context);
		if (isInEditMode())
			return;
	}

	public AMDImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// init reads the attributes and then applies the theme outside the layout editor.
		init(attrs, null);
		if (isInEditMode())
			return;
	}
	
	public AMDImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, null);
		if (isInEditMode())
			return;
	}
	
	public AMDImageView(Context context, HashMap<String, String> hash) {
		super(context);
		init(null, hash);
		if (isInEditMode())
			return;
	}
	
	private void init(AttributeSet attrs, HashMap<String, String> hash) {
		if (attrs != null)
			initWithAttributes(attrs);
		if (!isInEditMode())
			applyTheme();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		((IThemeApplyList)getContext().getApplicationContext()).getThemeAppliers().add(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		((IThemeApplyList)getContext().getApplicationContext()).getThemeAppliers().remove(this);   
	}

	protected void initWithAttributes(AttributeSet attrs){
		// The TypedArray is recycled at the end of this method, so it must not be used after that.
		TypedArray attrsArray = getContext().obtainStyledAttributes(attrs, R.styleable.AMDImageView);

		
		// getString returns null for absent attributes, and those nulls are passed on unchanged to
		// ThemeMngr.
		viewNameAttribute = attrsArray.getString(R.styleable.AMDImageView_attributeName);
		viewPrimaryBackgroundColor = attrsArray.getString(R.styleable.AMDImageView_primaryBackgroundColor);
		viewPrimaryBackgroundColorPressed = attrsArray.getString(R.styleable.AMDImageView_primaryBackgroundColorPressed);
		viewPrimaryBackgroundStrokeColor = attrsArray.getString(R.styleable.AMDImageView_primaryBackgroundColorStroke);
		viewPrimaryBackgroundStrokeColorPressed= attrsArray.getString(R.styleable.AMDImageView_primaryBackgroundStrokePressed);
		
		if (attrsArray.hasValue(R.styleable.AMDImageView_primaryBackgroundStrokeWidth))
			viewPrimaryBackgroundStrokeWidth= attrsArray.getDimension(R.styleable.AMDImageView_primaryBackgroundStrokeWidth, 0);
		
		// An absent shape attribute reads as 0, and ShapeTypeEnum.forValue maps that number.
		viewShapeType = ShapeTypeEnum.forValue(attrsArray.getInt(R.styleable.AMDImageView_shapeType, 0));
		viewShapeType = ShapeTypeEnum.forValue(attrsArray.getInt(R.styleable.AMDImageView_shapeType, 0));
		// Uniform padding wins. Left and right are read only when the uniform padding is absent or
		// resolves to 0.
		if (attrsArray.hasValue(R.styleable.AMDImageView_padding))
			viewPadding = attrsArray.getDimension(R.styleable.AMDImageView_padding, 0);
		if (viewPadding == 0) {
			if (attrsArray.hasValue(R.styleable.AMDImageView_paddingLeft))
				viewPaddingLeft = attrsArray.getDimension(R.styleable.AMDImageView_paddingLeft, 0);
			if (attrsArray.hasValue(R.styleable.AMDImageView_paddingRight))
				viewPaddingRight = attrsArray.getDimension(R.styleable.AMDImageView_paddingRight, 0);
		}
		attrsArray.recycle();
	}
	
	public Float getViewPrimaryBackgroundStrokeWidth() {
		return viewPrimaryBackgroundStrokeWidth;
	}

	public void setViewPrimaryBackgroundStrokeWidth(
			Float viewPrimaryBackgroundStrokeWidth) {
		this.viewPrimaryBackgroundStrokeWidth = viewPrimaryBackgroundStrokeWidth;
	}

	public ShapeTypeEnum getViewShapeType() {
		return viewShapeType;
	}

	public void setViewShapeType(ShapeTypeEnum viewShapeType) {
		this.viewShapeType = viewShapeType;
	}

	public void setViewNameAttribute(String viewNameAttribute) {
		this.viewNameAttribute = viewNameAttribute;
	}

	public void setViewPrimaryBackgroundColor(String viewPrimaryBackgroundColor) {
		this.viewPrimaryBackgroundColor = viewPrimaryBackgroundColor;
	}

	public void setViewPrimaryBackgroundColorPressed(
			String viewPrimaryBackgroundColorPressed) {
		this.viewPrimaryBackgroundColorPressed = viewPrimaryBackgroundColorPressed;
	}

	public void setViewPrimaryBackgroundStrokeColor(
			String viewPrimaryBackgroundStrokeColor) {
		this.viewPrimaryBackgroundStrokeColor = viewPrimaryBackgroundStrokeColor;
	}

	public void setViewPrimaryBackgroundStrokeColorPressed(String viewPrimaryBackgroundStrokeColorPressed) {
		this.viewPrimaryBackgroundStrokeColorPressed = viewPrimaryBackgroundStrokeColorPressed;
	}

	@Override
	public void applyTheme() {
		// Background is set before padding. Padding is applied on every call, so a re-theme resets
		// padding that was changed at runtime.
		setTextColor();
		setBgColor();
		setPadding();
	}

	private void setPadding() {
		// With padding 8.7 px, the cast gives 8 on all four sides. Otherwise left and right come
		// from the fields, which are 0 when not set, and top and bottom keep their current values.
		if (viewPadding!=0)
			setPadding((int)viewPadding, (int)viewPadding, (int)viewPadding, (int)viewPadding);
		else
			setPadding((int)viewPaddingLeft, getPaddingTop(), (int)viewPaddingRight, getPaddingBottom());
	}

	public void setTextColor() {
	}

	public void setBgColor() {
		StateListDrawable drawableStates = null;
		// Every background field is passed as stored, including nulls for colors that were never
		// set.
		drawableStates = ThemeMngr.getStateListDrawable(viewPrimaryBackgroundColor,
				viewPrimaryBackgroundColorPressed, viewPrimaryBackgroundStrokeColor,
				viewPrimaryBackgroundStrokeColorPressed,
				viewPrimaryBackgroundStrokeWidth, viewShapeType ,null);
		
		ThemeMngr.setBackgroundToView(this, drawableStates);		
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			// A RuntimeException thrown while drawing is logged to Crashlytics with the view's tag
			// as location, instead of crashing the app.
			super.draw(canvas);
		} catch (RuntimeException e) {
			Crashlytics.logException(
					new Exception("location is "+(getTag()!=null?getTag().toString():"not set"), e)
					);
		}
	}
	
}

/*
 * An EditText themed from XML: init reads the colors, stroke, shape, font and a single padding
 * value, then the constructors call applyTheme outside the layout editor. applyTheme sets the
 * typeface and text colors, a state-list background from ThemeMngr, and equal padding on all four
 * sides. Each attach adds the view to the application's theme-applier list and each detach removes
 * it, so the application context must implement IThemeApplyList.
 */
package com.allavo.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.allavo.R;
import com.allavo.enums.ShapeTypeEnum;
import com.allavo.enums.ThemeFontEnum;
import com.allavo.interfaces.IThemeApplyList;
import com.allavo.interfaces.OnThemeApply;
import com.allavo.mngrs.FontMngr;
import com.allavo.mngrs.ThemeMngr;

public class AMDEditTextView extends EditText implements OnThemeApply {

	private String viewNameAttribute;
	private String viewPrimaryBackgroundColor;
	private String viewPrimaryBackgroundColorPressed;
	private String viewPrimaryBackgroundStrokeColor;
	private String viewPrimaryBackgroundStrokeColorPressed;
	private Float viewPrimaryBackgroundStrokeWidth;
	private ThemeFontEnum viewPrimaryFont;
	private String viewPrimaryTextColor;
	private String viewPrimaryTextColorPressed;
	private ShapeTypeEnum viewShapeType;
	private float viewPadding;

	boolean isBolded = false;

	/**
	 * No attributes are read, so theming runs with every key null and a padding of 0.
	 */
	public AMDEditTextView(Context context) {
		super(context);
		if (!isInEditMode())
			applyTheme();
	}

	public AMDEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
		if (!isInEditMode())
			applyTheme();
	}

	public AMDEditTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
		if (!isInEditMode())
			applyTheme();
	}

	/**
	 * An absent primaryShapeType passes 0 to ShapeTypeEnum.forValue. An absent stroke width stays
	 * null rather than 0, and an absent padding stays 0.
	 */
	public void init(AttributeSet attrs) {
		TypedArray attrsArray = getContext().obtainStyledAttributes(attrs,R.styleable.AMDEditTextView);
		this.viewNameAttribute = attrsArray.getString(R.styleable.AMDEditTextView_attributeName);
		this.viewPrimaryTextColor = attrsArray.getString(R.styleable.AMDEditTextView_primaryTextColor);
		this.viewPrimaryTextColorPressed = attrsArray.getString(R.styleable.AMDEditTextView_primaryTextColorPressed);

		this.viewPrimaryBackgroundColor = attrsArray.getString(R.styleable.AMDEditTextView_primaryBackgroundColor);
		this.viewPrimaryBackgroundColorPressed = attrsArray.getString(R.styleable.AMDEditTextView_primaryBackgroundColorPressed);
		this.viewPrimaryBackgroundStrokeColor = attrsArray.getString(R.styleable.AMDEditTextView_primaryBackgroundStrokeColor);
		this.viewPrimaryBackgroundStrokeColorPressed = attrsArray.getString(R.styleable.AMDEditTextView_primaryBackgroundStrokePressed);

		if (attrsArray.hasValue(R.styleable.AMDEditTextView_primaryBackgroundStrokeWidth))
			this.viewPrimaryBackgroundStrokeWidth = attrsArray.getDimension(R.styleable.AMDEditTextView_primaryBackgroundStrokeWidth, 0);

		this.viewShapeType = ShapeTypeEnum.forValue(attrsArray.getInt(R.styleable.AMDEditTextView_primaryShapeType, 0));

		if (attrsArray.hasValue(R.styleable.AMDEditTextView_primaryFont))
			this.viewPrimaryFont = ThemeFontEnum.valueOf(attrsArray.getString(R.styleable.AMDEditTextView_primaryFont));
		else
			this.viewPrimaryFont = ThemeFontEnum.NONE;
		if (attrsArray.hasValue(R.styleable.AMDEditTextView_viewPadding))
			this.viewPadding = attrsArray.getDimension(R.styleable.AMDEditTextView_viewPadding,0);
		attrsArray.recycle();

	}

	@Override
	protected void onAttachedToWindow() {
		// Unlike the constructors, this runs in edit mode as well.
		super.onAttachedToWindow();
		((IThemeApplyList) getContext().getApplicationContext()).getThemeAppliers().add(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		((IThemeApplyList) getContext().getApplicationContext()).getThemeAppliers().remove(this);
	}

	public String getViewNameAttribute() {
		return viewNameAttribute;
	}

	@Override
	public void applyTheme() {
		// Like the button, the bold flag is sticky once a bold typeface is seen.
		Typeface typeFace = this.getTypeface();
		if (typeFace != null)
			if (typeFace.isBold())
				this.isBolded = true;
		setTextColor();
		setBgColor();
		setPadding();
	}

	
	/**
	 * This runs even when viewPadding is 0, so padding from android:padding is replaced by 0 on
	 * every theme pass.
	 */
	private void setPadding() {
		this.setPadding((int)viewPadding, (int)viewPadding, (int)viewPadding, (int)viewPadding);		
	}
	
	/**
	 * The bold branch also requests Typeface.BOLD style. Opacity levels are always null here.
	 */
	public void setTextColor() {
		if (isBolded)
			this.setTypeface(FontMngr.getFont(viewPrimaryFont, true), Typeface.BOLD);
		else
			this.setTypeface(FontMngr.getFont(viewPrimaryFont, false));
		ColorStateList csl = ThemeMngr.getTextColorStateList(viewPrimaryTextColor,null,viewPrimaryTextColorPressed,null);
		if (csl != null)
			this.setTextColor(csl);
	}

	@SuppressLint("NewApi")
	public void setBgColor() {
		// No corner radius is passed, and no alpha step follows, unlike the button.
		StateListDrawable background = ThemeMngr.getStateListDrawable(viewPrimaryBackgroundColor, viewPrimaryBackgroundColorPressed, viewPrimaryBackgroundStrokeColor, viewPrimaryBackgroundStrokeColorPressed, viewPrimaryBackgroundStrokeWidth,viewShapeType, null);
		ThemeMngr.setBackgroundToView(this, background);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
}

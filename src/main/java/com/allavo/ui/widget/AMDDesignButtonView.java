/*
 * A RadioButton that shows an icon glyph as its text, using the primaryFont attribute, or
 * FONT_AWESOME when no font is set. When checked, setChecked swaps the text to the check glyph
 * string resource in a ThemeMngr color, and when unchecked it clears the text. Each text change
 * goes through setTextNoChange so that the font and colors are reapplied.
 */
package com.allavo.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.allavo.R;
import com.allavo.enums.ThemeFontEnum;
import com.allavo.interfaces.OnThemeApply;
import com.allavo.mngrs.FontMngr;
import com.allavo.mngrs.ThemeMngr;

public class AMDDesignButtonView extends RadioButton implements OnThemeApply{

	public String getViewNameAttribute() {
		return viewNameAttribute;
	}

	public ThemeFontEnum getViewPrimaryFont() {
		return viewPrimaryFont;
	}

	private String viewNameAttribute;
	private String viewPrimaryTextColor;
	private String viewPrimaryTextColorPressed;
	private ThemeFontEnum viewPrimaryFont;
	private Float viewPrimaryTextOpacityLevel;
	private Float viewPrimaryTextPressedOpacityLevel;
	
	/**
	 * No attributes are read, so viewPrimaryFont stays null and setTextColor falls back to
	 * FONT_AWESOME.
	 */
	public AMDDesignButtonView(Context context) {
		super(context);
		if (isInEditMode())
		{
		}
	}

	public AMDDesignButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
		if (isInEditMode())
		{
		}
	}

	public AMDDesignButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
		if (isInEditMode())
		{
		}
	}
	
	private void init(AttributeSet attrs) {
		if (attrs != null)
			initWithAttributes(attrs);
		if (!isInEditMode())
			applyTheme();
	}
	
	/**
	 * Normal and pressed states use the same ThemeMngr color. The pressed opacity is 0.8 and the
	 * normal opacity is left null.
	 */
	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		if (!isInEditMode())
		{
			if (checked)
			{
				String color = ThemeMngr.getColorName(4);
				setTextColor(color, null,color , 0.8f);
				setTextNoChange(R.string.amd_icon_check);
			}
			else
				setTextNoChange("");
		}
	}

	/**
	 * An absent primaryFont means NONE. A present one must exactly match a constant name, or
	 * valueOf throws.
	 */
	protected void initWithAttributes(AttributeSet attrs)
	{	
		TypedArray attrsArray = getContext().obtainStyledAttributes(attrs, R.styleable.AMDDesignButtonView);
		viewNameAttribute = attrsArray.getString(R.styleable.AMDDesignButtonView_attributeName);
		if (attrsArray.hasValue(R.styleable.AMDDesignButtonView_primaryFont))
			viewPrimaryFont = ThemeFontEnum.valueOf(attrsArray.getString(R.styleable.AMDDesignButtonView_primaryFont));
		else
			viewPrimaryFont = ThemeFontEnum.NONE;
		attrsArray.recycle();
	}
	

	@Override
	public void applyTheme() {
		setTextColor();
	}

	/**
	 * A null ColorStateList leaves the current text color unchanged.
	 */
	public void setTextColor()
	{
		this.setTypeface(FontMngr.getFont(viewPrimaryFont==null?ThemeFontEnum.FONT_AWESOME:viewPrimaryFont, false));
		ColorStateList csl = ThemeMngr.getTextColorStateList(viewPrimaryTextColor,viewPrimaryTextOpacityLevel,viewPrimaryTextColorPressed,viewPrimaryTextPressedOpacityLevel);
		if (csl != null)
			this.setTextColor(csl);
	}
	
	public void setTextNoChange(int resId)
	{
		this.setText(resId);
		setTextColor();
	}
	
	public void setTextNoChange(String text)
	{
		this.setText(text);
		setTextColor();
	}
	
	public void setTextColor(String textColor, Float opacityLevel,String textColorPressed, Float opacityLevelPressed)
	{
		this.viewPrimaryTextColor = textColor;
		this.viewPrimaryTextColorPressed = textColorPressed;
		this.viewPrimaryTextOpacityLevel = opacityLevel;
		this.viewPrimaryTextPressedOpacityLevel = opacityLevelPressed;
		setTextColor();
	}
	
	public void setBgColor()
	{
	}

}

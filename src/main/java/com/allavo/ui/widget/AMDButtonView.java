/*
 * A Button whose colors, fonts, shape, alpha and padding come either from XML attributes or from a
 * string map and are drawn through ThemeMngr and FontMngr. Construction stores the settings as
 * theme keys through initWithAttributes or initWithHash, then applyTheme turns them into a
 * typeface and text colors, a background drawable and padding. While attached to a window the view
 * sits in the application's list of theme appliers, so the application context must implement
 * IThemeApplyList. In DUEL mode the first character gets the secondary font and color and the rest
 * the primary ones, through spans. The public setters overwrite the stored keys and restyle at
 * once.
 */
package com.allavo.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.allavo.R;
import com.allavo.enums.ButtonTypeEnum;
import com.allavo.enums.ShapeTypeEnum;
import com.allavo.enums.ThemeFontEnum;
import com.allavo.interfaces.IThemeApplyList;
import com.allavo.interfaces.OnThemeApply;
import com.allavo.mngrs.FontMngr;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.ui.widget.spans.CustomTypefaceSpan;

import java.util.HashMap;

public class AMDButtonView extends Button implements OnThemeApply {

	private String viewNameAttribute;
	/**
	 * -1 means no alpha was configured, and setBgColor then leaves the view's alpha alone.
	 */
	private float viewAlpha = -1;

	private String viewPrimaryBackgroundColor;
	private String viewPrimaryBackgroundColorPressed;
	private String viewPrimaryBackgroundStrokeColor;
	private String viewPrimaryBackgroundStrokeColorPressed;
	/**
	 * Boxed so that null can mean "no stroke width given", which is distinct from a width of 0.
	 */
	private Float viewPrimaryBackgroundStrokeWidth;
	private ThemeFontEnum viewPrimaryFont;
	private String viewPrimaryTextColor;
	private String viewPrimaryTextColorPressed;
	private ShapeTypeEnum viewShapeType;
	private ButtonTypeEnum viewButtonType;
	/**
	 * Null unless setTextColor(String, Float, String, Float) supplies the opacity levels; no
	 * attribute or map key sets them.
	 */
	private Float viewPrimaryTextOpacityLevel;
	private Float viewPrimaryTextPressedOpacityLevel;
	private ThemeFontEnum viewSecondaryFont;
	/**
	 * Only the XML path sets this, so views built from a map pass null to ThemeMngr.
	 */
	private Integer viewCornerRadius;
	private String viewSecondaryTextColor;
	/**
	 * A non-zero viewPadding applies to all four sides and overrides viewPaddingLeft and
	 * viewPaddingRight.
	 */
	private float viewPadding;
	private float viewPaddingLeft;
	private float viewPaddingRight;

	/**
	 * Sticky: setTextColor sets it when the current typeface is bold and never clears it.
	 */
	private boolean isBolded;
	private boolean isItalic;
	/**
	 * Loaded on the first visible tweenScale and reused afterwards.
	 */
	Animation anim;
	/**
	 * Reused on every onDraw instead of allocating a new rectangle each frame.
	 */
	private RectF rec = new RectF(0, 0, 0, 0);

	/**
	 * An empty map makes every map-driven field take its default (RECT, SINGLE, NONE). This
	 * constructor calls initWithHash directly, so applyTheme is not run here.
	 */
	public AMDButtonView(Context context) {
		super(context);
		initWithHash(new HashMap<String, String>());
		if (isInEditMode()) {
		}
	}

	public AMDButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, null);
		if (isInEditMode()) {
		}
	}

	public AMDButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(attrs, null);
		if (isInEditMode()) {
		}
	}



	/**
	 * Null attributes make init take the map branch, and the theme is applied right away outside
	 * the layout editor.
	 */
	public AMDButtonView(Context context, HashMap<String, String> hash) {
		super(context);
		init(null, hash);
		if (isInEditMode()) {
		}
	}

	public String getViewNameAttribute() {
		return viewNameAttribute;
	}

	/**
	 * Attributes win when both sources are given. Theming is skipped in the layout editor, where
	 * isInEditMode is true.
	 */
	private void init(AttributeSet attrs, HashMap<String, String> hash) {
		if (attrs != null)
			initWithAttributes(attrs);
		else if (hash != null)
			initWithHash(hash);
		if (!isInEditMode())
			applyTheme();
	}

	/**
	 * Keys that are missing leave the color keys null. Fonts go through Enum.valueOf, so a
	 * "primaryFont" value that is not an exact constant name throws IllegalArgumentException. A
	 * non-numeric "backgroundStrokeWidth" makes Float.valueOf throw NumberFormatException.
	 */
	protected void initWithHash(HashMap<String, String> hash) {
		viewNameAttribute = hash.get("attributeName");
		if (hash.containsKey("text"))
			this.setText(hash.get("text"));
		viewPrimaryTextColor = hash.get("primaryTextColor");
		viewPrimaryTextColorPressed = hash.get("primaryTextColorPressed");

		viewPrimaryBackgroundColor = hash.get("primaryBackgroundColor");
		viewPrimaryBackgroundColorPressed = hash
				.get("primaryBackgroundColorPressed");
		viewPrimaryBackgroundStrokeColor = hash
				.get("primaryBackgroundColorStroke");
		viewPrimaryBackgroundStrokeColorPressed = hash
				.get("primaryBackgroundStrokePressed");

		if (hash.containsKey("backgroundStrokeWidth"))
			viewPrimaryBackgroundStrokeWidth = Float.valueOf(hash
					.get("backgroundStrokeWidth"));
		if (hash.containsKey("primaryShapeType"))
			viewShapeType = ShapeTypeEnum.forValue(hash.get("primaryShapeType"));
		else
			viewShapeType = ShapeTypeEnum.RECT;

		if (hash.containsKey("buttonType"))
			viewButtonType = ButtonTypeEnum.forValue(hash.get("buttonType"));
		else
			viewButtonType = ButtonTypeEnum.SINGLE;

		if (hash.containsKey("primaryFont"))
			viewPrimaryFont = ThemeFontEnum.valueOf(hash.get("primaryFont"));
		else
			viewPrimaryFont = ThemeFontEnum.NONE;

		// The secondary text color and font fall back to the primary ones. For example, a map
		// holding only primaryTextColor gives DUEL buttons one color on every character.
		viewSecondaryTextColor = hash.get("secondaryTextColor");
		if (viewSecondaryTextColor == null)
			viewSecondaryTextColor = viewPrimaryTextColor;
		if (hash.containsKey("secondaryFont"))
			viewSecondaryFont = ThemeFontEnum.valueOf(hash
					.get("secondaryFont"));
		else
			viewSecondaryFont = viewPrimaryFont;

		viewSecondaryTextColor = hash.get("secondaryTextColor");
		if (viewSecondaryTextColor == null)
			viewSecondaryTextColor = viewPrimaryTextColor;

		if (hash.containsKey("secondaryFont"))
			viewSecondaryFont = ThemeFontEnum.valueOf(hash
					.get("secondaryFont"));
		else
			viewSecondaryFont = viewPrimaryFont;
	}

	/**
	 * getIndexCount covers only the attributes that are actually present, so the defaults for
	 * absent ones are filled in after the loop.
	 */
	protected void initWithAttributes(AttributeSet attrs) {
		TypedArray attrsArray = getContext().obtainStyledAttributes(attrs,
				R.styleable.AMDButtonView);
		int count = attrsArray.getIndexCount();

		for (int i = 0; i < count; ++i) {
			int attr = attrsArray.getIndex(i);
			switch (attr) {

			case R.styleable.AMDButtonView_attributeName:
				viewNameAttribute = attrsArray.getString(attr);
				break;
			case R.styleable.AMDButtonView_primaryTextColor:
				viewPrimaryTextColor = attrsArray.getString(attr);
				break;
			case R.styleable.AMDButtonView_primaryTextColorPressed:
				viewPrimaryTextColorPressed = attrsArray.getString(attr);
				break;
			case R.styleable.AMDButtonView_secondaryTextColor:
				viewSecondaryTextColor = attrsArray.getString(attr);
				break;
			case R.styleable.AMDButtonView_primaryBackgroundColor:
				viewPrimaryBackgroundColor = attrsArray.getString(attr);
				break;
			case R.styleable.AMDButtonView_primaryBackgroundColorPressed:
				viewPrimaryBackgroundColorPressed = attrsArray.getString(attr);
				break;
			case R.styleable.AMDButtonView_primaryBackgroundStrokeColor:
				viewPrimaryBackgroundStrokeColor = attrsArray.getString(attr);
				break;
			case R.styleable.AMDButtonView_primaryBackgroundStrokePressed:
				viewPrimaryBackgroundStrokeColorPressed = attrsArray
						.getString(attr);
				break;
			// getDimension converts dp or sp into pixels as a float.
			case R.styleable.AMDButtonView_primaryBackgroundStrokeWidth:
				viewPrimaryBackgroundStrokeWidth = attrsArray.getDimension(
						attr, 0);
				break;

			case R.styleable.AMDButtonView_primaryFont:
				viewPrimaryFont = ThemeFontEnum.valueOf(attrsArray
						.getString(attr));
				break;
			case R.styleable.AMDButtonView_secondaryFont:
				viewSecondaryFont = ThemeFontEnum.valueOf(attrsArray
						.getString(attr));
				break;
			case R.styleable.AMDButtonView_buttonType:
				viewButtonType = ButtonTypeEnum.valueOf(attrsArray
						.getString(attr));
				break;
			// Here the shape arrives as an int, unlike the string form used by the map path.
			case R.styleable.AMDButtonView_primaryShapeType:
				viewShapeType = ShapeTypeEnum.forValue(attrsArray.getInt(attr,
						0));
				break;
			case R.styleable.AMDButtonView_primaryCornerRadius:
				viewCornerRadius = attrsArray.getDimensionPixelSize(attr, 0);
				break;

			case R.styleable.AMDButtonView_viewAlpha:
				viewAlpha = attrsArray.getFloat(attr, -1);
				break;
			// Side paddings read before this point are cleared, because a uniform padding replaces
			// them.
			case R.styleable.AMDButtonView_viewPadding:
				viewPadding = attrsArray.getDimension(attr, 0);
				if (viewPaddingLeft != 0)
					viewPaddingLeft = 0;
				if (viewPaddingRight != 0)
					viewPaddingRight = 0;
				break;
			// This is ignored if viewPadding was already read. If viewPadding comes later in index
			// order, it clears this value again.
			case R.styleable.AMDButtonView_viewPaddingLeft:
				if (viewPadding == 0)
					viewPaddingLeft = attrsArray.getDimension(attr, 0);
				break;
			case R.styleable.AMDButtonView_viewPaddingRight:
				if (viewPadding == 0)
					viewPaddingRight = attrsArray.getDimension(attr, 0);
				break;
			default:
				break;
			}
		}
		if (viewSecondaryTextColor == null)
			viewSecondaryTextColor = viewPrimaryTextColor;
		if (viewPrimaryFont == null)
			viewPrimaryFont = ThemeFontEnum.NONE;
		if (viewShapeType == null)
			viewShapeType = ShapeTypeEnum.RECT;
		if (viewButtonType == null)
			viewButtonType = ButtonTypeEnum.SINGLE;
		if (viewSecondaryFont == null)
			viewSecondaryFont = viewPrimaryFont;
		// An explicit viewPadding of 0 counts as unset here. For example, viewPadding=0 together
		// with viewPaddingLeft=8dp still yields a left padding of 8dp.
		if (viewPadding == 0) {
			// side paddings may have been read before viewPadding was known
			if (attrsArray.hasValue(R.styleable.AMDButtonView_viewPaddingLeft))
				viewPaddingLeft = attrsArray.getDimension(R.styleable.AMDButtonView_viewPaddingLeft, 0);
			if (attrsArray.hasValue(R.styleable.AMDButtonView_viewPaddingRight))
				viewPaddingRight = attrsArray.getDimension(R.styleable.AMDButtonView_viewPaddingRight, 0);
		}
		// Recycling comes after the side-padding re-reads, because the TypedArray must not be
		// touched once recycled.
		attrsArray.recycle();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The cast throws ClassCastException if the application class does not implement
		// IThemeApplyList.
		if (!isInEditMode())
			((IThemeApplyList) getContext().getApplicationContext())
					.getThemeAppliers().add(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Removal on detach keeps the list from holding views that have left the window.
		if (!isInEditMode())
			((IThemeApplyList) getContext().getApplicationContext())
					.getThemeAppliers().remove(this);
	}

	/**
	 * Padding goes last so that it is set after the background has been replaced.
	 */
	@Override
	public void applyTheme() {
		setTextColor();
		setBgColor();
		setPadding();
	}

	/**
	 * The float-to-int casts truncate, so 12.7px becomes 12. Without a uniform value, top and
	 * bottom keep their current padding.
	 */
	private void setPadding() {
		if (viewPadding != 0)
			setPadding((int) viewPadding, (int) viewPadding,
					(int) viewPadding, (int) viewPadding);
		else
			setPadding((int) viewPaddingLeft, getPaddingTop(),
					(int) viewPaddingRight, getPaddingBottom());
	}

	/**
	 * Text is restyled from the current typeface, the button type and the stored color keys. A
	 * null ColorStateList leaves the existing text color in place.
	 */
	public void setTextColor() {
		Typeface typeFace = this.getTypeface();
		if (typeFace != null) {
			if (typeFace.isBold())
				this.isBolded = true;
			if (typeFace.isItalic())
				this.isItalic = true;
		}
		switch (viewButtonType) {
		case SINGLE:
			if (isBolded)
				this.setTypeface(FontMngr.getFont(viewPrimaryFont, true));
			else
				this.setTypeface(FontMngr.getFont(viewPrimaryFont, false));
			ColorStateList csl = ThemeMngr.getTextColorStateList(
					viewPrimaryTextColor, viewPrimaryTextOpacityLevel,
					viewPrimaryTextColorPressed,
					viewPrimaryTextPressedOpacityLevel);
			if (csl != null)
				this.setTextColor(csl);
			break;
		case DUEL:
			TypefaceSpan normalTypefaceSpan = new CustomTypefaceSpan(
					"sans-serif", FontMngr.getFont(viewPrimaryFont, false));
			TypefaceSpan secondaryTypefaceSpan = new CustomTypefaceSpan(
					"sans-serif", FontMngr.getFont(viewSecondaryFont, false));
			// Spans are rebuilt from plain text, so earlier spans are discarded and repeated calls
			// do not stack them.
			String targetText = this.getText().toString();
			// let's create a spannable
			Spannable spannable = new SpannableString(targetText);
			// For "Go", "G" gets the secondary font and color and "o" the primary ones. Empty text
			// gets no spans but is still set. Color.parseColor throws on a string it cannot parse.
			if (targetText.length() > 0) {
			// set the secondary typeface and color to the first character
			spannable.setSpan(secondaryTypefaceSpan, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new ForegroundColorSpan(Color.parseColor(ThemeMngr
					.getColorRepresentation(viewSecondaryTextColor))), 0,
					1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			// set the normal typeface and color to the subsequent characters
			spannable.setSpan(normalTypefaceSpan, 1, targetText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new ForegroundColorSpan(Color.parseColor(ThemeMngr
					.getColorRepresentation(viewPrimaryTextColor))), 1,
					targetText.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			this.setText(spannable);
		default:
			break;
		}
	}

	/**
	 * The text styling is reapplied so that DUEL spans cover the new text; the background and
	 * padding are untouched.
	 */
	public void setTextNoChange(int resId) {
		this.setText(resId);
		setTextColor();
	}

	public void setTextNoChange(String text) {
		this.setText(text);
		setTextColor();
	}

	/**
	 * Null arguments are stored as given and passed on to ThemeMngr.
	 */
	public void setTextColor(String textColor, Float opacityLevel,
			String textColorPressed, Float opacityLevelPressed) {
		this.viewPrimaryTextColor = textColor;
		this.viewPrimaryTextColorPressed = textColorPressed;
		this.viewPrimaryTextOpacityLevel = opacityLevel;
		this.viewPrimaryTextPressedOpacityLevel = opacityLevelPressed;
		setTextColor();
	}

	/**
	 * The shape, corner radius and alpha are kept and reused from the stored fields.
	 */
	public void setBgColor(String bgColor, String bgColorPressed,
			String bgStrokeColor, String bgStrokeColorPressed,
			Float strokeWidth) {
		this.viewPrimaryBackgroundColor = bgColor;
		this.viewPrimaryBackgroundColorPressed = bgColorPressed;
		this.viewPrimaryBackgroundStrokeColor = bgStrokeColor;
		this.viewPrimaryBackgroundStrokeColorPressed = bgStrokeColorPressed;
		this.viewPrimaryBackgroundStrokeWidth = strokeWidth;
		setBgColor();
	}

	/**
	 * For example, viewAlpha=0.5 from XML is applied after the background, while the sentinel -1
	 * skips that step.
	 */
	public void setBgColor() {
		StateListDrawable background = ThemeMngr.getStateListDrawable(
				viewPrimaryBackgroundColor, viewPrimaryBackgroundColorPressed,
				viewPrimaryBackgroundStrokeColor,
				viewPrimaryBackgroundStrokeColorPressed,
				viewPrimaryBackgroundStrokeWidth, viewShapeType,
				viewCornerRadius);
		ThemeMngr.setBackgroundToView(this, background);
		if (viewAlpha != -1)
			ThemeMngr.setAlphaToView(this, viewAlpha);
	}

	/**
	 * Passing false clears the animation only if it has started, so calling it before any visible
	 * call does nothing.
	 */
	public void tweenScale(boolean isVisible) {
		if (isVisible) {
			if (anim == null)
				anim = AnimationUtils.loadAnimation(getContext(),R.anim.tween_helf);
			this.startAnimation(anim);
		} else {
			if (anim != null && anim.hasStarted())
				this.clearAnimation();
		}
	}

	/**
	 * Drawing is clipped to the content area inside the padding. For example, clip bounds 200px
	 * wide with 16px side padding give a rectangle from 16 to 184, so text cannot spill into the
	 * padding.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int left = this.getPaddingLeft();
		int top = this.getPaddingTop();
		int right = canvas.getClipBounds().right - this.getPaddingRight();
		int bottom = canvas.getClipBounds().bottom - this.getPaddingBottom();
		rec.left = left;
		rec.top = top;
		rec.right = right;
		rec.bottom = bottom;
		canvas.clipRect(rec);
		super.onDraw(canvas);

	}

	/**
	 * Returns plain characters, so DUEL styling spans are dropped.
	 */
	@Override
	public String toString() {
		return this.getText().toString();
	}
}

/*
 * Builds a full-size header bar by inflating a fixed layout, which holds a left button, a title
 * view and a right button, into this LinearLayout. Every constructor runs init and then applyTheme
 * (outside the layout editor); init stores the right button, which setBgColor and the animation
 * methods use. While attached, the view sits on the application's list of theme appliers, so
 * applyTheme can be called again later. On devices older than Lollipop, the right button gets a
 * two-color state image and can play a tween animation. On newer devices the animation calls do
 * nothing.
 */
package com.allavo.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allavo.R;
import com.allavo.enums.ShapeTypeEnum;
import com.allavo.interfaces.IThemeApplyList;
import com.allavo.interfaces.OnThemeApply;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.ui.widget.drawables.AMDStateDrawable;
import com.allavo.util.AMDLogger;

public class AMDHeaderView extends LinearLayout implements OnThemeApply {

	private static final String TAG = "AMDHeaderView";
	
	public AMDHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// init must run before applyTheme, because setBgColor on older devices uses rightButton,
		// which init sets.
		init(attrs, context);
		if (!isInEditMode())
			applyTheme();
	}

	/**
	 * The inflated right button. It is null until init runs, and setBgColor casts it to ImageView,
	 * so the layout must hold an ImageView-compatible view under that id.
	 */
	View rightButton;
	public AMDHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs, context);
		
		if (!isInEditMode())
			applyTheme();
	}

	public AMDHeaderView(Context context) {
		super(context);
		init(null, context);
		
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
	
	public String getViewNameAttribute() {
		return "";
	}
	
	public void init(AttributeSet attrs, Context context){
		// Inflating with this as root attaches the layout's children directly to the header, so v
		// is this view and the later lookups search the header's own children.
		View v = inflate(context, R.layout.amd_view_header_layout, this);
		// Fills the parent in both directions. If a parent later adds this view with its own
		// params, those params replace these.
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rightButton= v.findViewById(R.id.amd_headerRightButton);
	}

	@Override
	public void applyTheme() {
		setBgColor();
	}

	public void setTextColor() {
		
	}

	public void setBgColor() {
		StateListDrawable drawableStates = null;
		// Background uses only one theme color, with no pressed or stroke colors, zero stroke
		// width and a rectangle shape.
		drawableStates = ThemeMngr.getStateListDrawable(getContext().getResources().getString(R.string.amd_color_1),
				null, null, null,
				0f, ShapeTypeEnum.RECT, null);
		ThemeMngr.setBackgroundToView(this, drawableStates);		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) { // tinted state drawable for the right button on pre-Lollipop devices
			Drawable dr = getResources().getDrawable(R.drawable.amd_ic_invite_someone);
			// Theme color names go through ThemeMngr first. Color.parseColor throws
			// IllegalArgumentException if the result is not a parseable color string.
			int normalColor= Color.parseColor(ThemeMngr.getColorRepresentation(getContext().getString(R.string.amd_color_4)));
			int pressedColor= Color.parseColor(ThemeMngr.getColorRepresentation(getContext().getString(R.string.amd_color_2)));
			AMDStateDrawable state = new AMDStateDrawable(new Drawable[]{dr} , normalColor, pressedColor);
			((ImageView)rightButton).setImageDrawable(state);
			ThemeMngr.setBackgroundToView(rightButton, null);
		}
	}
	
	public void setTextSize(float size){
		// Text size applies only to the left button, not the title. The cast fails if that id is
		// not a Button.
		Button b=(Button)AMDHeaderView.this .findViewById(R.id.amd_headerLeftButton);
		b.setTextSize(size);
	}

	public void setText(String text) {
		AMDButtonView b=(AMDButtonView)findViewById(R.id.amdHeaderTextView);
		b.setTextNoChange(text);
	}
	
	public void runText(){
		View v=findViewById(R.id.amdHeaderTextView);
		// A TextView whose layout sets marquee ellipsizing scrolls its text only while selected,
		// so this starts scrolling a long title.
		v.setSelected(true);
	}
	
	public void setLeftButtonText(String text){
		((TextView)AMDHeaderView.this .findViewById(R.id.amd_headerLeftButton)).setText(text);
	}
	
	
	public void setRightButtonVisibility(boolean isShow){
		// Stops any running tween first, so a hidden button is not left animating. INVISIBLE keeps
		// the button's space in the row, so the title does not shift.
		clearAnimation();
		
		if (isShow)
			rightButton.setVisibility(View.VISIBLE);
		else
			rightButton.setVisibility(View.INVISIBLE);
	}
	
	Animation anim;
	@Override
	public void clearAnimation() {
		// Clears the header's own animation. On older devices it then clears the right button's,
		// but only once the tween has been started at least once, because hasStarted stays true
		// after the first start.
		super.clearAnimation();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			if (anim != null && anim.hasStarted())
				rightButton.clearAnimation();
		}
	}
	
	public void rightButtonTweenScale(boolean isTween){
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			if (isTween){
				// The animation is loaded once and reused on later calls.
				if (anim == null)
					anim = AnimationUtils.loadAnimation(getContext(), R.anim.tween_helf);
				AMDLogger.LogDebug(Log.DEBUG,TAG,"tween");
				// Only INVISIBLE is turned back to VISIBLE. A button set to GONE elsewhere stays
				// hidden while the animation runs.
				if (rightButton.getVisibility() == View.INVISIBLE)
					rightButton.setVisibility(View.VISIBLE);
				rightButton.startAnimation(anim);
			}else
				clearAnimation();
		}
	}
}

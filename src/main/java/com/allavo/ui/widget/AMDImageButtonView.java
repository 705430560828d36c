/*
 * Makes an ImageButton play a short press bounce. On touch down it shrinks to 95% on both axes and
 * grows back, taking 240 ms for each half. One shared listener reports the start and end of the
 * bounce to an optional OnAnimationAListener and keeps isAnimationRunning. Touch-down events that
 * arrive while it is true do not start a second bounce. The touch handler always returns false, so
 * the normal press and click handling of ImageButton still runs. Drawing failures are caught and
 * sent to Crashlytics instead of crashing.
 */
package com.allavo.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.allavo.enums.AnimationTypeEnum;
import com.allavo.interfaces.OnAnimationAListener;
import com.allavo.mngrs.Manager;
import com.crashlytics.android.Crashlytics;

public class AMDImageButtonView extends ImageButton implements View.OnTouchListener {
	/**
	 * Length of each half of the bounce, in milliseconds, so a full bounce takes 480 ms.
	 */
	public static final int SHORT_SCALE_DURATION = 240;
	public static final float SCALE_ORIGINAL_SIZE = 1f;
	public static final float SCALE_SMALLEST_DESTINATION = 0.95f;
	/**
	 * Sets isAnimationRunning to true when the bounce starts and to false when it ends, so onTouch
	 * can skip overlapping bounces.
	 */
	class AMDTouchAnimationListener implements Animator.AnimatorListener{

		@Override
		public void onAnimationStart(Animator animation) {
			if (onAnimation!=null)
				onAnimation.onAnimationStarted(AMDImageButtonView.this);
			isAnimationRunning=true;
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			if (onAnimation!=null)
				onAnimation.onAnimationEnded(AMDImageButtonView.this);
			isAnimationRunning=false;
			
		}

		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}
		
	}
	
	public AMDImageButtonView( Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AMDImageButtonView(Context context) {
		super(context);
		init();
	}

	public AMDImageButtonView( Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private AMDTouchAnimationListener animationListener;
	
	private void init(){
		// The view is its own touch listener. Calling setOnTouchListener from outside replaces it
		// and stops the bounce.
		setOnTouchListener(this);
		isAnimationRunning =false;
	}
	
	private boolean isAnimationRunning =false;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
	        case MotionEvent.ACTION_DOWN:
	        	if (!isAnimationRunning)
	        		scale(v);
	            // Returning false passes the event on to onTouchEvent, so clicks and pressed
	            // states still work.
	            return false;

	        case MotionEvent.ACTION_UP:
	        	if (!isAnimationRunning)
	        		;
	            return false;
	    }

		return false;
	}
	
	/**
	 * Runs the same bounce without a touch and without checking isAnimationRunning.
	 */
	public void scale() {
		scale(this);
	}
	
	private void scale(View v){
		AnimatorSet scaleDown = new AnimatorSet();
		// Scales X and Y together from 1.0 to 0.95. For a 100 px button that gives 95 px at the
		// low point.
		scaleDown.playTogether(
				Manager.getAnimator(v, AnimationTypeEnum.SCALE_X, SCALE_ORIGINAL_SIZE, SCALE_SMALLEST_DESTINATION),
				Manager.getAnimator(v, AnimationTypeEnum.SCALE_Y, SCALE_ORIGINAL_SIZE, SCALE_SMALLEST_DESTINATION));
		scaleDown.setDuration(SHORT_SCALE_DURATION);
		AnimatorSet scaleUp = new AnimatorSet();
		scaleUp.playTogether(
				Manager.getAnimator(v, AnimationTypeEnum.SCALE_X, SCALE_SMALLEST_DESTINATION, SCALE_ORIGINAL_SIZE),
				Manager.getAnimator(v, AnimationTypeEnum.SCALE_Y, SCALE_SMALLEST_DESTINATION, SCALE_ORIGINAL_SIZE));
		scaleUp.setDuration(SHORT_SCALE_DURATION);
		AnimatorSet animation= new AnimatorSet();
		// Shrink then grow, one after the other. The listener sits on the outer set, so start
		// fires once before the shrink and end fires once after the grow.
		animation.playSequentially(scaleDown , scaleUp);
		animation.addListener(getAnimationListener());
		animation.start();
	}
	
	public AMDTouchAnimationListener getAnimationListener() {
		// Created lazily and reused, so every bounce reports to the same listener instance.
		if (animationListener ==null)
			animationListener = new AMDTouchAnimationListener();
		return animationListener;
	}


	private OnAnimationAListener onAnimation;
	
	public void setOnAnimation(OnAnimationAListener onAnimation) {
		this.onAnimation = onAnimation;
	}

	@Override
	public void draw(Canvas canvas) {
		try {
			// A RuntimeException thrown while drawing is logged with the view's tag as location,
			// and the frame is left as far as it got.
			super.draw(canvas);
		} catch (RuntimeException e) {
			Crashlytics.logException(
					new Exception("location is "+(getTag()!=null?getTag().toString():"not set"), e)
					);
		}
	}
}

/*
 * A relative layout that swaps its button for a loading indicator and back. init inflates the
 * amd_throbber layout into this view, finds the loader and button children, and reads the button
 * text and an end-of-run flag from XML. startThrobber fades the button out and the loader in.
 * stopThrobber fades the loader out and fades the button back in according to the result and that
 * flag. Visibility changes go through one helper that plays a fade and sets the real visibility
 * only when the fade ends.
 */
package com.allavo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.allavo.R;

public class AMDThrobberButtonView extends RelativeLayout {
	/**
	 * Stays false unless the XML attribute sets it, so by default a successful run leaves the
	 * button hidden.
	 */
	private boolean isShowButtonAtEnd;
	Handler handler;
	private AMDLoaderView loader;
	private AMDButtonView btn;

	public AMDThrobberButtonView(Context context) {
		super(context);
		init(null);
		if (isInEditMode()) {
			return;
		}
	}

	public AMDThrobberButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(attrs);
		if (isInEditMode()) {
			return;
		}
	}

	public AMDThrobberButtonView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(attrs);
		if (isInEditMode()) {
			return;
		}
	}

	private void init(AttributeSet attrs) {
		inflate(getContext(), R.layout.amd_throbber, this);
		loader = (AMDLoaderView) findViewById(R.id.amd_loader);
		btn = (AMDButtonView) findViewById(R.id.amd_throbber_btn);
		// Attributes are read only when they are given and not in edit mode. The layout is
		// inflated and the children looked up in every case.
		if ((attrs != null) && (!isInEditMode())) {
			handler = new Handler();
			TypedArray attrsArray = getContext().obtainStyledAttributes(attrs,
					R.styleable.AMDThrobberButtonView);

			int i = 0;
			int count = attrsArray.getIndexCount();
			for (i = 0; i < count; i++) {
				int attr = attrsArray.getIndex(i);
				// attr is a position in the AMDThrobberButtonView styleable array, and only
				// positions 0 and 1 are used.
				switch (attr) {
				case 0: // button text
					btn.setTextNoChange(attrsArray.getString(attr));
					break;
				case 1: // show button again when finished
					isShowButtonAtEnd = attrsArray.getBoolean(attr, false);
					break;

				default:
					break;
				}
			}
			// The TypedArray goes back to the system pool here, so every read must happen inside
			// the loop above.
			attrsArray.recycle();
		}
	}

	public void startThrobber() {
		setViewVisibility(btn, View.INVISIBLE, false);
		setViewVisibility(loader, View.VISIBLE, false);
	}

	public void stopThrobber(boolean isSuccess) {
		setViewVisibility(loader, View.INVISIBLE, false);
		// A failed run always shows the button again, while a successful one shows it only when
		// isShowButtonAtEnd is true.
		if (isShowButtonAtEnd || !isSuccess) {
			setViewVisibility(btn, View.VISIBLE, false);
		}
	}

	/*
	 * Animation
	 */
	private void setViewVisibility(final View v, final int visibility,
			final boolean isAnimateBruteForce) {
		Animation anim = null;
		switch (visibility) {
		case View.VISIBLE:
			anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
			break;
		case View.INVISIBLE:
			anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
			break;
		case View.GONE:
			break;
		default:
			break;
		}
		// Fill-after keeps the view at the fade's final frame until the listener below sets the
		// real visibility.
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The real visibility changes only at the end of the fade, so during the fade the
				// view keeps its previous state.
				v.setVisibility(visibility);
			}
		});
		v.startAnimation(anim);
	}
}

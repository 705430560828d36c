/*
 * An EditText that gives up focus and hides the soft keyboard when Back or Enter is pressed, or
 * when the editor sends Done or a bare Enter action. Both paths go through losingFocus, which
 * first notifies an optional listener.
 */
package com.allavo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.allavo.interfaces.OnLoseFocusListener;
import com.allavo.mngrs.Manager;

public class AMDUnfocusedEditTextView extends EditText implements
		TextView.OnEditorActionListener {
	private OnLoseFocusListener onLoseFocus;

	public AMDUnfocusedEditTextView(Context context) {
		super(context);
		if (!isInEditMode()) {
			init(null);
		}
	}

	public AMDUnfocusedEditTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) {
			init(attrs);
		}
	}

	public AMDUnfocusedEditTextView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) {
			init(attrs);
		}
	}

	private void init(AttributeSet attrs) {
		setOnEditorActionListener(this);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		boolean retVal = false;
		// Only key-down of Back or Enter is intercepted; losingFocus always returns true, so these
		// keys never reach super, while other keys do.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					|| (keyCode == KeyEvent.KEYCODE_ENTER)) {
				retVal = losingFocus();
			}
		}
		if (!retVal) {
			retVal = super.onKeyPreIme(keyCode, event);
		}
		return retVal;
	}

	public OnLoseFocusListener getOnLoseFocus() {
		return onLoseFocus;
	}

	public void setOnLoseFocus(OnLoseFocusListener onLoseFocus) {
		this.onLoseFocus = onLoseFocus;
	}

	public boolean losingFocus() {
		// The listener runs before the keyboard is hidden and focus is cleared.
		if (onLoseFocus != null) {
			onLoseFocus.loseFocus();
		}
		Manager.hideKeyboard(this);
		// Turning focusability off clears the current focus, and turning it back on lets a later
		// tap focus the field again.
		setFocusableInTouchMode(false);
		setFocusable(false);
		setFocusableInTouchMode(true);
		setFocusable(true);
		return true;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean retVal = false;
		if (actionId == EditorInfo.IME_ACTION_DONE) {
			retVal = losingFocus();
		} else if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (actionId == EditorInfo.IME_NULL) {
				retVal = losingFocus();
			}
		}
		return retVal;
	}
}

/*
 * Activity base that can attach a SlidingMenu through SlidingActivityHelper, with each subclass
 * deciding via isSliding. When isSliding is true, the helper is created in onCreate and lifecycle,
 * content, behind-view, menu and key-up calls are forwarded to it. When it is false, these calls
 * fall back to plain activity behaviour or do nothing, and getSlidingMenu returns null. isSliding
 * must give the same answer for the activity's whole life, because the helper exists only if it
 * was true during onCreate.
 */
package com.allavo.ui.event;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.allavo.ui.AMDBaseActivity;
import com.allavo.util.AMDLogger;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityHelper;

public abstract class AMDBaseSlidingActivity extends AMDBaseActivity implements SlidingActivityBase {

	private static final String TAG = AMDLogger.makeLogTag(AMDBaseSlidingActivity.class);

    /**
     * Null for non-sliding activities, which is why every use checks isSliding first.
     */
    private SlidingActivityHelper mHelper;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The helper is ready once super.onCreate returns, so subclasses may set behind views
        // after calling it.
        if (isSliding()) {
		mHelper = new SlidingActivityHelper(this);
		mHelper.onCreate(savedInstanceState);
		AMDLogger.LogDebug(Log.INFO, TAG, "onCreate");
        }
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onPostCreate(android.os.Bundle)
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
        // The helper finishes its setup here, after onCreate has set both the content and behind
        // views.
        if (isSliding()) {
			mHelper.onPostCreate(savedInstanceState);
			AMDLogger.LogDebug(Log.INFO, TAG, "onPostCreate");
		}
	}

    protected abstract boolean isSliding();

	/* (non-Javadoc)
	 * @see android.app.Activity#findViewById(int)
	 */
	@Override
	public View findViewById(int id) {
        // The activity's own hierarchy is searched first; ids not found there are looked up in the
        // helper's views.
        if (isSliding()) {
			View v = super.findViewById(id);
			if (v != null)
				return v;
			return mHelper.findViewById(id);
		} else {
			return super.findViewById(id);
		}
	}

	/* (non-Javadoc)
	 * @see android.support.v4.app.FragmentActivity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        if (isSliding()) {
		mHelper.onSaveInstanceState(outState);
	}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#setContentView(int)
	 */
	@Override
	public void setContentView(int id) {
		// The layout is inflated with no parent and sent on through the View overloads, so it gets
		// MATCH_PARENT params and reaches registerAboveContentView.
		if (isSliding()) {
		setContentView(getLayoutInflater().inflate(id, null));
        } else {
            super.setContentView(id);
        }
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#setContentView(android.view.View)
	 */
	@Override
	public void setContentView(View v) {
        if (isSliding()) {
            setContentView(v, new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
        } else {
            super.setContentView(v);
        }
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#setContentView(android.view.View, android.view.ViewGroup.LayoutParams)
	 */
	@Override
	public void setContentView(View v, LayoutParams params) {
		// The superclass always sets the view. When sliding, the helper also records it as the
		// content shown above the menu.
		super.setContentView(v, params);
        if (isSliding()) {
		mHelper.registerAboveContentView(v, params);

		}
	}

	/* (non-Javadoc)
	 * @see com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase#setBehindContentView(int)
	 */
	public void setBehindContentView(int id) {
        // In a non-sliding activity all three behind-view overloads do nothing.
        if (isSliding()) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
		}
	}

	/* (non-Javadoc)
	 * @see com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase#setBehindContentView(android.view.View)
	 */
	public void setBehindContentView(View v) {
        if (isSliding()) {
            setBehindContentView(v, new LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
		}
	}

	/* (non-Javadoc)
	 * @see com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase#setBehindContentView(android.view.View, android.view.ViewGroup.LayoutParams)
	 */
	public void setBehindContentView(View v, LayoutParams params) {
        if (isSliding()) {
        mHelper.setBehindContentView(v, params);
    }
	}

	/* (non-Javadoc)
	 * @see com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase#getSlidingMenu()
	 */
	public SlidingMenu getSlidingMenu() {
        // Callers must only use the result when sliding, because null is returned otherwise.
        return isSliding() ? mHelper.getSlidingMenu() : null;
	}

	/* (non-Javadoc)
	 * @see com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase#toggle()
	 */
	public void toggle() {
        if (isSliding()) {
		mHelper.toggle();
		}
	}

	/* (non-Javadoc)
	 * @see com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase#showContent()
	 */
	public void showContent() {
        if (isSliding()) {
		mHelper.showContent();
	}
	}

	/* (non-Javadoc)
	 * @see com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase#showMenu()
	 */
	public void showMenu() {
        if (isSliding()) {
		mHelper.showMenu();
	}
	}

	/* (non-Javadoc)
	 * @see com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase#showSecondaryMenu()
	 */
	public void showSecondaryMenu() {
        if (isSliding()) {
		mHelper.showSecondaryMenu();
	}
	}

	/*
	 * Slide the menu when the action bar is pressed?
	 * (non-Javadoc)
	 * @see com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivityBase#setSlidingActionBarEnabled(boolean)
	 */
	public void setSlidingActionBarEnabled(boolean b) {
        if (isSliding()) {
		mHelper.setSlidingActionBarEnabled(b);
	}
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The helper handles key-up first; if it consumes the event, the default handling is
        // skipped.
        if (isSliding()) {
            boolean b = mHelper.onKeyUp(keyCode, event);
			if (b) return b;
		}
		return super.onKeyUp(keyCode, event);
	}

}

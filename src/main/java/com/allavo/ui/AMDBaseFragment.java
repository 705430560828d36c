/*
 * Keeps a typed reference to the host activity between attach and detach, and subscribes the
 * fragment to the host's login notifications for that span.
 */
package com.allavo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.allavo.interfaces.EventHolder;
import com.allavo.interfaces.UserLoginObserver;

public abstract class AMDBaseFragment extends AMDAbstractFragment implements UserLoginObserver{
	private ActionBarActivity mActivity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must also be an AMDBaseActivity, because the registration below casts to it.
		mActivity = (ActionBarActivity) activity;
		((AMDBaseActivity) getActionBarActivity()).getOnLogin()
				.registerObserver(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		((AMDBaseActivity) getActionBarActivity()).getOnLogin().removeObserver(
				this);
		// Cleared only after the observer is removed, because the removal reaches the activity
		// through this field.
		mActivity = null;
	}

	public ActionBarActivity getActionBarActivity() {
		return mActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public String getEventId() {
		return ((EventHolder) getActionBarActivity()).getEventId();
	}

	@Override
	public void onLogin() {
		return;
	}

}

/*
 * Base dialog fragment that writes a log entry through AMDBaseApplication.writeFragmentToLog on
 * onCreate, onPause, onResume and onStop. Each entry is written after the superclass call, so
 * every dialog extending it gets the logging without further code.
 */
package com.allavo.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.allavo.AMDBaseApplication;

public abstract class AMDAbstractDialogFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AMDBaseApplication.writeFragmentToLog(this, "onCreate");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		AMDBaseApplication.writeFragmentToLog(this, "onPause");
	}
	
	@Override
	public void onResume() {
		super.onResume();
		AMDBaseApplication.writeFragmentToLog(this, "onResume");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		AMDBaseApplication.writeFragmentToLog(this, "onStop");
	}
}

/*
 * Loading dialog built on AMDAlertDialogFragment, using the amd_dialog_load layout and adding no
 * click handling. Each time it resumes, it puts the stored header, if any, into the header text
 * view, then shows the loader and starts its animation. setTVHeader changes the header of a dialog
 * that already exists.
 */
package com.allavo.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

import com.allavo.R;
import com.allavo.ui.widget.AMDLoaderView;
import com.allavo.ui.widget.AMDTextView;

public class AMDLoadingDialogFragment extends AMDAlertDialogFragment {
	private String header;

	public AMDLoadingDialogFragment() {
	}

	public static AMDLoadingDialogFragment getInstance() {
		return new AMDLoadingDialogFragment();
	}

	@Override
	public void onResume() {
		super.onResume();
		AMDTextView headerTV = (AMDTextView) getDialog().findViewById(R.id.amd_loading_event);
		if (header != null) {
			headerTV.setTextNoChange(header);
		}
		AMDLoaderView loader = (AMDLoaderView) getDialog().findViewById(R.id.amd_splash_animateImageView);
		loader.setVisibility(View.VISIBLE);
		loader.startAnimation();
	}

	@Override
	protected void setDialogOnClicks(View parentView, AlertDialog alertDialog) {

	}

	@Override
	public int getViewLayout() {
		return R.layout.amd_dialog_load;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
	
	public void setTVHeader(String newHeader) {
		Dialog dialog = getDialog();
		// Before the dialog exists, getDialog() returns null and the call does nothing; setHeader
		// is the way to supply text ahead of showing.
		if (dialog != null) {
			AMDTextView headerTV = (AMDTextView) dialog.findViewById(R.id.amd_loading_event);
			headerTV.setTextNoChange(newHeader);
		}
	}

}

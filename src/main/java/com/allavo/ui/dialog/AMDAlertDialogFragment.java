/*
 * Template for alert dialogs built from a custom layout. onCreateDialog inflates the layout id a
 * subclass returns from getViewLayout and lets editDialogData fill that view. It then builds the
 * AlertDialog and hands both the view and the dialog to setDialogOnClicks so the subclass can wire
 * its controls.
 */
package com.allavo.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

public abstract class AMDAlertDialogFragment extends AMDNewBaseDialogFragment implements DialogInterface.OnClickListener {

	protected abstract void setDialogOnClicks(View parentView,
			AlertDialog alertDialog);

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		final AlertDialog.Builder customDialog = new AlertDialog.Builder(getActivity());
		// Get the layout inflater
	    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
		final View view = layoutInflater.inflate(getViewLayout(), null);
		customDialog.setView(view);
		// editDialogData runs before create(), so it sees the inflated view but not the dialog; it
		// does nothing unless a subclass overrides it.
		editDialogData(view);

		final AlertDialog alertDialog = customDialog.create();

		// Called only after create(), so listeners set here can refer to the finished dialog.
		setDialogOnClicks(view, alertDialog);
		return alertDialog;
	}
	
    public abstract int getViewLayout();
	
	public void editDialogData(View parentView) {
		
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	
    }
    
	public void onDismiss(final DialogInterface dialog) {
		super.onDismiss(dialog);
	}
	
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

}

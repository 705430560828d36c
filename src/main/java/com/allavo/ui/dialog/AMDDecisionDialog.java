/*
 * Decision dialog whose title, body, up to three button labels and their callbacks are set through
 * setters before it is shown. onCreateDialog inflates a layout with title and content text views.
 * It then adds only the buttons whose label is non-null, all routed to this class's onClick.
 * onClick maps the pressed button to its Runnable, and onDismiss runs the optional dismiss
 * Runnable before the superclass handles the dismissal.
 */
package com.allavo.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.allavo.R;
import com.allavo.ui.widget.AMDTextView;

public class AMDDecisionDialog extends AMDAbstractDialogFragment implements
		DialogInterface.OnClickListener {

	private String title;
	private String content;
	private String approveText;
	private Runnable onPositiveClick;
	private Runnable onNeutralClick;
	private Runnable onNegativeClick;
	private Runnable onDismiss;
	private String cancelText;
	private String neutralText;
	/**
	 * Reassigned each time onCreateDialog runs and not cleared on dismiss.
	 */
	AlertDialog alertDialog;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getApproveText() {
		return approveText;
	}

	public void setApproveText(String approve) {
		this.approveText = approve;
	}

	public String getCancelText() {
		return cancelText;
	}

	public void setCancelText(String cancel) {
		this.cancelText = cancel;
	}

	public String getNeutralText() {
		return neutralText;
	}

	public void setNeutralText(String neutral) {
		this.neutralText = neutral;
	}

	public Runnable getOnPositiveClick() {
		return onPositiveClick;
	}

	public void setOnPositiveClick(Runnable onPositiveClick) {
		this.onPositiveClick = onPositiveClick;
	}

	public Runnable getOnNegativeClick() {
		return onNegativeClick;
	}

	public void setOnNegativeClick(Runnable onNegativeClick) {
		this.onNegativeClick = onNegativeClick;
	}

	public Runnable getOnNeutralClick() {
		return onNeutralClick;
	}

	public void setOnNeutralClick(Runnable onNeutralClick) {
		this.onNeutralClick = onNeutralClick;
	}

	public Runnable getOnDismiss() {
		return onDismiss;
	}

	public void setOnDismiss(Runnable onDismiss) {
		this.onDismiss = onDismiss;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder customDialog = new AlertDialog.Builder(
				getActivity());
		final View view = getActivity().getLayoutInflater().inflate(
				R.layout.amd_dialog_decision, null);

		AMDTextView titleTV = (AMDTextView) view.findViewById(R.id.amd_dialog_title);
		// Title and content are copied from the fields at creation time, so both must be set
		// before the dialog is built; setter calls after that do not reach the shown dialog.
		titleTV.setTextNoChange(title);
		AMDTextView contentTV = (AMDTextView) view
				.findViewById(R.id.amd_dialog_content);
		contentTV.setTextNoChange(content);

		customDialog.setView(view);
		alertDialog = customDialog.create();

		// A null label leaves that button off the dialog; for example, with only approveText set,
		// the dialog shows a single positive button.
		if (cancelText != null)
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText,
					this);
		if (neutralText != null)
			alertDialog.setButton(DialogInterface.BUTTON_NEUTRAL, neutralText,
					this);
		if (approveText != null)
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, approveText,
					this);

		return alertDialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// override default behavior
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			// Only the positive callback is checked for null here; negative and neutral run
			// directly, so setting cancelText or neutralText also requires the matching Runnable.
			if (onPositiveClick != null)
				onPositiveClick.run();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			onNegativeClick.run();
			break;
		case DialogInterface.BUTTON_NEUTRAL:
			onNeutralClick.run();
			break;
		}

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (onDismiss != null)
			onDismiss.run();
		super.onDismiss(dialog);
	}
}

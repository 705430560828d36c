/*
 * Dialog offering take-photo, choose-from-library and, optionally, remove-photo actions. The
 * caller supplies each action as a Runnable through the setters before the dialog is created.
 * onCreateDialog wires the layout's rows to this class's onClick, which runs the matching Runnable
 * and then dismisses the dialog.
 */
package com.allavo.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.allavo.R;

public class AMDChoosePictureSourceDialog extends AMDAbstractDialogFragment implements
		View.OnClickListener {

	Runnable onTakePhoto;
	Runnable onImportFromLibrary;
	Runnable onRemovePhoto;

	public void setOnTakePhoto(Runnable takePhoto) {
		this.onTakePhoto = takePhoto;
	}

	public void setOnImportPhoto(Runnable importPhoto) {
		this.onImportFromLibrary = importPhoto;
	}

	public void setOnRemovePhoto(Runnable removePhoto) {
		this.onRemovePhoto = removePhoto;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		final AlertDialog.Builder customDialog = new AlertDialog.Builder(
				getActivity());
		final View view = getActivity().getLayoutInflater().inflate(
				R.layout.amd_choose_picture_source_dialog, null);

		view.findViewById(R.id.amd_coverPhotoDialogChooseFromLibrary)
				.setOnClickListener(this);
		view.findViewById(R.id.amd_coverPhotoDialogTakePhoto)
				.setOnClickListener(this);
		// The remove row is shown only when a remove action was set before onCreateDialog ran;
		// otherwise it is hidden with GONE, and setting the action later does not bring it back.
		if (onRemovePhoto != null) {
			view.findViewById(R.id.amd_coverPhotoDialogRemovePhoto)
					.setOnClickListener(this);
		} else {
			view.findViewById(R.id.amd_coverPhotoDialogRemovePhoto).setVisibility(
					View.GONE);
		}

		customDialog.setView(view);
		final AlertDialog alertDialog = customDialog.create();
		return alertDialog;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.amd_coverPhotoDialogTakePhoto:
			onTakePhoto.run();
			break;
		case R.id.amd_coverPhotoDialogChooseFromLibrary:
			onImportFromLibrary.run();
			break;
		case R.id.amd_coverPhotoDialogRemovePhoto:
			onRemovePhoto.run();
			break;
		}
		// Dismissal happens after every click, so each tap on any wired row closes the dialog.
		AMDChoosePictureSourceDialog.this.dismiss();
	}

}

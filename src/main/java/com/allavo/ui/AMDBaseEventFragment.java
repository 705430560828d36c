/*
 * Base for event-editing fragments. Once the host activity exists, it records the current theme
 * and then runs the measure, click and colour hooks in that order. A picture-source dialog offers
 * take, import and remove actions. Take and import both report back through
 * handleCameraResultSuccessful, while remove deletes the pending file and calls onRemovePhoto. On
 * back press, isGoBackApproved chooses between closing, which may restore the recorded theme, and
 * onFragmentTryToClose.
 */
package com.allavo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.allavo.Constants;
import com.allavo.interfaces.OnReceiveBroadcast;
import com.allavo.mngrs.Manager;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.ui.almalence.AMDNewCameraActivity;
import com.allavo.ui.camera.AMDUploadPhotoActivity;
import com.allavo.ui.dialog.AMDChoosePictureSourceDialog;
import com.allavo.ui.eventedit.AMDFragmentContainerActivity;

import java.io.File;

public abstract class AMDBaseEventFragment extends AMDBaseFragment implements View.OnClickListener,
		AMDFragmentContainerActivity.OnBackResponse, OnReceiveBroadcast {
	private String originalDesignTypeNew;
	protected Bitmap bitmap;
	protected String pendingFileName;
	/**
	 * Take and import share this request code, so onActivityResult cannot tell their results apart
	 * and both reach handleCameraResultSuccessful.
	 */
	private static final int CAMERA_ACTIVITY = 2707;
	public static final int COLOR_VIBRATE_TIME = 50;

	public String getOriginalDesignType() {
		return originalDesignTypeNew;
	}

	/**
	 * Dims the view while it is pressed: ACTION_DOWN sets alpha 0.8 (204 of 255 on pre-Honeycomb
	 * builds), and moving outside the bounds, lifting or cancelling sets it back to 0.
	 */
	@SuppressLint("NewApi")
	public static void setAlphaToImageView(final View imageView) {
		imageView.setOnTouchListener(new View.OnTouchListener() {
			// Touch coordinates are relative to the view, while the rect is in parent coordinates,
			// so left and top are added first; with left 100 and a touch at x 30, the point tested
			// is 130.
			private boolean isContains(View v, MotionEvent event, Rect rect) {
				return rect.contains(v.getLeft() + (int) event.getX(),
						v.getTop() + (int) event.getY());
			}

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						ThemeMngr.setAlphaToView(imageView, 204);
					} else {
						ThemeMngr.setAlphaToView(imageView, 0.8f);
					}
				} else if (MotionEvent.ACTION_MOVE == event.getAction()) {
					Rect rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());
					if (!isContains(v, event, rect)) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							ThemeMngr.setAlphaToView(imageView, 0);
						} else {
							ThemeMngr.setAlphaToView(imageView, 0.0f);
						}
					}
				} else if (MotionEvent.ACTION_UP == event.getAction()
						|| MotionEvent.ACTION_CANCEL == event.getAction()) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						ThemeMngr.setAlphaToView(imageView, 0);
					} else {
						ThemeMngr.setAlphaToView(imageView, 0.0f);
					}
				}
				// Returning false leaves the event unconsumed, so click handling on the view still
				// runs.
				return false;
			}
		});
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		Manager.setPendingTransition(getActionBarActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with this request code and non-null data reaches the subclass hook;
		// cancellations are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {

			case CAMERA_ACTIVITY:
				if (data != null) {
					handleCameraResultSuccessful(data);
				}
				break;
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The theme is captured before the hooks run so that onFragmentClosing can compare against
		// it and roll back theme changes made while editing.
		originalDesignTypeNew = ThemeMngr.getInstance().getTheme();
		setMeasures();
		setClickables();
		colorElements();
	}

	public void vibrate(final long milliseconds) {
		new Thread() {

			@Override
			public void run() {
				super.run();

				Vibrator vibrator = (Vibrator) getActivity().getSystemService(getActivity().VIBRATOR_SERVICE);
				vibrator.vibrate(milliseconds);
			}
		}.run();
	}

	protected void setClickables() {
	}

	protected void setMeasures() {

	}

	protected void colorElements() {

	}

	@Override
	public void onClick(View v) {

	}

	protected void handleCameraResultSuccessful(Intent data) {

	}

	Runnable takePhoto = new Runnable() {

		@Override
		public void run() {
			AMDNewCameraActivity.CAMERA_BUTTON_PRESSED_TIME = System
					.currentTimeMillis();
			Intent i = new Intent(getActivity().getApplicationContext(),
					AMDNewCameraActivity.class);
			i.putExtra("behaviour", "event_edit");
			// The camera activity is told to write into a freshly generated photo file.
			i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(Constants.generatePhotoFile()));
			startActivityForResult(i, CAMERA_ACTIVITY);
		}
	};

	Runnable importPhoto = new Runnable() {

		@Override
		public void run() {
			AMDNewCameraActivity.CAMERA_BUTTON_PRESSED_TIME = System
					.currentTimeMillis();
			Intent i = new Intent(getActivity().getApplicationContext(),
					AMDUploadPhotoActivity.class);
			i.putExtra("behaviour", "event_edit");
			// The upload activity is used for import, marked by this flag alongside the same
			// behaviour value as the camera launch.
			i.putExtra("import_photo", true);
			startActivityForResult(i, CAMERA_ACTIVITY);
		}
	};

	Runnable removePhoto = new Runnable() {

		@Override
		public void run() {
			File photoFile = new File(pendingFileName);
			// The pending file is deleted and forgotten before the subclass is notified.
			if (photoFile != null && photoFile.exists()) {
				photoFile.delete();
			}
			pendingFileName = null;
			onRemovePhoto();
		}
	};

	public void showChoosePictureDialog(boolean isShowDeletePhoto) {
		AMDChoosePictureSourceDialog frag = new AMDChoosePictureSourceDialog();
		frag.setOnTakePhoto(takePhoto);
		frag.setOnImportPhoto(importPhoto);
		// Without the flag the dialog gets no remove action, so removePhoto cannot be run from it.
		if (isShowDeletePhoto) {
			frag.setOnRemovePhoto(removePhoto);
		}
		frag.show(getActivity().getSupportFragmentManager(), "choosePicture");
	}

	protected void onRemovePhoto() {

	}

	@Override
	public boolean onBackPressed() {
		boolean retVal = false;
		// Returns true only after the closing hook has run; otherwise the subclass is told that a
		// close was attempted, and false is returned.
		if (isGoBackApproved()) {
			onFragmentClosing(true);
			retVal = true;
		} else {
			onFragmentTryToClose();
		}
		return retVal;
	}

	protected void onFragmentTryToClose() {
	}

	public boolean isGoBackApproved() {
		return true;
	}

	protected void onFragmentClosing(boolean isBackPressed) {
		getActionBarActivity().getApplicationContext();
		// The captured theme is reapplied only when closing comes from a back press and the
		// current theme differs from it.
		if (!ThemeMngr.getInstance().getTheme().equals(originalDesignTypeNew) && isBackPressed) {
			ThemeMngr.getInstance().getAndApplyDesign(originalDesignTypeNew);
		}
	}
}

package com.allavo.ui;

import android.app.Activity;
import android.content.Intent;

import com.allavo.model.general.AMDGeneralItem;
import com.allavo.ui.singlephoto.AMDSinglePhotoActivity;

/**
 * Starts the single-photo activity for a result; the photo's on-screen rectangle and item travel
 * as extras.
 */
public class AMDSinglePhotoViewShower {

	/***
	 * Show single photo view activity
	 * 
	 * @param activity Activity that invokes this SinglePhotoView activity
	 * @param rectangleDimensions Rectangle coordinates of the photo to inflate in, determined from onClick view
	 * @param item AMDGeneralItem that stores the photo data
	 * @param isShowAnimation bool if we want to show transition animation
	 * @param request request code for the result we are getting from subView
	 */
	public static void showSinglePhotoView(Activity activity, int[] rectangleDimensions, AMDGeneralItem item, boolean isShowAnimation, int request) {
		final Intent subActivity = new Intent(activity, AMDSinglePhotoActivity.class);
		subActivity.putExtra("com.allavo.data.SINGLE_PHOTO_VALUES", rectangleDimensions);
		// The item must be Parcelable or Serializable to be put into the intent.
		subActivity.putExtra("com.allavo.data.SINGLE_PHOTO_DATA", item);
		subActivity.putExtra("com.allavo.showAnimation", isShowAnimation);
		activity.startActivityForResult(subActivity, request);
		// Zero animation resources turn off the system window transition for this start.
		activity.overridePendingTransition(0, 0);
	}
}

/*
 * Reports upload progress as a notification that it updates in place. Each transferred call
 * rewrites the builder and posts again under the pending photo's notification id. While the upload
 * runs the notice is ongoing; at 100 percent the user can dismiss it. Tapping it opens
 * AMDBaseActivity.
 */
package com.allavo.server.endpoints.listeners;

import android.app.PendingIntent;
import android.content.Intent;

import com.allavo.AMDApplication;
import com.allavo.R;
import com.allavo.interfaces.ProgressListener;
import com.allavo.model.pending.AMDPendingPhotoItem;
import com.allavo.ui.AMDBaseActivity;
import com.allavo.util.AMDLogger;

public class AMDUploadProgressListener extends AMDObjectNotifier implements ProgressListener {

	public static final int ONE_HUNDRED_PRECENT = 100;
	private static final String TAG = AMDLogger.makeLogTag(AMDUploadProgressListener.class);

	public AMDUploadProgressListener(AMDPendingPhotoItem pendingPhoto) {
		super(Integer.valueOf(pendingPhoto.getNotificationId()));
		getBuilder().setContentTitle("Photo upload");
	}

	@Override
	public void transferred(int prec) {

		// A report of 0 posts nothing, so no notice appears until some progress arrives.
		if (prec != 0) {

			// Under 100 the bar is determinate; for example, 40 draws 40 of 100 and the notice
			// cannot be swiped away. At 100 or above it turns indeterminate and dismissable.
			if (prec < ONE_HUNDRED_PRECENT) {
				getBuilder().setContentText(AMDApplication.mApplicationContext.getString(R.string.amd_upload_in_progress))
						.setOngoing(true)
						.setProgress(ONE_HUNDRED_PRECENT, prec, false)
						.setContentIntent(getOngoingIntent());
			} else {
				getBuilder().setContentText(AMDApplication.mApplicationContext.getString(R.string.amd_upload_in_progress))
						.setOngoing(false)
						.setAutoCancel(true)
						.setProgress(ONE_HUNDRED_PRECENT, prec, true)
						.setContentIntent(getOngoingIntent());
			}

			raiseNotification();
		}
	}

	private PendingIntent getOngoingIntent() {

		Intent notificationIntent = new Intent(AMDApplication.mApplicationContext, AMDBaseActivity.class);
		notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		// Request code 0 with no flags means every upload reuses one shared intent for the same
		// activity.
		PendingIntent contentIntent = PendingIntent.getActivity(AMDApplication.mApplicationContext, 0, notificationIntent, 0);
		return contentIntent;

	}

}

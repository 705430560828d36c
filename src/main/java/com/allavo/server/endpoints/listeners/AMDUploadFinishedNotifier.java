/*
 * Turns a finished photo upload into a dismissable notification that shows the uploaded picture.
 * It is posted under the pending photo's notification id, so it replaces any progress notice that
 * used the same id. The notice carries two pending intents that share that id as request code.
 * Tapping the notice broadcasts an "opened" action with the event and entity ids. The share button
 * sends the entity's gallery link as plain text.
 */
package com.allavo.server.endpoints.listeners;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.allavo.AMDApplication;
import com.allavo.R;
import com.allavo.mngrs.Manager;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.model.pending.AMDPendingPhotoItem;
import com.allavo.server.model.eventlog.AMDPhotoRestEntity;
import com.allavo.ui.camera.AMDCameraUtils;
import com.allavo.util.AMDLogger;

public class AMDUploadFinishedNotifier extends AMDObjectNotifier {

	private static final String TAG = AMDLogger.makeLogTag(AMDUploadFinishedNotifier.class);

	private final AMDPendingPhotoItem mPendingPhoto;
	private final AMDPhotoRestEntity entity;

	public AMDUploadFinishedNotifier(AMDPendingPhotoItem pendingPhoto, AMDPhotoRestEntity entity) {
		// The same id source as AMDUploadProgressListener, which lets this notice take over the
		// progress one.
		super(Integer.valueOf(pendingPhoto.getNotificationId()));
		getBuilder().setContentTitle("Photo upload");
		mPendingPhoto = pendingPhoto;
		this.entity = entity;
	}

	@Override
	public void raiseNotification() {

		// The bitmap is read from the local file of the pending photo, not from the server, with
		// the screen width less 100 as the size argument.
		Bitmap bit = AMDCameraUtils.decodeBitmap(mPendingPhoto.getFilename(), ThemeMngr.SCREEN_WIDTH - 100);

		// Zero max and zero progress remove the progress bar left by the upload. Clearing ongoing
		// and setting auto-cancel let the user swipe the notice away or have it close when tapped.
		getBuilder().setContentText(AMDApplication.mApplicationContext.getString(R.string.amd_upload_complete))
				.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bit))
				.setProgress(0, 0, false)
				.setOngoing(false)
				.setAutoCancel(true)
				.setContentIntent(getOpenPhotoIntent())
				.addAction(R.drawable.ic_action_share, AMDApplication.mApplicationContext.getString(R.string.amd_share), getShareIntentToNotification());

		super.raiseNotification();

	}

	private PendingIntent getShareIntentToNotification() {

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		shareIntent.setType("text/plain");
		// Needs a "gallery" entry in the entity's _links map; both the map and that key are read
		// without a null check.
		String shareBody = Manager.getShareString(true, entity.getLinks().get("gallery").getHref());
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

		// The request code is the notification id and FLAG_UPDATE_CURRENT is set, so two uploads
		// keep separate share intents. A second post for the same id refreshes the extras.
		return PendingIntent.getActivity(AMDApplication.mApplicationContext, getRandNumber(), shareIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);

	}

	private PendingIntent getOpenPhotoIntent() {

		Intent openPhotoIntent = new Intent("com.allavo.action.NOTIFICATION_OPENED");
		openPhotoIntent.putExtra("com.allavo.data.NOTIFICATION_TYPE", "PHOTO_UPLOADED");
		openPhotoIntent.putExtra("com.appmydaydata.ENTITY_TYPE", "photo");
		openPhotoIntent.putExtra("event_id", mPendingPhoto.getEventId());
		openPhotoIntent.putExtra("effected_id", entity.getId());
		AMDLogger.LogDebug(Log.DEBUG, TAG, "rand number is " + getRandNumber() + "effected id of ent is:" + entity.getId());
		// This uses the same request code as the share intent, but one is a broadcast and the
		// other an activity, so they stay two distinct pending intents.
		return PendingIntent.getBroadcast(AMDApplication.mApplicationContext, getRandNumber(), openPhotoIntent, android.app.PendingIntent.FLAG_UPDATE_CURRENT);

	}

}

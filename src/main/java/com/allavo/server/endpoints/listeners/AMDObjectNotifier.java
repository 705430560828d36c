/*
 * Wraps one posted Android notification: a compat manager and a builder bound to the application
 * context, plus the id it is posted under. Subclasses fill the builder through getBuilder and then
 * call raiseNotification, which builds and posts it; posting again under the same id replaces the
 * earlier notice.
 */
package com.allavo.server.endpoints.listeners;

import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.allavo.AMDApplication;
import com.allavo.R;

public class AMDObjectNotifier {

	private final NotificationManagerCompat mNotifyManager = NotificationManagerCompat.from(AMDApplication.mApplicationContext);
	final private NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(AMDApplication.mApplicationContext);
	private final int mRandNumber;

	/**
	 * Every builder gets the push icon first. An id of -1 draws a new id; any other value,
	 * including one shared with another notifier, is used as given.
	 */
	public AMDObjectNotifier(int number) {
		mBuilder.setSmallIcon(R.drawable.ic_amd_push);

		// -1 means no id was given, so a fresh one is taken
		if (number != -1)
			mRandNumber = number;
		else
			mRandNumber = AMDApplication.getNotificationBuilder().getNextId();

	}

	public void raiseNotification() {
		mNotifyManager.notify(mRandNumber, mBuilder.build());
	}

	public void raiseNotification(int randNumber) {
		mNotifyManager.notify(randNumber, mBuilder.build());
	}

	private static int parseHex(String hex) {
		return Integer.parseInt(hex, 16);
	}

	public NotificationCompat.Builder getBuilder() {
		return mBuilder;
	}

	public int getRandNumber() {
		return mRandNumber;
	}

	/**
	 * Clears every notification of the app, not only the one under mRandNumber.
	 */
	public void cancelNotification() {
		mNotifyManager.cancelAll();
	}

}

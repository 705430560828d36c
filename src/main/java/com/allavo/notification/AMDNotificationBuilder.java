/*
 * Builds notifications titled with the app's label and keeps track of notification ids in a static
 * set that all instances share. buildNotification wraps the given intent as a broadcast
 * PendingIntent. getNextId picks an unused random id and records it, while addToIds and isInIds
 * register and check ids in the same set.
 */
package com.allavo.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.SparseArray;

import com.allavo.R;

import java.util.Random;

public class AMDNotificationBuilder {

    /**
     * Static, so ids taken through one builder are seen by every instance. Only the keys matter,
     * and every value is null.
     */
    static SparseArray<Object> ids = new SparseArray<>();

    public static String getApplicationName(Context context) {
        int stringId = context.getApplicationInfo().labelRes;
        return context.getString(stringId);
    }

    public NotificationCompat.Builder buildNotification(String alert, Intent intent, Context ctx) {

        // The request code is the current time cast to int, so calls made at different
        // milliseconds get separate PendingIntents, while FLAG_UPDATE_CURRENT replaces the extras
        // of a matching one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder retVal = new NotificationCompat.Builder(ctx);
        retVal.setContentTitle(getApplicationName(ctx))
                      .setContentText(alert)
                      .setStyle(new NotificationCompat.BigTextStyle()
                                        .bigText(alert))
                      .setTicker(alert)
                      .setSmallIcon(R.drawable.ic_amd_push)
                      .setAutoCancel(true)
                      .setContentIntent(pendingIntent);

        return retVal;
    }

    public int getNextId() {
        int randNumber;

        while (true) {
            // Ids fall between 10000 and 19999, and the loop retries until it draws one that is
            // not yet in ids.
            randNumber = (new Random().nextInt(10000) + 10000);
            if (ids.indexOfKey(randNumber) < 0) {
                break;
            }
        }

        ids.put(randNumber, null);
        return randNumber;
    }

    public void addToIds(int tempId) {
        ids.put(tempId, null);
    }

    public boolean isInIds(int notificationId) {
        return ids.indexOfKey(notificationId) >= 0;
    }
}

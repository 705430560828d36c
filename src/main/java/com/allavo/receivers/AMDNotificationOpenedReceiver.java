package com.allavo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.allavo.model.announcement.AMDAnnouncementItem;
import com.allavo.model.general.AMDGeneralItem;
import com.allavo.notification.AMDInteractionData;
import com.allavo.notification.AMDInteractionDataAnnouncement;
import com.allavo.notification.AMDInteractionDataGeneral;
import com.allavo.ui.entrance.AMDEntranceActivity;

/**
 * Receives the tap on the app's notifications (com.allavo.action.NOTIFICATION_OPENED) and hands
 * the tapped item on as interaction data: to the screen in front, or, with none, to the entrance.
 */
public class AMDNotificationOpenedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AMDInteractionData data;
        if ("ANNOUNCEMENT".equals(intent.getStringExtra("com.allavo.data.NOTIFICATION_TYPE"))) {
            AMDAnnouncementItem announcement = intent.getParcelableExtra("BROADCAST_DATA");
            data = new AMDInteractionDataAnnouncement(announcement, false, false, false);
        } else {
            // Likes, comments and finished uploads name the item by its type, id and event; the
            // screen that opens it loads the rest.
            AMDGeneralItem item = new AMDGeneralItem(intent.getStringExtra("com.appmydaydata.ENTITY_TYPE"),
                    intent.getStringExtra("effected_id"), null, 0, intent.getStringExtra("event_id"), null, null,
                    0, 0, false, false, null, null, null);
            data = new AMDInteractionDataGeneral(item, false, false, false, true);
        }

        Intent clicked = new Intent("com.allavo.action.UPDATE_MAIN");
        clicked.putExtra("com.allavo.ACTION_TYPE", "com.allavo.action.PUSH_ITEM_CLICKED");
        clicked.putExtra("BROADCAST_DATA", data);
        // A resumed screen's facade listens for UPDATE_MAIN; when none does, the app is not open.
        if (!LocalBroadcastManager.getInstance(context).sendBroadcast(clicked)) {
            Intent open = new Intent(context, AMDEntranceActivity.class);
            open.putExtra("BROADCAST_DATA", data);
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(open);
        }
    }
}

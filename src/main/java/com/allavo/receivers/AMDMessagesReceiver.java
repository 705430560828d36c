/*
 * Turns NETWORK_CREATE_ITEM_ACTION broadcasts about item uploads into a status notification. It
 * reads the details, notification id, entity type and reaction type from the extras, titles the
 * notification "Uploading <type>", and either shows a message or cancels it. The success and
 * failure paths read the same extras; the reaction type alone decides the text.
 */
package com.allavo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.allavo.server.endpoints.listeners.AMDObjectNotifier;
import com.allavo.service.enums.AMDEntityTypeEnum;

public class AMDMessagesReceiver extends BroadcastReceiver {
    public AMDMessagesReceiver() {
        super();
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle data = intent.getExtras();
        // Broadcasts without extras are ignored before the action is checked.
        if (data != null)
            if (action.equals("com.allavo.action.NETWORK_CREATE_ITEM_ACTION")) {
                handleNetworkAction(intent);
            }
    }


    private void handleNetworkAction(Intent intent) {
        // A missing result flag counts as failure.
        boolean isSuccess = intent.getBooleanExtra("is_action_result_success", false);
        if (isSuccess) {
            handleNetworkActionSuccess(intent);
        } else {
            handleNetworkActionError(intent);
        }
    }

    private void handleNetworkActionSuccess(Intent intent) {
        String details = intent.getStringExtra("com.allavo.data.DETAILS");
        // The id arrives as a string extra and is parsed to an int, so it must hold a decimal
        // number.
        Integer nid = Integer.valueOf(intent.getStringExtra("com.allavo.data.NOTIFICATION_ID"));
        // This key is spelled "com.appmydaydata." rather than "com.allavo.data.", and senders
        // must use this exact spelling. AMDBasePush writes the same key.
        AMDEntityTypeEnum entityType = (AMDEntityTypeEnum) intent.getSerializableExtra("com.appmydaydata.ENTITY_TYPE");
        // The default of 4 matches no case in raiseNotification, so the notification shows the
        // title with empty text.
        int reactionType = intent.getIntExtra("com.allavo.data.REACTION_TYPE", 4);
        String title = "Uploading " + entityType.getType();
        raiseNotification(nid, reactionType, title, details);
    }

    private void handleNetworkActionError(Intent intent) {
        String details = intent.getStringExtra("com.allavo.data.DETAILS");
        Integer nid = Integer.valueOf(intent.getStringExtra("com.allavo.data.NOTIFICATION_ID"));
        AMDEntityTypeEnum entityType = (AMDEntityTypeEnum) intent.getSerializableExtra("com.appmydaydata.ENTITY_TYPE");
        int reactionType = intent.getIntExtra("com.allavo.data.REACTION_TYPE", 4);
        String title = "Uploading " + entityType.getType();
        raiseNotification(nid, reactionType, title, details);
    }

    /**
     * Picks a message from reactionType: 0 gives a fixed failure text, while 1 and 2 add the
     * details. Any other value except 3 leaves the text empty.
     */
    private void raiseNotification(int nid, int reactionType, String title, String details) {
        String msg = "";
        boolean ongoing = false;
        boolean dismiss = false;
        // reaction type 3 clears the notification, other types show a message
        switch (reactionType) {
            case 0:
                msg = "Failed, try again later";
                break;
            case 1:
                msg = "Click to try again: " + details;
                break;
            case 2:
                msg = "Will retry: " + details;
                break;
            case 3:
                dismiss = true;
                break;
            default:
                break;
        }
        // The notifier is created from nid. When dismiss is set it cancels; otherwise the
        // notification is never ongoing and auto-cancels when tapped.
        AMDObjectNotifier notifier = new AMDObjectNotifier(nid);
        if (dismiss) {
            notifier.cancelNotification();
        } else {
            notifier.getBuilder().setContentTitle(title).setContentText(msg).setOngoing(ongoing).setAutoCancel(true);
            notifier.raiseNotification();
        }
    }

}

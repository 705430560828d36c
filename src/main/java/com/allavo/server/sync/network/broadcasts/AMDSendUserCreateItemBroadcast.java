package com.allavo.server.sync.network.broadcasts;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.allavo.service.enums.AMDEntityTypeEnum;

public class AMDSendUserCreateItemBroadcast {

	Context context;

	public AMDSendUserCreateItemBroadcast(Context context) {
		this.context = context;
	}

	public void sendCreateItemBroadcast(String message, String notificationId,
			int reactionType, AMDEntityTypeEnum entityType,
            boolean isActionResultSuccess) {

		Intent i = new Intent("com.allavo.action.NETWORK_CREATE_ITEM_ACTION");

		i.putExtra("com.allavo.data.DETAILS", message);
		i.putExtra("com.allavo.data.NOTIFICATION_ID", notificationId);
		i.putExtra("com.allavo.data.REACTION_TYPE", reactionType);
		i.putExtra("com.appmydaydata.ENTITY_TYPE", entityType);
		i.putExtra("is_action_result_success", isActionResultSuccess);

		// send Broadcast intent
        i.setPackage(context.getPackageName());
        context.sendBroadcast(i);
        // The intent is delivered twice, to this app's package through context.sendBroadcast and again
        // in-process here. A receiver on each path gets its own copy.
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);

	}

}

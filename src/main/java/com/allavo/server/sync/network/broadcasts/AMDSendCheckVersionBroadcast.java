/*
 * Sends a local broadcast with a title, detail text and a success flag, using the context given to
 * the constructor.
 */
package com.allavo.server.sync.network.broadcasts;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class AMDSendCheckVersionBroadcast {

	Context  context;
	
	public AMDSendCheckVersionBroadcast(final Context context) {
		this.context = context;
	}

	public void sendCheckVersionBroadcast(String titleText,
			                              String contentText,
			                              boolean isActionResultSuccess) {

		Intent i = new Intent("com.allavo.action.UPDATE_MAIN");

		i.putExtra("com.allavo.ACTION_TYPE", titleText);
		i.putExtra("com.allavo.data.DETAILS", contentText);
		i.putExtra("is_action_result_success", isActionResultSuccess);
        // LocalBroadcastManager delivers only to receivers registered with it in this process, not
        // to manifest or system receivers.
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);


	}

}

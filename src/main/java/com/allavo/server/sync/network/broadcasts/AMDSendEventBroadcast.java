/*
 * Sends a local event broadcast with a title, entry text and a success flag.
 */
package com.allavo.server.sync.network.broadcasts;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.allavo.AMDApplication;

public class AMDSendEventBroadcast {

    public void sendCreateItemBroadcast(final String title, final String entry,
                                        final boolean isActionResultSuccess) {
        final Intent i = new Intent("com.allavo.action.EVENT");
        i.putExtra("com.allavo.ACTION_TYPE", title);
        i.putExtra("com.allavo.data.DETAILS", entry);
        i.putExtra("is_action_result_success", isActionResultSuccess);
        // Uses the static application context, so that field must be set before this is called.
        LocalBroadcastManager.getInstance(AMDApplication.mApplicationContext).sendBroadcast(i);
    }
}

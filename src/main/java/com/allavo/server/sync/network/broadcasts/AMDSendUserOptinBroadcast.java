/*
 * Sends a local broadcast with an opt-in result: content text, the event source and a success
 * flag, using the context given to the constructor.
 */
package com.allavo.server.sync.network.broadcasts;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.allavo.enums.EnterEventSourceEnum;

public class AMDSendUserOptinBroadcast {

    Context context;

    public AMDSendUserOptinBroadcast(final Context context) {
        this.context = context;
    }

    public void sendOptinBroadcast(final String content, final EnterEventSourceEnum eventSource,
                                final boolean isActionResultSuccess) {

        final Intent i = new Intent("com.allavo.action.OPTIN_RESULT");
        // This key holds an int here, where other senders put a String, so receivers must use
        // getIntExtra because getStringExtra returns null.
        i.putExtra("com.allavo.ACTION_TYPE", 1004);
        i.putExtra("com.allavo.data.DETAILS", content);
        i.putExtra("is_action_result_success",isActionResultSuccess);
        // The enum is stored as a Serializable extra and must be read back with
        // getSerializableExtra.
        i.putExtra("BROADCAST_EVENT_SOURCE", eventSource);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }
}

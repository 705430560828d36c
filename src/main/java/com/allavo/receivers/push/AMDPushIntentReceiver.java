/*
 * Extends the Parse push receiver. onReceive lets Parse route by action to onPushReceive or
 * onPushOpen. onPushReceive reads the "com.parse.Data" JSON, picks a push class from its "type"
 * field, deserializes the JSON with Gson and passes the result to
 * AMDNetworkShortOperationsService. Gson fills fields by name, so the JSON keys must match field
 * names such as type_data, timestamp, alert and event_id.
 */
package com.allavo.receivers.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.allavo.service.AMDNetworkShortOperationsService;
import com.allavo.util.AMDLogger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives Parse push notifications and turns their data into push items.
 */
public class AMDPushIntentReceiver extends ParsePushBroadcastReceiver {
    private final static String TAG = "AMDPushIntentReceiver";
    public static final String TYPE = "type";

    public AMDPushIntentReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass dispatches the intent to onPushReceive or onPushOpen; the action is
        // logged afterwards.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (action != null) {
            AMDLogger.LogDebug(Log.DEBUG, TAG, action);
        }
    }

    @Override
    protected void onPushReceive(Context context, Intent intent) {

        Log.i(TAG, "Received intent: " + intent.toString());
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            String data = bundle.getString("com.parse.Data");
            if (data != null) {
                String type = null;
                try {
                    JSONObject object = new JSONObject(data);
                    // Without a "type" key, or with malformed JSON (which is only printed), type
                    // stays null and no service call is made.
                    if (object.has(TYPE))
                        type = object.getString(TYPE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (type != null) {
                    AMDBasePush push = null;
                    GsonBuilder gsonBuilder = new GsonBuilder();
                    Gson gson = gsonBuilder.create();
                    // Gson builds these objects without running their Parcel constructors. An
                    // unrecognized type value leaves push null, and that null still reaches the
                    // service call.
                    switch (type) {
                        case "like":
                            push = gson.fromJson(data, AMDLikeReaction.class);
                            break;
                        case "comment":
                            push = gson.fromJson(data, AMDCommentReaction.class);

                            break;
                        case "announcement":
                            push = gson.fromJson(data, AMDPushAnnouncement.class);
                            break;
                    }
                    AMDNetworkShortOperationsService.startActionGetItemUpdates(context, push);
                }

            }
        }
    }

    @Override
    protected void onPushOpen(Context context, Intent intent) {

        // The superclass does Parse's default open handling before the intent is logged.
        super.onPushOpen(context, intent);

        Log.i(TAG, "Received intent: " + intent.toString());
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            bundle.getString("com.parse.Data");
        }
    }
}

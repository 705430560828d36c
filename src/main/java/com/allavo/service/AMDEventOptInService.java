/*
 * IntentService that runs an event opt-in off the main thread. startOptIn packs the token and the
 * enter-event source into an ACTION_OPTIN intent. onHandleIntent unpacks them, and
 * handleActionOptIn calls AMDEventOptInInitiator. A broadcast carrying the source and the success
 * flag is then sent whether the opt-in succeeded or failed.
 */
package com.allavo.service;

import android.content.Context;
import android.content.Intent;

import com.allavo.enums.EnterEventSourceEnum;
import com.allavo.handler.AMDNetworkResult;
import com.allavo.server.model.event.AMDEventRestEntity;
import com.allavo.server.sync.network.broadcasts.AMDSendUserOptinBroadcast;

/**
 * This is a service to handle the opt in of an event
 * The parameters are: the opt in token
 * and the source of entering the event
 */
public class AMDEventOptInService extends AMDBaseIntentService {

    private static final String TAG = "AMDLoginService";

    private static final String ACTION_OPTIN = "com.allavo.services.action.OPTIN";
    private static final String ACTION_DESIGN = "com.allavo.services.action.DESIGN";

    private static final String EXTRA_OPT_IN_TOKEN = "com.allavo.services.extra.OPT_IN_TOKEN";
    private static final String EXTRA_SOURCE = "com.allavo.services.extra.SOURCE";
    private static final String EXTRA_DESIGN_ID = "com.allavo.services.extra.DESIGN_ID";


    public static void startOptIn(Context context, String optInToken, EnterEventSourceEnum source) {
        Intent intent = new Intent(context, AMDEventOptInService.class);
        intent.setAction(ACTION_OPTIN);
        intent.putExtra(EXTRA_OPT_IN_TOKEN, optInToken);
        // The enum travels as a Serializable extra, which onHandleIntent casts back to
        // EnterEventSourceEnum.
        intent.putExtra(EXTRA_SOURCE, source);
        context.startService(intent);
    }

    public AMDEventOptInService() {
        // IntentService uses this name for its worker thread.
        super("AMDLoginService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_OPTIN.equals(action)) {
                // A missing token extra gives null, which is passed on unchanged to the initiator.
                String optInToken = intent.getStringExtra(EXTRA_OPT_IN_TOKEN);
                EnterEventSourceEnum source = (EnterEventSourceEnum) intent.getSerializableExtra(EXTRA_SOURCE);
                handleActionOptIn(optInToken, source);
            }
        }
    }


    /**
     * Handle opt in action in the provided background thread with the provided
     * parameters.
     */
    @SuppressWarnings("unchecked")
    private void handleActionOptIn(String optInToken, EnterEventSourceEnum source) {
        AMDNetworkResult<AMDEventRestEntity, String> result = AMDEventOptInInitiator.initiateOptIn(optInToken);

        AMDSendUserOptinBroadcast m_sendUserOptInBroadcast = new AMDSendUserOptinBroadcast(getApplicationContext());
        // On success the broadcast message is the opt-in token itself; on failure it is the error
        // text from the result.
        String message = result.isSuccess() ? optInToken : result.getText();
        m_sendUserOptInBroadcast.sendOptinBroadcast(message, source, result.isSuccess());
    }
}

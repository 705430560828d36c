package com.allavo.oauthmodule.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.allavo.oauthmodule.securepreferences.SecuredPreferencesManager;

/**
 * An {@link IntentService} subclass that loads the secured preferences
 * on a separate handler thread.
 */
public class AMDSecuredPreferencesService extends IntentService {
    /**
     * The only action handled; intents with any other action are ignored.
     */
    private static final String ACTION_LOAD = "com.allavo.oauthmodule.action.LOAD";

    /**
     * Starts this service to perform action LOAD . If
     * the service is already performing a task this action will be queued.
     *
     * @see IntentService
     */
    public static void startActionLoad(Context context) {
        Intent intent = new Intent(context, AMDSecuredPreferencesService.class);
        intent.setAction(ACTION_LOAD);
        context.startService(intent);
    }

    public AMDSecuredPreferencesService() {
        super("SecuredPreferencesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService may pass a null intent when the service is restarted.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                handleActionLoad();
            }
        }
    }

    /**
     * Handle action LOAD in the provided background thread.
     */
    private void handleActionLoad() {
        // Result is discarded; the call only forces the shared preferences to be built off the
        // main thread.
        SecuredPreferencesManager.getInstance().getSecuredPreferences();
    }
}

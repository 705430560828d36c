/*
 * Runs a one-off version check on the IntentService worker thread. startActionVersionCheckIfNeeded
 * sends an ACTION_CHECK intent, and onHandleIntent routes it to handleActionVersionCheck, which
 * asks the server through AMDCheckVersionNetworkHandler. When the installed version sorts below
 * the server's min_version, a check-version broadcast is sent with the result text. Any successful
 * response also stores the demo token and web URL in Manager, while a failed request changes
 * nothing.
 */
package com.allavo.service;

import android.app.IntentService;
import android.content.Intent;

import com.allavo.AMDApplication;
import com.allavo.handler.AMDNetworkResult;
import com.allavo.mngrs.GlobalDataStore;
import com.allavo.mngrs.Manager;
import com.allavo.server.model.AMDCheckVersionRestEntity;
import com.allavo.server.sync.network.AMDCheckVersionNetworkHandler;
import com.allavo.server.sync.network.broadcasts.AMDSendCheckVersionBroadcast;
import com.allavo.util.Version;

/**
 * Check version service
 * checks the app version against the minimal version reported by the server.
 */
public class AMDCheckVersionService extends IntentService {

    private static final String ACTION_CHECK = "com.allavo.service.action.CHECK";

    public static final String MIN_VERSION = "min_version";

    /**
     * Static flag set before the first start and not cleared in this class, so within one process
     * only the first call starts the service.
     */
    static boolean isCheckedRecently = false;

    public static void startActionVersionCheckIfNeeded() {
        if (!isCheckedRecently) {
            isCheckedRecently = true;
            Intent intent = new Intent(AMDApplication.mApplicationContext, AMDCheckVersionService.class);
            intent.setAction(ACTION_CHECK);
            AMDApplication.mApplicationContext.startService(intent);
        }
    }

    public AMDCheckVersionService() {
        super("AMDCheckVersionService");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CHECK.equals(action)) {
                handleActionVersionCheck();
            }
        }
    }

    /**
     * Handle version check action in the provided background thread.
     */
    @SuppressWarnings("unchecked")
    private void handleActionVersionCheck() {
        AMDCheckVersionNetworkHandler handler = new AMDCheckVersionNetworkHandler();

        AMDNetworkResult<AMDCheckVersionRestEntity, String> result = handler.checkVersion();

        if (result.isSuccess()) {
            // The android map value is cast straight to String, so a value of another type throws
            // ClassCastException here.
            String minimalVersionString = (String)result.getResult().getAndroid().get(MIN_VERSION);
            Version minimalVersion = new Version(minimalVersionString);
            Version currentVersion = new Version(GlobalDataStore.getInstance().getLazyLocalAppVersion(getApplicationContext()));

            // The broadcast is sent only when compareTo returns exactly -1, meaning the current
            // version sorts below the minimum.
            if (currentVersion.compareTo(minimalVersion) == -1) {
                AMDSendCheckVersionBroadcast broadcast = new AMDSendCheckVersionBroadcast(getApplicationContext());
                broadcast.sendCheckVersionBroadcast("com.allavo.action.CHECK_VERSION",result.getText(), false);
            }

            // These values are saved on every successful check, whether or not the version was too
            // old.
            String token = result.getResult().getDemoEventOptOInToken();
            Manager.getInstance().putString("demo_token", token);
            String webUrl = result.getResult().getWebBaseUrl();
            Manager.getInstance().putString("web_url", webUrl);
        }
    }
}

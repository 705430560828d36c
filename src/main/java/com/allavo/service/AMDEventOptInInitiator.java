/*
 * Performs the synchronous opt-in flow for an event token and returns its network result. It first
 * makes sure an OAuth token exists, noting beforehand whether a credential was already stored. On
 * a first login it registers the installation's deviceToken through
 * AMDNetworkUserOperationsService. It then reports the enter event, opts in with the token, marks
 * the user opted in and applies the event's design if it is not stored yet. Login and opt-in
 * failures come back as error results, not exceptions.
 */
package com.allavo.service;

import android.util.Log;

import com.allavo.analytics.MixPanelHelper;
import com.allavo.handler.AMDNetworkResult;
import com.allavo.mngrs.AMDEventManager;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.oauthmodule.AMDNetworkOAuthHandler;
import com.allavo.oauthmodule.model.AMDLoginResponse;
import com.allavo.server.model.event.AMDEventRestEntity;
import com.allavo.server.sync.network.AMDEventNetworkHandler;
import com.allavo.util.AMDLogger;
import com.parse.ParseInstallation;

public class AMDEventOptInInitiator {
    private static final String TAG = AMDLogger.makeLogTag(AMDEventOptInInitiator.class);

    public static AMDNetworkResult<AMDEventRestEntity, String> initiateOptIn( String eventToken) {

        AMDNetworkOAuthHandler networkOAuthHandler = new AMDNetworkOAuthHandler();
        boolean isHaveCredential = false;
        // Checked before initializeToken so the flag shows the state from before this login.
        if (networkOAuthHandler.getOAuthImplementation().getOauthManager().loadCredential() != null){
            isHaveCredential = true;
        }
        AMDNetworkResult<AMDLoginResponse, String> loginResult = networkOAuthHandler.initializeToken();
        if (loginResult.isSuccess()) {
            // The device token is registered only when no credential existed before the login.
            if (!isHaveCredential) {
                String email = (String) ParseInstallation.getCurrentInstallation().get("deviceToken");
                if (email == null) {
                    email = (String) ParseInstallation.getCurrentInstallation().get("deviceToken");
                }
                if (email != null)
                    AMDNetworkUserOperationsService.startActionAddToken(email);
            }
            AMDLogger.LogDebug(Log.DEBUG, TAG, "loginResult success");
            AMDLogger.LogDebug(Log.DEBUG, TAG, "Get event");
            AMDLogger.LogDebug(Log.DEBUG, TAG, eventToken != null ? eventToken : "no token");

            //Track Enter Event
            MixPanelHelper.getInstance().reportEnterEvent(true);


            // Handle opt in
            long startTime = System.currentTimeMillis();
            AMDEventNetworkHandler eventNetworkHandler = new AMDEventNetworkHandler();
            AMDNetworkResult<AMDEventRestEntity, String> getEventResult = eventNetworkHandler.optIntoEventUsingToken(eventToken);
            if (getEventResult.isSuccess()) {
                AMDEventManager.setOptedIn(true);
                String designId = getEventResult.getResult().design_id;
                // The design is applied only when ThemeMngr does not already have this design id.
                if (!ThemeMngr.isDesignExist(designId)) {
                    ThemeMngr.getInstance().applyDesign(getEventResult.getResult().design_id, getEventResult.getResult().getEmbedded().getDesign(),true);
                }
                AMDLogger.LogDebug(Log.DEBUG, TAG, "opt in success, took: " +( System.currentTimeMillis()- startTime)+"ms");
                return getEventResult;

            } else {
                // A failed opt-in returns its error wrapped in a new error result.
                return AMDNetworkResult.createError(getEventResult.getError());
            }
        } else {
            // A failed login stops before any analytics or opt-in call and returns the login text
            // as the error.
            return AMDNetworkResult.createError(loginResult.getText());
        }
    }
}

/*
 * Runs user-account network calls on the worker thread of an intent service and reports each
 * outcome by broadcast. Callers use one of the static starters, which packs an action string and a
 * single extra under the ENTITY key. onHandleIntent switches on the action, unpacks that extra
 * with the getter matching its type, and calls the matching handler. Each handler fetches the user
 * network handler from the factory, makes one request, and broadcasts the result text and success
 * flag. A successful profile update also stores the returned user and pushes it into the event log
 * as a new update.
 */
package com.allavo.service;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.allavo.AMDApplication;
import com.allavo.enums.UserTypeEnum;
import com.allavo.handler.AMDNetworkResult;
import com.allavo.model.pending.AMDBaseEventPendingItem;
import com.allavo.model.pending.AMDPendingUserItem;
import com.allavo.server.model.eventlog.AMDUserRestEntity;
import com.allavo.server.sync.AMDBaseEventLogDataHandler;
import com.allavo.server.sync.AMDEntityUpdates;
import com.allavo.server.sync.AMDEventLogFactory;
import com.allavo.server.sync.AMDEventLogManager;
import com.allavo.server.sync.network.AMDNetworkHandlerFactory;
import com.allavo.server.sync.network.AMDUserNetworkHandler;
import com.allavo.server.sync.network.broadcasts.AMDSendUserOperationBroadcast;
import com.allavo.util.AMDLogger;

import java.util.HashMap;

import retrofit.client.Response;

/**
 * handle user network operations
 */
public class AMDNetworkUserOperationsService extends AMDEventContainingIntentService {

    public static final String TAG = AMDLogger.makeLogTag(AMDNetworkUserOperationsService.class);
    // actions
    private static final String ACTION_UPDATE = "action_update";
    private static final String ACTION_RESET = "action_reset";
    private static final String ACTION_ADD_CLOUD_TOKEN = "action_add_cloud_token";
    private static final String ACTION_REMOVE_CLOUD_TOKEN = "action_remove_cloud_token";
    private static final String ACTION_REFRESH_USER_DETAILS = "action_refresh_user_details";
    // key
    private static final String ENTITY = "entity";

    public AMDNetworkUserOperationsService() {
        super("AMDNetworkOperationsService");
    }

    public AMDNetworkUserOperationsService(String name) {
        super(name);
    }

    /**
     * The item must actually be an AMDPendingUserItem, because onHandleIntent reads the ENTITY
     * extra back as that type; the parameter type alone does not enforce this.
     */
    public static void startActionUpdateNickname(AMDBaseEventPendingItem userItem) {
        Intent intent = new Intent(AMDApplication.mApplicationContext, AMDNetworkUserOperationsService.class);
        intent.setAction(ACTION_UPDATE);
        intent.putExtra(ENTITY, userItem);
        AMDApplication.mApplicationContext.startService(intent);
    }

    public static void startActionResetPassword(AMDBaseEventPendingItem entity) {
        Intent intent = new Intent(AMDApplication.mApplicationContext, AMDNetworkUserOperationsService.class);
        intent.setAction(ACTION_RESET);
        intent.putExtra(ENTITY, entity);
        AMDApplication.mApplicationContext.startService(intent);
    }

    /**
     * The enum travels as a Serializable extra, so the handler reads it with getSerializable and a
     * cast, unlike the parcelable items used by the update and reset actions.
     */
    public static void startActionRefreshUserDetails(UserTypeEnum userType) {
        Intent intent = new Intent(AMDApplication.mApplicationContext, AMDNetworkUserOperationsService.class);
        intent.setAction(ACTION_REFRESH_USER_DETAILS);
        intent.putExtra(ENTITY, userType);
        AMDApplication.mApplicationContext.startService(intent);
    }

    /**
     * Add and remove both put a plain String under the ENTITY key; only the action string tells
     * them apart.
     */
    public static void startActionAddToken(String installationId) {
        Intent intent = new Intent(AMDApplication.mApplicationContext, AMDNetworkUserOperationsService.class);
        intent.setAction(ACTION_ADD_CLOUD_TOKEN);
        intent.putExtra(ENTITY, installationId);
        AMDApplication.mApplicationContext.startService(intent);
    }

    public static void startActionRemoveToken(String installationId) {
        Intent intent = new Intent(AMDApplication.mApplicationContext, AMDNetworkUserOperationsService.class);
        intent.setAction(ACTION_REMOVE_CLOUD_TOKEN);
        intent.putExtra(ENTITY, installationId);
        AMDApplication.mApplicationContext.startService(intent);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        // Switching on a String needs a non-null action; every static starter sets one, and an
        // action not listed here falls through the switch with no work and no broadcast.
        final String action = intent.getAction();
        final Bundle bundleExtras = intent.getExtras();
        switch (action) {
            case ACTION_UPDATE:
                final AMDPendingUserItem newUser = bundleExtras.getParcelable(ENTITY);
                // A missing user item is skipped, so no result broadcast is sent for it; the user
                // type is fixed to NICKNAMED_GUEST on this path.
                if (newUser != null) {
                    AMDLogger.LogDebug(Log.DEBUG, TAG, "uploading user start");
                    handleActionUpdateUser(newUser, UserTypeEnum.NICKNAMED_GUEST);
                    AMDLogger.LogDebug(Log.DEBUG, TAG, "uploading user done");
                }

                break;
            case ACTION_RESET:
                final AMDPendingUserItem userItem = bundleExtras.getParcelable(ENTITY);
                // The reset handler uses only the item's email address.
                handleActionResetPassword(userItem);
                break;
            case ACTION_REFRESH_USER_DETAILS:
                final UserTypeEnum userType = (UserTypeEnum) bundleExtras.getSerializable(ENTITY);
                AMDUserDetailsHandler detailsHandler = new AMDUserDetailsHandler();
                // User details are refreshed by a separate handler, given the type and the event
                // id inherited from the superclass.
                detailsHandler.handleActionRefreshUserDetails(userType, getEventId());
                break;
            case ACTION_REMOVE_CLOUD_TOKEN:

                final String installationIdToDelete = bundleExtras.getString(ENTITY);
                handleActionRemoveCloudToken(installationIdToDelete);

                break;

            case ACTION_ADD_CLOUD_TOKEN:

                final String installationIdToAdd = bundleExtras.getString(ENTITY);
                handleActionAddCloudToken(installationIdToAdd);
                break;
        }
    }

    private void handleActionUpdateUser(AMDPendingUserItem item, UserTypeEnum userType) {

        // The factory returns a general handler looked up by the key "user", and the cast relies
        // on that key mapping to AMDUserNetworkHandler; the result is read right away, so
        // updateUser has finished before it returns.
        final AMDUserNetworkHandler userNetworkHandler = (AMDUserNetworkHandler) AMDNetworkHandlerFactory.getNetworkHandlerForType("user");
        AMDNetworkResult<AMDUserRestEntity, String> result = userNetworkHandler.updateUser(item);
        if (result.isSuccess()) {
            AMDUserRestEntity user = result.getResult();
            AMDUserDetailsHandler detailsHandler = new AMDUserDetailsHandler();
            // On success the returned user is first stored under the given type, then wrapped in a
            // one-entry map keyed by its id and applied through the event log handler as a new
            // update, so local state matches the server's copy.
            detailsHandler.setUser(userType, user);
            HashMap<String, AMDUserRestEntity> usersToAdd = new HashMap<>();
            usersToAdd.put(result.getResult().getId(), result.getResult());

            AMDBaseEventLogDataHandler handler = AMDEventLogFactory.getInstance().getHandlerForType(0);
            AMDEntityUpdates.Builder entityUpdatesbuilder = new AMDEntityUpdates.Builder();
            entityUpdatesbuilder.setUsersMap(usersToAdd);
            handler.applyItemsWrapper(AMDEventLogManager.NEW_UPDATES, true, entityUpdatesbuilder.build(), 0);
        }
        // The broadcast goes out on success and failure alike, carrying the result text, the user
        // type and the success flag so receivers can tell the two apart.
        AMDSendUserOperationBroadcast broadcaster = new AMDSendUserOperationBroadcast();
        String action = "com.allavo.user_refresh_result";

        broadcaster.sendUserBroadcast(action, result.getText(), userType, result.isSuccess());
    }


    private void handleActionResetPassword(AMDPendingUserItem userItem) {
        final AMDUserNetworkHandler userNetworkHandler = (AMDUserNetworkHandler) AMDNetworkHandlerFactory.getNetworkHandlerForType("user");
        AMDNetworkResult<String, String> result = userNetworkHandler.resetPassword(userItem.getEmail());
        AMDSendUserOperationBroadcast broadcaster = new AMDSendUserOperationBroadcast();
        String action = "reset_password";
        // No user type applies to a password reset, so null is sent in that slot.
        broadcaster.sendUserBroadcast(action, result.getText(), null, result.isSuccess());

    }

    private void handleActionRemoveCloudToken(String installationIdToDelete) {
        // Token removal and addition use the same user handler; the raw response is not inspected,
        // and only its text and success flag are broadcast, under a separate action for each.
        final AMDUserNetworkHandler cloudNetworkHandler = (AMDUserNetworkHandler) AMDNetworkHandlerFactory.getNetworkHandlerForType("user");
        AMDNetworkResult<Response, String> result = cloudNetworkHandler.removeCloudToken(installationIdToDelete);
        AMDSendUserOperationBroadcast broadcaster = new AMDSendUserOperationBroadcast();
        String action = "com.allavo.action.REMOVED_PARSE_TOKEN";

        broadcaster.sendUserBroadcast(action, result.getText(), null, result.isSuccess());
    }

    private void handleActionAddCloudToken(String installationIdToAdd) {
        final AMDUserNetworkHandler cloudNetworkHandler = (AMDUserNetworkHandler) AMDNetworkHandlerFactory.getNetworkHandlerForType("user");
        AMDNetworkResult<Response, String> result = cloudNetworkHandler.addCloudToken(installationIdToAdd);
        AMDSendUserOperationBroadcast broadcaster = new AMDSendUserOperationBroadcast();
        String action = "com.allavo.action.ADDED_PARSE_TOKEN";

        broadcaster.sendUserBroadcast(action, result.getText(), null, result.isSuccess());

    }
}

/*
 * Runs account operations off the main thread: guest and native registration, native and Facebook
 * login, and logout. The static starters put an action string, a UserTypeEnum under PARAM_TYPE
 * and, where needed, a parcelable pending item under ENTITY into an Intent and start this service.
 * onHandleIntent then sends each action to a private handler. Each handler calls
 * AMDNetworkOAuthHandler synchronously. Failures, guest registration and logout are reported
 * through AMDSendOAuthBroadcast. A successful login broadcasts nothing here; it queues the device
 * push token and hands over to AMDUserDetailsHandler. An optional event id, set with
 * setIntentEventId and read back with getEventId, chooses how event state is reset.
 */
package com.allavo.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.allavo.analytics.MixPanelHelper;
import com.allavo.authenticate.User;
import com.allavo.enums.UserTypeEnum;
import com.allavo.handler.AMDNetworkResult;
import com.allavo.mngrs.AMDEventManager;
import com.allavo.mngrs.GlobalDataStore;
import com.allavo.mngrs.Manager;
import com.allavo.model.pending.AMDBaseEventPendingItem;
import com.allavo.model.pending.AMDPendingFacebookUserItem;
import com.allavo.model.pending.AMDPendingUserItem;
import com.allavo.oauthmodule.AMDNetworkOAuthHandler;
import com.allavo.oauthmodule.model.AMDLoginResponse;
import com.allavo.oauthmodule.model.AMDRegisterResponse;
import com.allavo.server.model.event.AMDEventRestEntity;
import com.allavo.server.sync.AMDLogoutDataHandler;
import com.allavo.server.sync.network.broadcasts.AMDSendOAuthBroadcast;
import com.allavo.util.AMDLogger;
import com.allavo.util.AccountUtils;
import com.parse.ParseInstallation;

public class AMDNetworkOAuthOperationsService extends AMDEventContainingIntentService {

    private static final String REGISTER_GUEST = "register_guest";
    public static final String REGISTER_NATIVE = "register_native";
    public static final String LOGIN_NATIVE = "login_native";
    public static final String LOGIN_FACEBOOK = "login_facebook";
    /**
     * Extra key for the UserTypeEnum that each starter except the logout one attaches.
     */
    public static final String PARAM_TYPE = "param_type";
    /**
     * Extra key for the parcelable pending item that carries credentials or Facebook data.
     */
    public static final String ENTITY = "entity";
    public static final String TAG = AMDLogger.makeLogTag(AMDNetworkOAuthOperationsService.class);
    public static final String LOGOUT = "logout";


    public AMDNetworkOAuthOperationsService() {
        super("AMDNetworkOperationsService");
    }

    public AMDNetworkOAuthOperationsService(String name) {
        super(name);
    }

    /**
     * Starts a native login with the credentials of the given pending item.
     *
     * @param context the application context in which this intent should start
     * @param item the pending user item holding the credentials; must not be null
     */
    public static void startActionLoginUser(Context context, AMDBaseEventPendingItem item) {
        Intent intent = new Intent(context, AMDNetworkOAuthOperationsService.class);
        intent.setAction(LOGIN_NATIVE);
        intent.putExtra(PARAM_TYPE, UserTypeEnum.NATIVE);
        // A null item is rejected here, in the caller's thread, before any service start, so it
        // never reaches onHandleIntent.
        if (item != null) {
            intent.putExtra(ENTITY, item);
        } else {
            throw new IllegalArgumentException("item mus have value");
        }
        context.startService(intent);
    }

    /**
     * Registers a guest user with generated credentials.
     * @param context the application context in which this intent should start
     */
    public static void startActionRegisterGuestUser(Context context) {
        Intent intent = new Intent(context, AMDNetworkOAuthOperationsService.class);
        intent.setAction(REGISTER_GUEST);
        intent.putExtra(PARAM_TYPE,UserTypeEnum.GUEST);
        context.startService(intent);
    }


    /**
     * The item must be an AMDPendingUserItem, because onHandleIntent reads ENTITY back as that
     * subtype.
     */
    public static void startActionRegisterNativeUser(Context context,AMDBaseEventPendingItem item) {
        Intent intent = new Intent(context, AMDNetworkOAuthOperationsService.class);
        intent.setAction(REGISTER_NATIVE);
        intent.putExtra(PARAM_TYPE, UserTypeEnum.NATIVE);
        intent.putExtra(ENTITY,item);
        context.startService(intent);
    }

    /**
     * The item must be an AMDPendingFacebookUserItem, because the LOGIN_FACEBOOK case reads ENTITY
     * back as that subtype.
     */
    public static void startActionLoginFacebook(Context context,AMDBaseEventPendingItem item) {
        Intent intent = new Intent(context, AMDNetworkOAuthOperationsService.class);
        intent.setAction(LOGIN_FACEBOOK);
        intent.putExtra(PARAM_TYPE, UserTypeEnum.FACEBOOK);
        intent.putExtra(ENTITY,item);
        context.startService(intent);
    }


    public static void startActionLogoutUser(Context context, String eventId) {
        Intent intent = new Intent(context, AMDNetworkOAuthOperationsService.class);
        intent.setAction(LOGOUT);
        // Without an event id the intent carries none, and handleActionLogoutUser then takes its
        // branch that clears the event details.
        if (eventId != null) {
            setIntentEventId(eventId, intent);
        }
        context.startService(intent);
    }



    @Override
    public void onHandleIntent(Intent intent) {
        super.onHandleIntent(intent);
        final Bundle extras = intent.getExtras();
        final String action  = intent.getAction();
        switch (action) {
            case REGISTER_GUEST: {
                handleActionRegisterGuestUser();
                break;
            }
            case REGISTER_NATIVE: {
                // The starter accepts any AMDBaseEventPendingItem, but this case reads ENTITY as
                // an AMDPendingUserItem.
                AMDPendingUserItem userItem =  extras.getParcelable(ENTITY);
                 handleActionRegisterNativeUser(userItem);
                break;
            }
            case LOGIN_NATIVE: {
                AMDPendingUserItem userItem = extras.getParcelable(ENTITY);
                // Copies the stored credentials into a User so this path shares
                // handleActionTryToLoginUser with the login that follows native registration.
                User user = new User();
                user.setEmail(userItem.getEmail());
                user.setPassword(userItem.getPassword());
                handleActionTryToLoginUser(user);
                break;
            }
            case LOGIN_FACEBOOK: {
                AMDPendingFacebookUserItem userItem = extras.getParcelable(ENTITY);
                handleActionLoginFacebook(userItem);
                break;
            }
            case LOGOUT:  {
                handleActionLogoutUser();
                break;
            }

        }
    }

    private void handleActionRegisterGuestUser() {
        AMDNetworkOAuthHandler oAuthHandler = new AMDNetworkOAuthHandler();
        User user = new User();
        // The credentials come from generateUNP, not from any intent extra.
        user.generateUNP();
        AMDNetworkResult<AMDRegisterResponse, String> result = oAuthHandler.registerGuest(user);
        String action = "com.allavo.oauth.COMMENCED_REGISTER";
        AMDSendOAuthBroadcast broadcaster = new AMDSendOAuthBroadcast();
        // Guest registration always broadcasts COMMENCED_REGISTER with type GUEST and the result's
        // success flag, whether it succeeds or fails.
        broadcaster.sendOAuthBroadcast(action,result.getText(), UserTypeEnum.GUEST,result.isSuccess());
    }

    private void handleActionRegisterNativeUser(AMDPendingUserItem userItem) {
        AMDNetworkOAuthHandler oAuthHandler = new AMDNetworkOAuthHandler();
        User user = new User();
        user.setFullName(userItem.getUsername());
        user.setEmail(userItem.getEmail());
        user.setPassword(userItem.getPassword());
        String action = "com.allavo.oauth.COMMENCED_REGISTER";
        AMDLogger.LogDebug(Log.DEBUG,TAG,user.toString());
        AMDNetworkResult<AMDRegisterResponse, String> result = oAuthHandler.registerNative(user);
        // On success no register broadcast is sent; the login step reports instead. For example,
        // if registration succeeds but login fails, receivers get COMMENCED_LOGIN with false, not
        // COMMENCED_REGISTER.
        if (result.isSuccess()) {
            handleActionTryToLoginUser(user);
        } else {
            AMDSendOAuthBroadcast broadcaster = new AMDSendOAuthBroadcast();
            broadcaster.sendOAuthBroadcast(action,result.getText(), UserTypeEnum.NATIVE,result.isSuccess());

        }
    }

    private void handleActionTryToLoginUser(User user){
        AMDNetworkOAuthHandler oAuthHandler = new AMDNetworkOAuthHandler();
        AMDNetworkResult authResult = oAuthHandler.loginNative(user.getEmail(), user.getPassword());
        if (authResult.isSuccess()) {
            AMDLogger.LogDebug(Log.DEBUG,TAG,"handleActionTryToLoginUser() success");

            // The opt-in flag is reset only when this intent carries an event id.
            if (getEventId() != null) {
                // reset the opt-in state for the current event
                AMDEventManager.setOptedIn(false);
            }
            // The push token is queued before the user details are refreshed.
            addToken();
            Manager.logPreException("bug_registering_422",TAG,"handleActionTryToLoginUser(User user)","login was successful");
            // Passes NATIVE as the type even when this login follows a native registration.
            new AMDUserDetailsHandler().handleActionRefreshUserDetails(UserTypeEnum.NATIVE, getEventId());

        } else {
            AMDLogger.LogDebug(Log.DEBUG,TAG,"handleActionTryToLoginUser() failure authResult is " + authResult);
            AMDSendOAuthBroadcast broadcaster = new AMDSendOAuthBroadcast();
            String action = "com.allavo.oauth.COMMENCED_LOGIN";
            // The failure broadcast carries a null user type and a hard false success flag.
            broadcaster.sendOAuthBroadcast(action,authResult.getText(),null,false);

        }

    }


    private void handleActionLoginFacebook(AMDPendingFacebookUserItem userItem) {
        AMDNetworkOAuthHandler oAuthHandler = new AMDNetworkOAuthHandler();
        AMDNetworkResult<AMDLoginResponse, String> result = oAuthHandler.loginFacebook(userItem.getUserToken(),userItem.getId());
        if (result.isSuccess()) {
            addToken();
            new AMDUserDetailsHandler().handleActionRefreshUserDetails(UserTypeEnum.FACEBOOK, getEventId());
        } else {
            AMDSendOAuthBroadcast broadcaster = new AMDSendOAuthBroadcast();
            String action = "com.allavo.oauth.FACEBOOK_LOGIN";
            // This runs only on failure, so the flag passed here is always false.
            broadcaster.sendOAuthBroadcast(action,result.getText(),null,result.isSuccess());
        }

    }

    private void addToken() {
        // Reads the Parse installation's "deviceToken" field and hands it to
        // AMDNetworkUserOperationsService for a separate add-token request.
        String token = ((String) ParseInstallation.getCurrentInstallation().get("deviceToken"));
        AMDNetworkUserOperationsService.startActionAddToken(token);
    }

    private void handleActionLogoutUser() {
        AMDNetworkOAuthHandler oAuthHandler = new AMDNetworkOAuthHandler();
        AMDNetworkResult<String, String> logoutResult = oAuthHandler.logout();
        // On success clear the local data, then send the broadcast
        AMDNetworkResult<AMDEventRestEntity,String> result;

        // Local data is cleared only after the server logout succeeds; on failure the database and
        // event state are left as they were.
        if (logoutResult.isSuccess()) {
            AMDLogoutDataHandler logoutHandler = new AMDLogoutDataHandler();
            logoutHandler.clearDatabaseAndEventData();
            // With an event id the event details are kept but updates are blocked; without one the
            // event details are cleared.
            if (getEventId() != null) {
                AMDEventManager.setIsUpdatesAllowed(false);
            } else {
                AMDEventManager.clearEventDetails();
            }
            // If no event token is stored, there is nothing to opt back into, so an empty entity
            // stands in as success. Otherwise the opt-in is run again with that token, and its
            // outcome becomes result.
            if (GlobalDataStore.getInstance().getEventToken() == null) {
                result =  AMDNetworkResult.createSuccess(new AMDEventRestEntity());
            } else {
                result = AMDEventOptInInitiator.initiateOptIn(GlobalDataStore.getInstance().getEventToken());
            }
            // Analytics are refreshed as a GUEST user with the current profile id after logout.
            MixPanelHelper.refreshSuperProperties(getEventId(), UserTypeEnum.GUEST, AccountUtils.getAMDProfileId());
        } else {
            result  = AMDNetworkResult.createError("failed");
        }
        AMDSendOAuthBroadcast broadcaster = new AMDSendOAuthBroadcast();
        String action = "com.allavo.oauth.USER_LOGOUT";
        // The text comes from logoutResult, but the success flag comes from result. For example, a
        // server logout that succeeds followed by a failed opt-in broadcasts USER_LOGOUT with
        // false.
        broadcaster.sendOAuthBroadcast(action,logoutResult.getText(),null,result.isSuccess());
    }
}

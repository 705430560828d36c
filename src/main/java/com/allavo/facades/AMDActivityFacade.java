/*
 * Lets an activity forward its lifecycle calls to shared code: event, interaction and notification
 * handlers, analytics, view server hooks and local broadcasts. onCreate builds the broadcast
 * receiver; each onResume registers it for "com.allavo.action.UPDATE_MAIN" plus actions the
 * activity lists, adds a listener and stores the activity; each onPause undoes all three. Incoming
 * broadcasts fan out to the listener list. The facade's own onReceive, used when the activity is
 * not itself a listener, acts on push clicks, new announcements and version checks against the
 * stored activity.
 */
package com.allavo.facades;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import bolts.Task;

import com.allavo.AMDViewServer;
import com.allavo.analytics.MixPanelHelper;
import com.allavo.annoucement.AMDAnnouncementShower;
import com.allavo.handler.AMDEventDataHandler;
import com.allavo.interaction.AMDInteractionDataHandler;
import com.allavo.interfaces.IIBroadcastFilterHolder;
import com.allavo.interfaces.IIOnInteractionDataReceived;
import com.allavo.interfaces.IIShowAnnouncement;
import com.allavo.interfaces.OnReceiveBroadcast;
import com.allavo.interfaces.OnReceiveBroadcastContainer;
import com.allavo.mngrs.Manager;
import com.allavo.model.announcement.AMDAnnouncementItem;
import com.allavo.notification.AMDInteractionData;
import com.allavo.oauthmodule.securepreferences.SecuredPreferencesManager;
import com.allavo.oauthmodule.service.AMDSecuredPreferencesService;
import com.allavo.ui.AMDForceUpgradeActivity;
import com.allavo.util.AMDLogger;
import com.facebook.appevents.AppEventsLogger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AMDActivityFacade implements OnReceiveBroadcastContainer, OnReceiveBroadcast {
    public static final String EVENT_ID_MATTER = "eventIdMatter";
    private static final String TAG = AMDLogger.makeLogTag(AMDActivityFacade.class);

    /**
     * Stays -1 until preSuperOnCreate stores the value from Manager.restoreInstanceState.
     */
    private int restoreInstanceStateVal = -1;
    /**
     * Written by onSaveInstance under EVENT_ID_MATTER and read back from a saved bundle, so it
     * survives activity recreation.
     */
    private boolean isEventIdMatter;
    private AMDInteractionDataHandler interactionDataHandler;
    private AMDInteractionDataHandler notificationDataHandler;
    private AMDEventDataHandler eventDataHandler;
    /**
     * Set at the end of onResume and cleared in onPause; onReceive and the diagnostic log read it.
     */
    private Activity activity;

    private IIShowAnnouncement showAnnouncementImplementer;

    /**
     * Created on the first add and set back to null when the last listener is removed.
     */
    private ArrayList<OnReceiveBroadcast> updatesReceivers;
    private UpdatesBroadcastReceiver mUpdatesBroadcastReceiver;

    public int getRestoreInstanceStateVal() {
        return restoreInstanceStateVal;
    }

    public AMDActivityFacade(boolean isEventIdMatter) {
        this.isEventIdMatter = isEventIdMatter;
    }

    /**
     * Lazily creates the default shower on first use unless a value is already held.
     */
    public IIShowAnnouncement getShowAnnouncementImplementer() {
        if (showAnnouncementImplementer == null) {
            showAnnouncementImplementer = new AMDAnnouncementShower();
        }
        return showAnnouncementImplementer;
    }

    /**
     * Created on first use; this instance takes the launch intent in onCreate, activity results
     * and the default reaction to interaction data.
     */
    public AMDInteractionDataHandler getInteractionDataHandler() {
        if (interactionDataHandler == null) {
            interactionDataHandler = new AMDInteractionDataHandler();
        }
        return interactionDataHandler;
    }

    public AMDEventDataHandler getEventDataHandler() {
        if (eventDataHandler == null) {
            eventDataHandler = new AMDEventDataHandler();
        }
        return eventDataHandler;
    }

    /**
     * A second, separate AMDInteractionDataHandler used for onNewIntent, so new intents and launch
     * intents are tracked apart.
     */
    public AMDInteractionDataHandler getNotificationDataHandler() {
        if (notificationDataHandler == null) {
            notificationDataHandler = new AMDInteractionDataHandler();
        }
        return notificationDataHandler;
    }

    /**
     * Reads the restore value and then the event-id flag from the same bundle.
     */
    public void preSuperOnCreate(Bundle savedInstanceState) {
        this.restoreInstanceStateVal = Manager.restoreInstanceState(savedInstanceState);
        handleIsEventIdMatter(savedInstanceState);
    }

    /**
     * A null bundle leaves the flag as it was passed to the constructor; a bundle without the key
     * gives false, Bundle.getBoolean's default.
     */
    public void handleIsEventIdMatter(Bundle savedInstanceState) {
        if (null != savedInstanceState) {
            isEventIdMatter = savedInstanceState.getBoolean(EVENT_ID_MATTER);
        }
    }

    /**
     * The receiver created here is the one onResume registers and onPause unregisters, so this
     * must run before onResume.
     */
    public void onCreate(Activity activity, Bundle savedInstanceState, boolean isTakeCareOfEvent) {
        getEventDataHandler().onCreate(activity, savedInstanceState, isTakeCareOfEvent);
        getInteractionDataHandler().onCreate(activity.getIntent());
        mUpdatesBroadcastReceiver = new UpdatesBroadcastReceiver();
        AMDViewServer.onCreate(activity);
    }

    public void onResume(Activity activity) {
        AppEventsLogger.activateApp(activity);
        SecuredPreferencesManager securedPreferencesManager = SecuredPreferencesManager.getInstance();

        // When no secured preferences are loaded yet, a service is started to load them.
        if (null == securedPreferencesManager.getSecuredPreferences()) {
            AMDSecuredPreferencesService.startActionLoad(activity.getApplicationContext());
        }

        getInteractionDataHandler().onResume(activity);
        getNotificationDataHandler().onResume(activity);

        // The filter always has the UPDATE_MAIN action, plus any actions from an activity that
        // implements IIBroadcastFilterHolder.
        IntentFilter iF = new IntentFilter();
        iF.addAction("com.allavo.action.UPDATE_MAIN");

        if (activity instanceof IIBroadcastFilterHolder) {
            List<String> mainBroadcastFilter = ((IIBroadcastFilterHolder) activity).getMainBroadcastFilter();
            for (String item : mainBroadcastFilter) {
                iF.addAction(item);
            }
        }

        LocalBroadcastManager.getInstance(activity.getApplicationContext()).registerReceiver(mUpdatesBroadcastReceiver, iF);

        // An activity that implements OnReceiveBroadcast takes the broadcasts itself; otherwise
        // the facade's onReceive handles them.
        if (activity instanceof OnReceiveBroadcast) {
            addUpdatesReceiver((OnReceiveBroadcast) activity);
        } else {
            addUpdatesReceiver(this);
        }
        AMDViewServer.onResume(activity);
        this.activity = activity;
    }

    /**
     * Mirrors onResume: it removes the same listener that onResume added, so a resume/pause pair
     * leaves the list as it was.
     */
    public void onPause(Activity activity) {
        AppEventsLogger.deactivateApp(activity);

        LocalBroadcastManager.getInstance(activity.getApplicationContext()).unregisterReceiver(mUpdatesBroadcastReceiver);

        if (activity instanceof OnReceiveBroadcast) {
            removeUpdatesReceiver((OnReceiveBroadcast) activity);
        } else {
            removeUpdatesReceiver(this);
        }
        this.activity = null;
    }

    public void onStop(Activity activity) {
    }

    /**
     * Flushes analytics, then saves logs with a bolts background task so the save does not block
     * this call; the task's result is not awaited.
     */
    public void onDestroy(Activity activity) {
        MixPanelHelper.getInstance().flush();
        Task.callInBackground(new Callable<Void>() {
            public Void call() throws Exception {
                AMDLogger.getLogger().saveLogs();
                return null;
            }
        });
        AMDViewServer.onDestroy(activity);
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        getEventDataHandler().onRestoreInstanceState(savedInstanceState);
        handleIsEventIdMatter(savedInstanceState);
    }

    public void onStartService(Intent intent) {
        getEventDataHandler().onStartService(intent);
    }

    public String getEventId() {
        return getEventDataHandler().getEventId();
    }

    public void setEventId(String eventId) {
        getEventDataHandler().setEventId(eventId);
    }

    public void onActivityResult(Intent data) {
        getInteractionDataHandler().onActivityResult(data);
    }

    public void onNewIntent(Intent intent) {
        getNotificationDataHandler().onNewIntent(intent);
    }

    /**
     * Stores the flag that handleIsEventIdMatter reads back from the restored bundle.
     */
    public void onSaveInstance(Bundle outState) {
        getEventDataHandler().onSaveInstance(outState);
        outState.putBoolean(EVENT_ID_MATTER, isEventIdMatter);
    }

    public void onStartActivityForResult(Intent intent) {
        getEventDataHandler().onStartActivityForResult(intent);
    }

    public void onAnnouncementAdded(Activity activity, AMDAnnouncementItem item) {
        getShowAnnouncementImplementer().onAnnouncementAdded(activity, item);
    }

    public void onStartActivityFromFragment(Intent intent) {
        getEventDataHandler().onStartActivityFromFragment(intent);
    }

    /**
     * Acts only when data.isOpen() is true. An activity implementing IIOnInteractionDataReceived
     * handles the data itself; otherwise the interaction handler reacts.
     */
    public void reactToInteractionData(Activity activity, AMDInteractionData data) {
        if (data.isOpen()) {
            if (activity instanceof IIOnInteractionDataReceived) {
                ((IIOnInteractionDataReceived) activity).reactToInteractionData(data);
            } else {
                defaultReactToInteractionData(activity, data);
            }
        }
    }

    public void defaultReactToInteractionData(Activity activity, AMDInteractionData data) {
        getInteractionDataHandler().reactToInteractionData(activity, data);
    }

    /**
     * A plain list add, so adding the same receiver twice gives two entries and two calls for each
     * broadcast.
     */
    @Override
    public void addUpdatesReceiver(OnReceiveBroadcast receiver) {
        if (null == updatesReceivers) {
            updatesReceivers = new ArrayList<OnReceiveBroadcast>();
        }
        updatesReceivers.add(receiver);
    }

    /**
     * ArrayList.remove drops only the first matching entry. When the list empties it is set to
     * null and that is logged. For example, one resume adds the activity (size 1) and the matching
     * pause removes it (size 0), so the list becomes null. Removing while the list is null logs an
     * exception instead.
     */
    @Override
    public void removeUpdatesReceiver(OnReceiveBroadcast receiver) {
        if (updatesReceivers == null) {
            Manager.logException("bug_unregister_receiver", "updates");
        } else {
            updatesReceivers.remove(receiver);
        }
        if (updatesReceivers != null && updatesReceivers.size() == 0) {
            Manager.logPreException("bug_unregister_receiver", TAG, "removeUpdatesReceiver()", "nullifying updates receiver");
            updatesReceivers = null;
        }
    }

    /**
     * Handles only UPDATE_MAIN broadcasts that carry a non-null ACTION_TYPE extra. Other actions
     * registered by the activity's filter pass through here untouched, and unknown action types
     * are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        AMDLogger.LogDebug(Log.DEBUG, TAG, "onReceive");
        if (intent.getAction().equals("com.allavo.action.UPDATE_MAIN")) {
            String actionType = intent.getStringExtra("com.allavo.ACTION_TYPE");
            if (actionType != null) {
                switch (actionType) {
                    case "com.allavo.action.PUSH_ITEM_CLICKED": {
                            AMDInteractionData data = intent.getParcelableExtra("BROADCAST_DATA");
                            reactToInteractionData(activity, data);
                            break;
                        }
                    case "com.allavo.action.ANNOUNCEMENT_ADDED": {
                            // The announcement is passed on only when the extra is present, and it
                            // goes to whatever activity onResume stored.
                            AMDAnnouncementItem announcementItem = intent.getParcelableExtra("BROADCAST_DATA");
                            if (null != announcementItem)
                            {
                                onAnnouncementAdded(activity, announcementItem);
                            }
                            break;
                        }
                    case "com.allavo.action.CHECK_VERSION":
                        // Opens the upgrade screen and finishes the current activity.
                        showUpdateAppScreen(activity);
                        break;
                }
            }
        }
    }

    /**
     * Calls each registered listener in the order it was added. If no list exists, it logs the
     * action, action type, success flag and stored activity instead.
     */
    private class UpdatesBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (updatesReceivers != null) {
                for (OnReceiveBroadcast receiver : updatesReceivers) {
                    receiver.onReceive(context, intent);
                }
            } else {
                Manager.logException("bug_unregister_receiver", "Bad Intent = " + intent.getAction() + "\naction type is " + intent.getStringExtra("com.allavo.ACTION_TYPE") + "\nis success" + intent.getBooleanExtra("is_action_result_success", false) + "\nactivity is " + activity);
            }
        }
    }

    /**
     * Calling finish after startActivity removes the current activity, so pressing back from the
     * upgrade screen does not return to it.
     */
    private void showUpdateAppScreen(Activity activity) {
        Intent intent = new Intent(activity.getApplicationContext(), AMDForceUpgradeActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }
}

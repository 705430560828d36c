/*
 * Background service that polls for newer event updates on a Handler timer while the shared static
 * state is 1 and an event id is set. startServiceWhenNeeded stops any running instance, sets the
 * state to 1 and passes the event id, polling delay, brute flag and hashtag as extras.
 * onStartCommand reads them and schedules queueGetEventUpdates. Each run waits until at least
 * DEFAULT_POLL_DELAY has passed since the last request time recorded in GlobalDataStore, then
 * starts a fetch if the user is opted in and reschedules itself. stopServiceWhenNeeded sets the
 * state to 0 and stops the service unless the state is 2.
 */
package com.allavo.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.allavo.AMDApplication;
import com.allavo.mngrs.AMDEventManager;
import com.allavo.mngrs.GlobalDataStore;

import java.util.concurrent.TimeUnit;

public class AMDLocalRunningService extends AMDEventContainingService {

    /**
     * Shared by all instances: 1 lets the poll loop run, 0 makes the next run stop the service,
     * and 2 blocks stopServiceWhenNeeded.
     */
    private static int SERVICE_STATE;
    private static final int DEFAULT_POLL_DELAY = 50000;

    private Handler taskHandler;
    private long pollingDelay;
    private String tag;

    public long getPollingDelay() {
        // The extra is in seconds: for example 30 gives 30000 ms, while 0 or a missing extra falls
        // back to 50000 ms.
        return pollingDelay!=0?pollingDelay*1000:DEFAULT_POLL_DELAY;/// millis
    }

    public static int getServiceState() {
        return SERVICE_STATE;
    }

    public static void setServiceState(int state) {
        SERVICE_STATE = state;
    }

    public static void startServiceWhenNeeded(Context context, String eventID, long pollingDelay, boolean isBruteGetEventLog)
    {
        startServiceWhenNeeded(context, eventID, pollingDelay, isBruteGetEventLog, null);
    }

    public static void startServiceWhenNeeded(Context context, String eventID, long pollingDelay, boolean isBruteGetEventLog, String tag)
    {
        // Any running instance is stopped before the new start intent is sent.
        if(AMDServiceTools.isServiceAlive(context, AMDLocalRunningService.class.getName()))
            AMDApplication.mApplicationContext.stopService(new Intent(AMDApplication.mApplicationContext, AMDLocalRunningService.class));
        setServiceState(1);

        Intent intent = new Intent(context, AMDLocalRunningService.class);
        intent.putExtra("event_id", eventID);
        intent.putExtra("polling_delay", pollingDelay);
        intent.putExtra("is_brute_get_event_log", isBruteGetEventLog);
        intent.putExtra("hashtag", tag);
        context.startService(intent);
    }

    public static void stopServiceWhenNeeded()
    {
        if(getServiceState() != 2) {
            setServiceState(0);
            AMDApplication.mApplicationContext.stopService(new Intent(AMDApplication.mApplicationContext, AMDLocalRunningService.class));
        }
    }

    public Runnable queueGetEventUpdates = new Runnable() {

        @Override
        public void run() {
            // If the state was reset or no event id is set, the loop ends by stopping the service
            // instead of rescheduling.
            if(getServiceState() == 1 && getEventId() !=null)
            {
                long diff;
                // time since the last request, minus the default poll delay
                if (tag != null)
                    diff = TimeUnit.MILLISECONDS.convert(System.nanoTime() - GlobalDataStore.LAST_HASHTAG_REQUEST_NANO, TimeUnit.NANOSECONDS) - DEFAULT_POLL_DELAY;
                else
                    diff = TimeUnit.MILLISECONDS.convert(System.nanoTime() - GlobalDataStore.LAST_REQUEST_NANO, TimeUnit.NANOSECONDS) - DEFAULT_POLL_DELAY;
                // Example: 70000 ms since the last request gives diff 20000, so a fetch may start;
                // 30000 ms gives -20000, and the next run waits 20000 ms.
                if (diff > 0) {
                    if (AMDEventManager.isOptedIn())
                        AMDNetworkEventOperationsService.startActionGetNewerUpdates(getApplicationContext(), getEventId(), tag, false);
                    // The loop reschedules even when not opted in; the next check waits the
                    // polling delay plus 2000 ms.
                    taskHandler.postDelayed(this, getPollingDelay() + 2000);
                } else {
                    taskHandler.postDelayed(this, -diff);
                }
            } else {
                stopSelf();
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Removing the pending run before scheduling keeps repeated start commands from stacking
        // several poll loops on one handler.
        if (taskHandler != null)
            taskHandler.removeCallbacks(queueGetEventUpdates);
        else
            taskHandler = new Handler();

        // The first poll runs after 6000 ms, or after 100 ms when the brute flag is set.
        long startDelay = 6000;
        if (intent != null) {
            if(intent.getBooleanExtra("is_brute_get_event_log", false))
                startDelay = 100;
            pollingDelay = intent.getLongExtra("polling_delay", 0);
            tag = intent.getStringExtra("hashtag");
        }
        taskHandler.postDelayed(queueGetEventUpdates, startDelay);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Pending runs are removed so the loop does not fire after the service is destroyed.
        if (taskHandler != null)
            taskHandler.removeCallbacks(queueGetEventUpdates);

        super.onDestroy();
    }
}

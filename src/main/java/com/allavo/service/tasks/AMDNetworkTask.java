package com.allavo.service.tasks;

import android.app.IntentService;
import android.content.Intent;

/**
 * The service AMDNetworkServiceListener starts for each queued task; nothing queues tasks, so it
 * has no work of its own.
 */
public class AMDNetworkTask extends IntentService {

    public AMDNetworkTask() {
        super("AMDNetworkTask");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }
}

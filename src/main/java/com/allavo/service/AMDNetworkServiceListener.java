/*
 * Listens on a Tape ObjectQueue of network tasks and starts an Android service each time a task is
 * added, so queued work gets processed. Removals need no action.
 */
package com.allavo.service;

import android.content.Context;
import android.content.Intent;

import com.allavo.service.tasks.AMDNetworkTask;
import com.squareup.tape.ObjectQueue;

public class AMDNetworkServiceListener implements ObjectQueue.Listener<AMDNetworkTask> {

    private final Context context;

    public AMDNetworkServiceListener(Context context) {
        this.context = context;
    }

    @Override
    public void onAdd(ObjectQueue<AMDNetworkTask> queue, AMDNetworkTask entry) {
        // Neither the queue nor the entry goes into the Intent; each add only triggers one service
        // start.
        context.startService(new Intent(context, AMDNetworkTask.class));
    }

    @Override
    public void onRemove(ObjectQueue<AMDNetworkTask> queue) {
        // Nothing to do.
    }
}

package com.allavo.service;

import android.app.IntentService;

/**
 * Base of the app's intent services; name names the worker thread.
 */
public abstract class AMDBaseIntentService extends IntentService {

    public AMDBaseIntentService(String name) {
        super(name);
    }
}

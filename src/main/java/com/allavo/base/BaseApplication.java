package com.allavo.base;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

/**
 * Base application class that keeps the application <code>Context</code>
 * in a static field so it can be reached from other modules.
 */
public class BaseApplication extends MultiDexApplication
{
    //region Class Members
    public static Context mApplicationContext;
    //endregion

    /**
     * Holds the context of the inherited class of <code>Application</code>
     * in order to have an access to it inside other modules.
     */
    @Override
    public void onCreate()
    {
        // The base setup runs first; the static context is filled in afterwards.
        super.onCreate();

        // Stays null until onCreate has run, so static readers must not run any earlier.
        mApplicationContext = getApplicationContext();
    }
}

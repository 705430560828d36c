package com.allavo.ui;

import android.database.Cursor;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

/**
 * Base for screens that read the provider through the support loader manager with themselves as
 * the callbacks.
 */
public abstract class AMDBaseLoaderActivity extends AMDBaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
}

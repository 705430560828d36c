/*
 * Keeps one shared SQLiteDatabase in a lazily created singleton. initDatabase opens a writable
 * database through AMDDatabase with the application context only when none is stored yet; later
 * callers read it back through getDatabase.
 */
package com.allavo.database;

import android.database.sqlite.SQLiteDatabase;

import com.allavo.AMDApplication;
import com.allavo.provider.AMDDatabase;

public class DBHolder
{

    private static final String TAG = DBHolder.class.getSimpleName();

    private static DBHolder mInstance = null;

    private transient SQLiteDatabase mDatabase;

    private Object lock = new Object();

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance.
     */
    public static synchronized DBHolder getInstance()
    {
        if (mInstance == null)
        {
            mInstance = new DBHolder();
        }

        return mInstance;
    }

    /**
     * Calling it repeatedly reuses the stored database instead of opening a new one; it returns
     * true on every path.
     */
    public static boolean initDatabase()
    {
        if (DBHolder.getInstance().getDatabase("") == null)
        {
            AMDDatabase db = new AMDDatabase(AMDApplication.mApplicationContext);
            DBHolder.getInstance().setDatabase(db.getWritableDatabase());
        }
        return true;
    }

    public SQLiteDatabase getDatabase(String tag)
    {
        synchronized (lock)
        {
            SQLiteDatabase ret = mDatabase;
            return ret;
        }
    }

    public void setDatabase(SQLiteDatabase mDatabase)
    {
        this.mDatabase = mDatabase;
    }
}

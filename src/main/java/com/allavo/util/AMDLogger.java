/*
 * Builds length-limited log tags and routes leveled log calls to Timber. A Timber tree is included
 * that forwards messages by priority to a remote logger, which is created lazily from the
 * application context.
 */
package com.allavo.util;

import android.util.Log;

import com.allavo.AMDApplication;
import com.bradedor.android.AndroidLogger;

import timber.log.Timber;

public class AMDLogger {

    /**
     * LOG_PREFIX is declared below, but a final String set from a literal is a compile-time
     * constant, so this is 4.
     */
    private static final int LOG_PREFIX_LENGTH = AMDLogger.LOG_PREFIX.length();
    public static final String LOG_ENTRIES_TOKEN = "YOUR_LOGENTRIES_TOKEN";


    private static volatile AndroidLogger logger;



    private static final String LOG_PREFIX = "AMD_";
    private static final int MAX_LOG_TAG_LENGTH = 23;

    /**
     * Prefixes the name with AMD_ and keeps the result within 23 characters. For example, a
     * 25-character name exceeds 19, so its first 18 characters are kept, giving a 22-character
     * tag; a 19-character name is kept whole, giving a 23-character tag.
     */
    public static String makeLogTag(String str) {
        if (str.length() > MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH) {
            return LOG_PREFIX + str.substring(0, MAX_LOG_TAG_LENGTH - LOG_PREFIX_LENGTH - 1);
        }

        return LOG_PREFIX + str;
    }

    /**
     * Don't use this when obfuscating class names!
     */
    public static String makeLogTag(Class cls) {
        return makeLogTag(cls.getSimpleName());
    }


    /**
     * Forwards only the message, chosen by priority; the tag and throwable are dropped, and ASSERT
     * and any other priority are not forwarded.
     */
    public static class LogEntriesReportingTree extends Timber.Tree {


        @Override
        protected void log(int priority, String tag, String message, Throwable t) {

            switch (priority){
                case Log.INFO:
                    getLogger().info(message);
                    break;
                case Log.DEBUG:
                    getLogger().debug(message);
                    break;
                case Log.ERROR:
                    getLogger().error(message);
                    break;
                case Log.WARN:
                    getLogger().warn(message);
                    break;
                case Log.VERBOSE:
                    getLogger().verbose(message);
                    break;
            }
        }
    }

    public static void LogDebug(String tag, String msg, Throwable tr) {

    }

    public static void LogDebug(String tag, String msg, Exception e) {



    }

    public static void LogDebug(int logLevel,String tag, String msg) {

        // Timber's tag applies to the next log call only, so it is set each time a Timber call follows.
        if (logLevel >= Log.VERBOSE && logLevel <= Log.ERROR) Timber.tag(tag);
        switch (logLevel) {
            case Log.VERBOSE:
                Timber.v(msg);
                break;
            case Log.DEBUG:
                Timber.d(msg);
                break;
            case Log.INFO:
                Timber.i(msg);
                break;
            case Log.WARN:
                Timber.w(msg);
                break;
            case Log.ERROR:
                Timber.e(msg);
                break;
            // ASSERT goes straight to Log.wtf with the tag; levels outside VERBOSE to ASSERT are
            // ignored.
            case Log.ASSERT:
                Log.wtf(tag, msg);
                break;
        }


    }


    /**
     * Creates the remote logger once, using double-checked locking on the volatile field. The
     * logger is configured before it is published, so no thread sees it before
     * setImmediateUpload(false) has run. AMDApplication.mApplicationContext must already be set.
     */
    public static AndroidLogger getLogger(){
        if (logger == null){
            synchronized (AMDLogger.class){
                if (logger == null) {
                    AndroidLogger created = AndroidLogger.getLogger(AMDApplication.mApplicationContext, LOG_ENTRIES_TOKEN);
                    created.setImmediateUpload(false);
                    logger = created;
                }
            }

        }
        return logger;

    }


}

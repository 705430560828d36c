/*
 * Handles the install referrer broadcast. It logs every intent extra, then parses the referrer
 * string as a URL query and takes the first utm_content value as a token. The token is saved in
 * Manager and sent as a local BROADCAST_REFERRER_FOUND broadcast. The outcome is recorded in
 * TEMP_FOR_BUG, and the same intent is then passed to Mixpanel's InstallReferrerReceiver along
 * with a report of the seconds since install.
 */
package com.allavo.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.allavo.AMDApplication;
import com.allavo.analytics.MixPanelHelper;
import com.allavo.mngrs.Manager;
import com.allavo.util.AMDLogger;
import com.mixpanel.android.mpmetrics.InstallReferrerReceiver;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class AMDInstallReceiver extends BroadcastReceiver {

    /**
     * The prefix gives the URL parser a scheme, host and '?', so the whole referrer becomes the
     * query part. For example, "utm_source=a&utm_content=x" makes getQuery() return that same
     * string.
     */
    private static final String STUB_HTTP_PREFIX = "http://www.s.com/file?";

    public final static String NOTHING_RECEIVED = "NOTHING RECEIVED";
    public final static String REFERRER_IS = "REFERRER IS = ";
    public final static String REFERRER_WITH_NOTHING = "REFERRER WITH NOTHING";
    public final static String EMPTY = "EMPTY";
    /**
     * Starts as EMPTY, and after each onReceive holds one of NOTHING_RECEIVED,
     * REFERRER_WITH_NOTHING or REFERRER_IS plus the token; being public and mutable, other code
     * can read it.
     */
    public static String TEMP_FOR_BUG = EMPTY;

    private static final String TAG = "AMDInstallReceiver";

    /**
     * Returns the first decoded utm_content value, or null when the key is missing or has no
     * value. If parsing throws, it returns null without storing anything.
     */
    private static String handleReferrer(String referrer) {
        String retVal = null;
        AMDLogger.LogDebug(Log.ERROR, TAG, referrer);
        String concatUrl = STUB_HTTP_PREFIX + referrer;
        URL url = null;
        try {
            url = new URL(concatUrl);

            Map<String, List<String>> query_pairs = splitQuery(url);
            if (query_pairs.get("utm_content") != null) {
                retVal = query_pairs.get("utm_content").get(0);
            }
            AMDLogger.LogDebug(Log.DEBUG, TAG, "saving qrid =" + retVal);
            // Runs even when retVal is null, so a referrer without utm_content overwrites any
            // earlier stored value with null.
            Manager.getInstance().putString("referrer", retVal);
        } catch (MalformedURLException | UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return retVal;
    }


    /**
     * Requires url to have a query, because getQuery() is split directly. A LinkedHashMap keeps
     * keys in first-seen order, and repeated keys collect all their values: "a=1&a=2&b" gives
     * {a=[1,2], b=[null]}.
     */
    public static Map<String, List<String>> splitQuery(URL url) throws UnsupportedEncodingException {
        final Map<String, List<String>> query_pairs = new LinkedHashMap<String, List<String>>();
        final String[] pairs = url.getQuery().split("&");
        for (String pair : pairs) {
            final int idx = pair.indexOf("=");
            // When there is no '=', or it is the first character (idx 0), the whole pair is used
            // as the key and is not URL-decoded.
            final String key = idx > 0 ? URLDecoder.decode(pair.substring(0, idx), "UTF-8") : pair;
            if (!query_pairs.containsKey(key)) {
                query_pairs.put(key, new LinkedList<String>());
            }
            // The value is null when there is no '=' or nothing follows it, so "utm_content="
            // yields null.
            final String value = idx > 0 && pair.length() > idx + 1 ? URLDecoder.decode(pair.substring(idx + 1), "UTF-8") : null;
            query_pairs.get(key).add(value);
        }
        return query_pairs;
    }

    /**
     * Writes each extra as "[key=value]" between start and end markers under the
     * "bug_campaign_measurement" tag. It does nothing when the intent has no extras.
     */
    public static void dumpIntent(Intent i) {
        Bundle bundle = i.getExtras();
        if (bundle != null) {
            Set<String> keys = bundle.keySet();
            Iterator<String> it = keys.iterator();
            AMDLogger.LogDebug(Log.ERROR, TAG, "Dumping Intent start");
            Manager.logPreException("bug_campaign_measurement", TAG, "dumpIntent()", "Dumping Intent start");
            while (it.hasNext()) {
                String key = it.next();
                Manager.logPreException("bug_campaign_measurement", TAG, "dumpIntent()", "[" + key + "=" + bundle.get(key) + "]");
            }
            Manager.logPreException("bug_campaign_measurement", TAG, "dumpIntent()", "Dumping Intent end");
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        dumpIntent(intent);
        AMDLogger.LogDebug(Log.ERROR, TAG, "--------");
        if (referrer != null) {
            Manager.logPreException("bug_campaign_measurement", TAG, "onReceive()", "referrer found");
            AMDLogger.LogDebug(Log.ERROR, TAG, referrer);
            String token = handleReferrer(referrer);
            if (token != null) {
                Manager.logPreException("bug_campaign_measurement", TAG, "onReceive()", "sending token" + token);
                Intent referrerFoundIntent = new Intent("BROADCAST_REFERRER_FOUND");
                referrerFoundIntent.putExtra("opt_in_token", token);
                LocalBroadcastManager.getInstance(context).sendBroadcast(referrerFoundIntent);
                TEMP_FOR_BUG = AMDInstallReceiver.REFERRER_IS + token;
            } else {
                TEMP_FOR_BUG = REFERRER_WITH_NOTHING;
            }
        } else {
            Manager.logPreException("bug_campaign_measurement", TAG, "onReceive()", "no referrer");
            TEMP_FOR_BUG = NOTHING_RECEIVED;
        }
        // Runs on every path, even without a referrer, so Mixpanel's own referrer handling always
        // sees the intent.
        new InstallReferrerReceiver().onReceive(context,
                intent);
        // Treats TIME_FROM_FIRST_INSTALL as a System.nanoTime() reading. The conversion truncates,
        // so 2.5e9 ns gives 2 seconds.
        long timeFromFirstInstalled = TimeUnit.SECONDS.convert(System.nanoTime() - AMDApplication.TIME_FROM_FIRST_INSTALL, TimeUnit.NANOSECONDS);
        MixPanelHelper.getInstance().reportInstallReferrer(timeFromFirstInstalled);

    }
}

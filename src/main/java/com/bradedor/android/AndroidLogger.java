package com.bradedor.android;

import android.content.Context;
import android.util.Log;

import com.allavo.oauthmodule.endpoints.AMDBaseEndpoint;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Collects log lines in memory, saves them to a file in the app's files folder, and uploads them
 * as JSON ({token, event_id, user_id, logs}) with a POST to LOGGING_URL + "/logs".
 */
public class AndroidLogger {
    private static final String TAG = "AndroidLogger";
    private static final String LOG_FILE_NAME = "android_logger.log";
    private static final String UPLOAD_PATH = "/logs";

    private static AndroidLogger instance;

    private final String token;
    private final File logFile;
    private final StringBuilder pendingLogs = new StringBuilder();
    private boolean immediateUpload = true;

    protected AndroidLogger(Context ctx, String token) {
        this.token = token;
        logFile = new File(ctx.getFilesDir(), LOG_FILE_NAME);
    }

    /**
     * The first call creates the process's logger; later calls return it whatever they pass.
     */
    public static synchronized AndroidLogger getLogger(Context ctx, String token) {
        if (instance == null) {
            instance = new AndroidLogger(ctx, token);
        }
        return instance;
    }

    public void setImmediateUpload(boolean immediateUpload) {
        this.immediateUpload = immediateUpload;
    }

    /**
     * When true, each line is also uploaded as soon as it is logged.
     */
    public boolean getImmediateUpload() {
        return immediateUpload;
    }

    public void verbose(String message) {
        log("VERBOSE", message);
    }

    public void debug(String message) {
        log("DEBUG", message);
    }

    public void info(String message) {
        log("INFO", message);
    }

    public void warn(String message) {
        log("WARN", message);
    }

    public void error(String message) {
        log("ERROR", message);
    }

    private void log(String level, String message) {
        String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date())
                + " " + level + " " + message + "\n";
        synchronized (this) {
            pendingLogs.append(line);
        }
        if (getImmediateUpload()) {
            upload(line, null, null);
        }
    }

    /**
     * Appends the lines logged since the last save to the log file.
     */
    public synchronized void saveLogs() {
        if (pendingLogs.length() == 0) {
            return;
        }
        try {
            OutputStream out = new FileOutputStream(logFile, true);
            try {
                out.write(pendingLogs.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            pendingLogs.setLength(0);
        } catch (IOException e) {
            Log.w(TAG, "saving logs failed", e);
        }
    }

    /**
     * @return the content of the log file, or "" when there is none
     */
    public synchronized String getSavedLogs() {
        if (!logFile.exists()) {
            return "";
        }
        try {
            InputStream in = new FileInputStream(logFile);
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                return bytes.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "reading logs failed", e);
            return "";
        }
    }

    /**
     * Saves the pending lines, then uploads the whole log file in the background. The file's
     * content is read before this returns, so the file may be deleted right after.
     */
    public void uploadAllLogs(String eventId, String userId) {
        String logs;
        synchronized (this) {
            saveLogs();
            logs = getSavedLogs();
        }
        upload(logs, eventId, userId);
    }

    public synchronized void deleteLogFile() {
        logFile.delete();
    }

    private void upload(final String logs, final String eventId, final String userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("token", token);
                    body.put("event_id", eventId);
                    body.put("user_id", userId);
                    body.put("logs", logs);
                    HttpURLConnection connection = (HttpURLConnection) new URL(AMDBaseEndpoint.LOGGING_URL + UPLOAD_PATH).openConnection();
                    try {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.toString().getBytes("UTF-8"));
                        out.close();
                        connection.getResponseCode();
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException | JSONException e) {
                    Log.w(TAG, "uploading logs failed", e);
                }
            }
        }, "AndroidLoggerUpload").start();
    }
}

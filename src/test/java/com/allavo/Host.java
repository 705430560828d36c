package com.allavo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.allavo.backend.BackendStandIn;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays the host's part that Robolectric leaves undone: runs the services the app starts, idles the
 * main looper, starts the activities the app starts and delivers their results, and grants runtime
 * permissions as a user would.
 */
public final class Host {
    private static final Map<Class<?>, ServiceController<?>> running = new HashMap<>();

    private static final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private static BackendStandIn backend;
    private static final Map<String, String> hostTokens = new HashMap<>();
    private static Boolean online;

    private Host() {
    }

    /** The backend stand-in, started once, with the app's server addresses pointed at it. */
    public static BackendStandIn backend() throws IOException {
        if (backend == null) {
            backend = BackendStandIn.start();
            for (String address : new String[]{"API_URL", "LOGGING_URL", "PHOTOS_SERVER_API_ADDRESS"}) {
                System.setProperty(address, backend.url());
            }
        }
        // Mixpanel reads its servers from the manifest's meta-data; here they are the stand-in.
        Bundle meta = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).applicationInfo.metaData;
        meta.putString("com.mixpanel.android.MPConfig.EventsEndpoint", backend.url() + "/track?ip=1");
        meta.putString("com.mixpanel.android.MPConfig.PeopleEndpoint", backend.url() + "/engage");
        meta.putString("com.mixpanel.android.MPConfig.DecideEndpoint", backend.url() + "/decide");
        meta.putBoolean("com.mixpanel.android.MPConfig.DisableFallback", true);
        return backend;
    }

    /** A host signs up on the backend and creates an event there, as the create-event screen would. */
    public static JsonObject hostEvent(String title, String startAt) throws Exception {
        JsonObject event = new JsonObject();
        event.addProperty("title", title);
        event.addProperty("design", "red");
        event.addProperty("start_at", startAt);
        event.add("sticker_packs", new com.google.gson.JsonParser().parse("[\"552fe45199b08813248b45a5\"]"));
        return hostEvent(event);
    }

    /** A host signs up on the backend and creates this event there. */
    public static JsonObject hostEvent(JsonObject event) throws Exception {
        BackendStandIn backend = backend();
        JsonObject host = new JsonObject();
        host.addProperty("email", event.get("start_at").getAsString().replaceAll("\\D", "") + "@host.example");
        host.addProperty("password", "secret1");
        host.addProperty("full_name", "Host");
        String token = backend.signUpHost(host);
        hostTokens.put(event.get("title").getAsString(), token);
        return backend.call("/events", token, event);
    }

    /** The access token of the host who created the event of this title, to post there as that host. */
    public static String hostToken(JsonObject event) {
        return hostTokens.get(event.get("title").getAsString());
    }

    /** Whether the service of this class runs (started and not stopped). */
    public static boolean running(Class<?> service) {
        return running.containsKey(service);
    }

    /** Lets time pass on the main looper (delayed work comes due), then settles. */
    public static void passTime(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants every permission the manifest asks for, as a user answering the prompts would. */
    public static void grantPermissions() throws PackageManager.NameNotFoundException {
        PackageInfo info = app().getPackageManager().getPackageInfo(app().getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app()).grantPermissions(info.requestedPermissions);
    }

    /** The user grants what the activity's last runtime permission request asked for; the answer goes back to it. */
    public static void grantRequestedPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        settle();
    }

    /**
     * Ends the app's process between two tests of one class: the next test starts in a new sandbox,
     * so the app's statics are those of a new process, as on a device.
     */
    public static void endProcess() {
        Object injector = ReflectionHelpers.getStaticField(org.robolectric.RobolectricTestRunner.class, "DEFAULT_INJECTOR");
        Object sandboxes = ((org.robolectric.util.inject.Injector) injector).getInstance(org.robolectric.internal.SandboxManager.class);
        ((Map<?, ?>) ReflectionHelpers.getField(sandboxes, "sandboxesByKey")).clear();
    }

    /**
     * The device's Wi-Fi (and a mobile network that is not connected), on or off: off, nothing
     * reaches the stand-in. A change is broadcast as Android does.
     */
    public static void online(boolean connected) {
        if (backend != null) backend.setReachable(connected);
        boolean change = online != null && online != connected;
        online = connected;
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, "WIFI", connected);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false));
        shadowOf(cm).setActiveNetworkInfo(connected ? wifi : null);
        if (change) app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
    }

    private static NetworkInfo network(int type, String name, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", name);
        return info;
    }

    /** Starts an activity as Android would for this intent (the launcher, a link, ...), then settles. */
    public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        online(true);
        ActivityController<T> c = Robolectric.buildActivity(cls, intent);
        show(c);
        return c.get();
    }

    /** The new activity comes on top: the one below pauses, and stops once the new one shows. */
    private static void show(ActivityController<? extends Activity> c) {
        ActivityController<?> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.pause();
        stack.add(c);
        c.setup();
        if (below != null) below.stop();
        settle();
    }

    /** Builds the top activity again, as Android does on a configuration change such as rotation. */
    public static Activity recreate() {
        ActivityController<?> top = stack.get(stack.size() - 1);
        top.recreate();
        settle();
        return top.get();
    }

    /**
     * Destroys the finished activities; when the top one finished, its result goes to the activity
     * below (if that one started it for a result), which then comes back.
     */
    private static void closeFinished() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<?> c = stack.get(i);
            if (!c.get().isFinishing()) continue;
            boolean top = i == stack.size() - 1;
            stack.remove(i);
            if (top) c.pause();
            c.stop().destroy();
            if (top && i > 0) {
                ActivityController<?> below = stack.get(i - 1);
                try {
                    shadowOf(below.get()).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                } catch (RuntimeException notStartedForResult) {
                    // started with a plain startActivity
                }
                below.restart().resume();
            }
        }
    }

    /**
     * Runs the started services and the main looper, letting time pass in steps of 100 ms, until
     * no service was started for 1.5 s (the app's own background threads get real time to post
     * back), at most 30 s of real time.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void settle() {
        long end = System.currentTimeMillis() + 30000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (int quiet = 0; quiet < 15 && System.currentTimeMillis() < end; quiet++) {
            looper.idle();
            closeFinished();
            Intent stopped;
            while ((stopped = shadowOf(app()).getNextStoppedService()) != null) {
                ServiceController<?> c = running.remove(classOf(stopped));
                if (c != null) c.destroy();
            }
            Intent intent = shadowOf(app()).getNextStartedService();
            if (intent != null) {
                quiet = -1;
                Class cls = classOf(intent);
                if (IntentService.class.isAssignableFrom(cls)) {
                    Robolectric.buildIntentService(cls, intent).create().handleIntent().destroy();
                } else {
                    ServiceController c = running.get(cls);
                    if (c == null) {
                        c = Robolectric.buildService(cls, intent).create();
                        running.put(cls, c);
                    }
                    c.withIntent(intent).startCommand(0, 1);
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            looper.idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Starts the next activity the app asked for (null if none), after the app settled. An intent
     * without a class goes to the app's activity whose filter takes it; one that only another app
     * takes stays for the test, which plays that app. A single-top activity on top gets the intent.
     */
    public static Activity next() {
        settle();
        Intent intent = shadowOf(app()).peekNextStartedActivity();
        if (intent == null) return null;
        if (intent.getComponent() == null) {
            ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
            if (info == null || !info.activityInfo.packageName.equals(app().getPackageName())) return null;
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        shadowOf(app()).getNextStartedActivity();
        ActivityController<?> top = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (top != null && top.get().getClass() == classOf(intent) && launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TOP) {
            top.pause().newIntent(intent).resume(); // Android pauses an activity before its new intent
            settle();
            return top.get();
        }
        ActivityController<? extends Activity> c = Robolectric.buildActivity(classOf(intent).asSubclass(Activity.class), intent);
        show(c);
        return c.get();
    }

    private static int launchMode(Intent intent) {
        try {
            return app().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}

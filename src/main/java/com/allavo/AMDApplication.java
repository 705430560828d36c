package com.allavo;

import android.app.Activity;
import android.os.Bundle;

import com.allavo.interfaces.IIShowAnnouncement;
import com.allavo.interfaces.IThemeApplyList;
import com.allavo.interfaces.OnThemeApply;
import com.allavo.mngrs.Manager;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.notification.AMDNotificationBuilder;
import com.allavo.util.AMDLogger;
import com.parse.Parse;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * The application named in the manifest. onCreate does the start-up work before any screen runs,
 * and the screen that is resumed is tracked for the announcement decision.
 */
public class AMDApplication extends AMDBaseApplication implements IThemeApplyList {
    /**
     * System.nanoTime() taken when this class is loaded, i.e. when the process starts.
     */
    public static final long TIME_FROM_FIRST_INSTALL = System.nanoTime();
    private static final String PARSE_APPLICATION_ID = "YOUR_PARSE_APPLICATION_ID";
    private static final String PARSE_CLIENT_KEY = "YOUR_PARSE_CLIENT_KEY";
    private static final AMDNotificationBuilder NOTIFICATION_BUILDER = new AMDNotificationBuilder();

    /**
     * The resumed screen, or null while none is resumed or after clearLastRunningComponent.
     */
    private static IIShowAnnouncement lastRunningComponent;

    private final List<OnThemeApply> themeAppliers = new ArrayList<OnThemeApply>();

    public static AMDNotificationBuilder getNotificationBuilder() {
        return NOTIFICATION_BUILDER;
    }

    /**
     * True only while a screen is running that wants announcements shown at once.
     */
    public static boolean isImmediateShowAnnouncement() {
        IIShowAnnouncement component = lastRunningComponent;
        return component != null && component.isImmediateShowAnnouncement();
    }

    public static void clearLastRunningComponent() {
        lastRunningComponent = null;
    }

    @Override
    public List<OnThemeApply> getThemeAppliers() {
        return themeAppliers;
    }

    @Override
    public void onCreate() {
        // Sets mApplicationContext first; everything below reads it.
        super.onCreate();
        new UniversalImageLoaderConfigFacade().initialize(this);
        Timber.plant(new AMDLogger.LogEntriesReportingTree());
        Parse.initialize(this, PARSE_APPLICATION_ID, PARSE_CLIENT_KEY);
        ThemeMngr.initializeDesigns();
        Manager.createDirectories();
        registerActivityLifecycleCallbacks(new RunningComponentTracker());
    }

    /**
     * Keeps lastRunningComponent on the resumed screen that implements IIShowAnnouncement.
     */
    private static class RunningComponentTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            if (activity instanceof IIShowAnnouncement) {
                lastRunningComponent = (IIShowAnnouncement) activity;
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (lastRunningComponent == activity) {
                lastRunningComponent = null;
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}

/*
 * Runs the launch screen: it picks the fragment shown in the fragment container (a loader, a
 * first-run screen or a normal screen) and opens an event's feed once one is found. Event lookups
 * go through cursor loaders: id 1 looks up by event id, id 2 by opt-in token, and id 4 loads all
 * events. onLoadFinished either opens the feed or swaps the fragment. Tokens come from the launch
 * intent, onNewIntent, the install-referrer broadcast, QR scans, child activity results or
 * interaction data. When no local row matches a token, the opt-in service is started, and its
 * OPTIN_RESULT broadcast, caught by OptInReceiver, restarts loader 2. Fields such as mTempSource,
 * mTempOptInTokenId, mIsShowSplash and mIsEnableInteraction carry state between these asynchronous
 * steps.
 */
package com.allavo.ui.entrance;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavo.R;
import com.allavo.analytics.MixPanelHelper;
import com.allavo.database.DBHolder;
import com.allavo.enums.EnterEventSourceEnum;
import com.allavo.enums.UserTypeEnum;
import com.allavo.interfaces.IIAMDItemWrapper;
import com.allavo.interfaces.IIBroadcastFilterHolder;
import com.allavo.interfaces.IIOnInteractionDataReceived;
import com.allavo.interfaces.OnFragmentInteractionListener;
import com.allavo.interfaces.OnReceiveBroadcast;
import com.allavo.mngrs.AMDEventManager;
import com.allavo.mngrs.GlobalDataStore;
import com.allavo.mngrs.Manager;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.model.event.AMDEventHelper;
import com.allavo.model.event.AMDEventItem;
import com.allavo.notification.AMDInteractionData;
import com.allavo.provider.AMDContract;
import com.allavo.receivers.AMDInstallReceiver;
import com.allavo.server.sync.AMDHashtagEventLogDataHandler;
import com.allavo.service.AMDCheckVersionService;
import com.allavo.service.AMDEventOptInService;
import com.allavo.service.AMDLocalRunningService;
import com.allavo.service.AMDNetworkEventOperationsService;
import com.allavo.ui.AMDBaseLoaderActivity;
import com.allavo.ui.eventedit.AMDCreateEventActivity;
import com.allavo.ui.live.AMDFeedActivity;
import com.allavo.util.AMDLogger;
import com.allavo.util.AMDWhiteLabelUtils;
import com.allavo.util.AccountUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class AMDEntranceActivity extends AMDBaseLoaderActivity implements
        OnFragmentInteractionListener, View.OnClickListener,
        IIOnInteractionDataReceived, IIBroadcastFilterHolder,
        OnReceiveBroadcast, ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = AMDLogger.makeLogTag(AMDEntranceActivity.class);
    /**
     * Milliseconds that signInOnFirstRun waits for the referrer broadcast before it falls back to
     * the first-run screen.
     */
    private static final int WAITING_TIME_FOR_CAMPAIGN_MEASUREMENTS_FIRE = 8000;
    /**
     * Request codes for startActivityForResult; onActivityResult matches them to decide how to use
     * the returned data.
     */
    private static final int PREVIOUS_EVENTS = 2004;
    private static final int BARCODE_SCANNER = 2003;
    private static final int CREATE_EVENT = 2007;
    private static final int SETTINGS = 2008;
    /**
     * Also handled in onActivityResult, where it reads the opt-in token from this activity's own
     * launch intent rather than from the result data.
     */
    public static final int NEW_VERSION_DIALOG = 1604;
    /**
     * Screen numbers understood by enableInteraction; the one-argument form clamps any value of 1
     * or more to NORMAL_SCREEN.
     */
    public static final int FIRST_SCREEN = 0;
    public static final int NORMAL_SCREEN = 1;
    /**
     * Created in onCreate, so getHandler returns null before that point.
     */
    private Handler handler;
    private long lastRunningTime = 0;
    /**
     * Self-reposting runnable that scales the entrance image at most once per CUBE_DELAY.
     * lastRunningTime starts at 0, so the first run scales at once. If a run comes only 2000 ms
     * after the last scale, it reposts itself for the remaining 4000 ms instead of scaling.
     * onPause removes it and onResume posts it again.
     */
    Runnable mCubeAliveRunnable = new Runnable() {
        @Override
        public synchronized void run() {
            long currentTime = System.currentTimeMillis();
            long delay = currentTime - lastRunningTime;
            if (delay > CUBE_DELAY) {
                AMDWhiteLabelUtils.scaleImage(mEntranceImageView);
                lastRunningTime = currentTime;
                getHandler().postDelayed(this, CUBE_DELAY);
            } else {
                getHandler().postDelayed(this, CUBE_DELAY - delay);
            }
        }
    };
    /**
     * Set only by enableInteractionRunnable. While false, onPause resets mIsSignInInitiated and
     * isFirstRun keeps returning its cached true.
     */
    private boolean isFinishedFirstRunCycle;

    public Handler getHandler() {
        return handler;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Preference key that onClick clears on the first tap of any handled control.
     */
    protected static final String IS_FIRST_TIME = "isFirstTime";
    /**
     * Bundle key under which loader 2 receives its EnterEventSourceEnum.
     */
    public static final String SOURCE = "source";
    public static final int CUBE_DELAY = 6000;
    /**
     * Extra key carrying the source type to AMDFeedActivity.
     */
    public static final String EVENT_SOURCE = "eventSource";
    ImageView mAllavoImg;
    /**
     * Makes trySignIn run at most once per resume. onPause clears it again until the first-run
     * cycle has finished.
     */
    private boolean mIsSignInInitiated = false;
    /**
     * Token of the last loader-2 query; the Try again button reuses it for the opt-in retry.
     */
    private String mTempOptInTokenId;
    /**
     * Non-null means the last lookup came from a QR scan, so a retry repeats the URL lookup. A
     * failed opt-in clears it.
     */
    private String mScannedUrl;
    /**
     * Boxed so that "never set" can be told apart; isEnableInteraction treats null as false.
     */
    private Boolean mIsEnableInteraction;
    /**
     * Token and flag stored by onNewIntent and consumed by the next onResume.
     */
    String mTokenIdBrute;
    /**
     * Taken from the "exit_event" launch extra; when true, onCreate resets event state and
     * trySignIn is skipped.
     */
    boolean mIsClear;
    /**
     * Tracks whether mLoginBroadcastReceiver is registered, so registering and unregistering are
     * never repeated.
     */
    private boolean mIsRegisteredLoginBR;
    private boolean mIsSignBrute;
    /**
     * Chooses whether the event photo is preloaded before the feed opens.
     */
    private boolean mIsShowSplash;
    ImageView mEntranceImageView;
    TextView mVersionTypeTV;
    /**
     * Fragment currently committed to the container; onActivityResult checks its type before
     * swapping screens.
     */
    Fragment mInteractionFragment;
    boolean isFirstRun;
    /**
     * Set when loader 2 finds the event locally; it is OR-ed into the feed's
     * "is_brute_get_event_log" extra.
     */
    private boolean isBruteGetEventLog;
    /**
     * Last screen number passed to enableInteraction(int). The error dialog's dismiss listener
     * restores it; the default 0 is FIRST_SCREEN.
     */
    private int mAvailableInteractionNumber;
    /**
     * True while the first-run timeout is pending. The referrer receiver clears it so the timeout
     * does not replace the loader screen.
     */
    private boolean isEnableInteractionAfterCampaignMeasurements;

    public void setIsClear(boolean isClear) {
        mIsClear = isClear;
    }

    View mSettingsBtn;
    /**
     * Set by reactToInteractionData. It stops onResume from starting sign-in or the all-events
     * loader, which would compete with loader 1.
     */
    private boolean mIsMetaDataExist;
    /**
     * Analytics counters and the load timestamp reported by onClick.
     */
    private int mAnalyticsCubeClicks;
    private int mAnalyticsButtonClicks;
    private long mScreenLoaded;
    private BroadcastReceiver mFirstTimeBroadcastReceiver;
    private BroadcastReceiver mLoginBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Manager.setCrashReportImpl(getEventId());

        setContentView(R.layout.amd_activity_entrance_screen);

        // Must exist before onResume posts mCubeAliveRunnable and before any first-run timeout is
        // scheduled.
        handler = new Handler();

        mSettingsBtn = findViewById(R.id.amd_entrance_page_settings);
        mAllavoImg = (ImageView) findViewById(R.id.amd_entrance_page_allavo_text_image);
        mVersionTypeTV = (TextView) findViewById(R.id.amd_versionType);
        mEntranceImageView = (ImageView) findViewById(R.id.amd_entrance_image);

        // When the launcher starts this activity in a task that already has other activities, it
        // finishes instead of stacking a second entrance screen on top.
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String intentAction = intent.getAction();

            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                    && intentAction != null
                    && intentAction.equals(Intent.ACTION_MAIN)) {
                Log.w(TAG,
                        "Main Activity is not the root.  Finishing Main Activity instead of launching.");
                finish();
                return;
            }
        }

        DBHolder.initDatabase();

        // Registered here and again in onResume; the mIsRegisteredLoginBR flag makes the second
        // call a no-op.
        mLoginBroadcastReceiver = new OptInReceiver();
        registerLoginReceiver();

        Intent intent = getIntent();
        if (intent != null) {
            // An "exit_event" launch clears event globals, restores the default theme, stops the
            // local service and returns early with interaction enabled. The fragment, animation
            // and click-listener setup below is skipped. onResume then runs loader 4, whose result
            // picks the first or normal screen.
            setIsClear(intent.getBooleanExtra("exit_event", false));
            if (isClearData()) {
                GlobalDataStore.getInstance().resetEventGlobalParams();
                ThemeMngr.setDefaultDesign();

                // stop AMDLocalRunningService when service should not work
                stopService(new Intent(this, AMDLocalRunningService.class));

                setEnableInteraction(true);
                return;
            }
        }

        AMDCheckVersionService.startActionVersionCheckIfNeeded();

        AMDLogger.LogDebug(Log.DEBUG, TAG, "sign in");
        mAnalyticsButtonClicks = 0;
        mAnalyticsCubeClicks = 0;
        // Keeps the display on while the entrance screen is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (((findViewById(R.id.amd_fragment_container)) != null)) {
            // After recreation, the fragment manager restores the previous fragment, and adding
            // one again would stack a duplicate. This return also skips the image animation set
            // below.
            if (savedInstanceState != null) {
                mSettingsBtn.setOnClickListener(this);
                return;
            }

            if (!isClearData()) {
                // The loader fragment goes up first, with the launch extras as arguments. A loader
                // result, receiver or timeout later replaces it.
                mInteractionFragment = AMDEntranceScreenLoaderFragment.newInstance();
                mInteractionFragment.setArguments(getIntent().getExtras());
                addToFrame(R.id.amd_fragment_container, mInteractionFragment);
            } else {
                enableInteraction(NORMAL_SCREEN, true);
            }
        }

        AMDWhiteLabelUtils.setAnimationOnImageInEntranceScreen(mEntranceImageView, mAllavoImg);
        mSettingsBtn.setOnClickListener(this);
        // Baseline for the "time since screen load" analytics value in onClick.
        mScreenLoaded = System.currentTimeMillis();
        AMDHashtagEventLogDataHandler.clearHashtagTables(getEventId(), null);
    }

    @Override
    protected int getLayoutIdToFind() {
        return R.id.amd_entrance_main_layout;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader<Cursor> retVal = null;
        CursorLoader cursorLoader = null;
        String eventId = null;
        switch (id) {
        case 1: { // event by id
            if (args != null) {
                eventId = args.getString("id");
            }
            Uri eventQuery = AMDContract.Events.buildEventUri(eventId);
            cursorLoader = new CursorLoader(this, eventQuery, AMDEventHelper.EventsQuery.PROJECTION, null, null,
                    null);
            retVal = cursorLoader;
            break;
        }
        case 2: { // event by opt in token
            if (args != null) {
                // Stores the token and source in fields, so onLoadFinished's opt-in fallback,
                // displayError's retry and the feed intent can read them later.
                setTempOptInTokenId(args.getString("opt_in_token"));
                setTempSource((EnterEventSourceEnum) args.getSerializable(SOURCE));
            }

            Uri eventQuery = AMDContract.Events.buildEventTokenUri(getTempOptInTokenId());
            cursorLoader = new CursorLoader(this, eventQuery, AMDEventHelper.EventsQuery.PROJECTION, null, null,
                    null);
            retVal = cursorLoader;
            break;
        }
        case 4: { // all events
            cursorLoader = new CursorLoader(this, AMDContract.Events.CONTENT_URI,
                    AMDEventHelper.EventsQuery.PROJECTION, null, null, null);
            retVal = cursorLoader;
            break;
        }
        default:
            break;
        }

        return retVal;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        switch (cursorLoader.getId()) {
        case 1: {
            goToFeed(cursor);
            break;
        }
        case 2: {

            // No local row for the token, so the opt-in service is started. On success, its
            // OPTIN_RESULT broadcast makes OptInReceiver restart this loader, which can then find
            // the row.
            if (cursor.getCount() == 0) {
                AMDEventOptInService.startOptIn(getApplicationContext(), getTempOptInTokenId(),
                        getTempSource());
            } else {
                isBruteGetEventLog = true;
                goToFeed(cursor);
            }
            break;
        }
        case 4: {
            setEnableInteraction(true);
            // A non-empty events table selects NORMAL_SCREEN (1), and an empty one FIRST_SCREEN
            // (0).
            enableInteraction(
                    (cursor.getCount() > 0 ? NORMAL_SCREEN
                            : FIRST_SCREEN));
            break;
        }
        default:
            break;
        }

        // Always destroy the loader
        getSupportLoaderManager().destroyLoader(cursorLoader.getId());
        cursor.close();
    }

    @Override
    public void onLoaderReset(Loader loader) {
        super.onLoaderReset(loader);
    }

    public String getTempOptInTokenId() {
        return mTempOptInTokenId;
    }

    public void setTempOptInTokenId(String optInTokenId) {
        mTempOptInTokenId = optInTokenId;
    }

    /**
     * Only the first row is used; an empty cursor does nothing and leaves the current screen up.
     */
    private void goToFeed(Cursor cursor) {
        AMDEventItem item = null;

        if (cursor.moveToNext()) {
            item = AMDEventHelper.getEventItem(cursor);
            goToEventScreenOnImageLoadFinish(item);
        }
    }

    /**
     * Shows the local app version and package versionCode in the version label; a missing package
     * is only logged.
     */
    private void setDebugTextView() {
        mVersionTypeTV.setVisibility(View.VISIBLE);

        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            int versionCode = info.versionCode;
            mVersionTypeTV.setText("Test build version " + GlobalDataStore.getInstance().getLazyLocalAppVersion(getApplicationContext())
                    + "\nVersion Code: " + versionCode);
        } catch (PackageManager.NameNotFoundException nnf) {
            nnf.printStackTrace();
        }
    }

    public boolean isEnableInteraction() {
        return mIsEnableInteraction != null ? mIsEnableInteraction.booleanValue() : false;
    }

    public void setEnableInteraction(boolean enableInteraction) {
        mIsEnableInteraction = enableInteraction;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case NEW_VERSION_DIALOG: {
                // The token is read from the activity's launch intent, since this request returns
                // no token of its own.
                String token = getIntent().getStringExtra("opt_in_token");

                if (token != null) {
                    setIsShowSplash(true);
                    showFourSquaresLoader();
                    goToEventUsingOptInToken(token, EnterEventSourceEnum.LINK);
                }

                break;
            }
            case BARCODE_SCANNER: {
                setIsShowSplash(true);
                setEnableInteraction(false);
                showFourSquaresLoader();

                // Expects data with a "SCAN_RESULT" extra. The URL is kept in mScannedUrl for
                // retries, and the service's reply arrives in onReceive as a GET_EVENT_TOKEN
                // action.
                String contents = data.getStringExtra("SCAN_RESULT");
                String url = Uri.parse(contents).toString();
                mScannedUrl = url;
                AMDNetworkEventOperationsService.startActionGetEventTokenFromUrl(
                        getApplicationContext(), url);
                break;
            }

            case PREVIOUS_EVENTS: {
                setIsShowSplash(true);
                setEnableInteraction(false);
                showFourSquaresLoader();
                // Marks the user as opted in, then looks the returned token up locally through
                // loader 2 with source PAST_EVENTS.
                AMDEventManager.setOptedIn(true);
                String tempOptInTokenId = data.getStringExtra("opt_in_token");
                reloadLoaderGetEventByToken(tempOptInTokenId, EnterEventSourceEnum.PAST_EVENTS);
                break;
            }
            case CREATE_EVENT: {
                setIsShowSplash(true);
                setEnableInteraction(false);
                // goToEventUsingOptInToken shows the loader screen itself before querying by
                // token.
                goToEventUsingOptInToken(data.getStringExtra("opt_in_token"),
                        EnterEventSourceEnum.CREATE_EVENT);
                break;
            }
            default:
                break;
            }
        }

        switch (requestCode) {
        case SETTINGS: {
            if (data != null) {
                // A missing "is_have_events" extra counts as true. The fragment is replaced only
                // when the other screen type is showing. This two-argument call leaves
                // mAvailableInteractionNumber unchanged.
                boolean isHaveEvents = data.getBooleanExtra("is_have_events", true);
                if (isHaveEvents) {
                    if (!(mInteractionFragment instanceof AMDEntranceScreenNormalFragment)) {
                        enableInteraction(NORMAL_SCREEN, false);
                    }
                } else {
                    if (!(mInteractionFragment instanceof AMDEntranceScreenFirstFragment)) {
                        enableInteraction(FIRST_SCREEN, false);
                    }
                }
            }

            break;
        }
        default:
            break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Until the first-run cycle has finished, the next onResume may run trySignIn again.
        if (!isFinishedFirstRunCycle) {
            mIsSignInInitiated = false;
        }
        // Both local receivers are dropped while paused. The login receiver is registered again in
        // onResume; the first-run receiver only by signInOnFirstRun.
        if (mIsRegisteredLoginBR) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
                    mLoginBroadcastReceiver);
            mIsRegisteredLoginBR = false;
        }
        if (mFirstTimeBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
                    mFirstTimeBroadcastReceiver);
            mFirstTimeBroadcastReceiver = null;
        }
        getHandler().removeCallbacks(mCubeAliveRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Drops a pending first-run timeout so it cannot swap fragments while the activity is
        // stopped.
        getHandler().removeCallbacks(enableInteractionRunnable);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // called only on specific launch modes
        if ((intent.getExtras()) != null
                && (intent.getStringExtra("opt_in_token") != null)) {
            mIsSignBrute = true;
            mTokenIdBrute = intent
                    .getStringExtra("opt_in_token");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-registers the receiver that onPause removed.
        registerLoginReceiver();// otherwise the broadcast won't be received

        // A token delivered by onNewIntent takes precedence: the opt-in starts directly with
        // source LINK and the loader screen is shown.
        if (mIsSignBrute) {
            mIsSignBrute = false;
            setEnableInteraction(false);
            AMDLogger.LogDebug(Log.DEBUG, TAG, "starting signIn");
            AMDEventOptInService.startOptIn(getApplicationContext(), mTokenIdBrute,
                    EnterEventSourceEnum.LINK);
            mTokenIdBrute = null;
            showFourSquaresLoader();
        } else if (!mIsSignInInitiated && !mIsMetaDataExist) {
            mIsSignInInitiated = true;
            if (!mIsClear) {
                trySignIn();
            }
        }

        // Interaction may have been enabled moments ago by trySignIn when no current last event
        // exists. This same call then loads all events to choose a screen.
        if (isEnableInteraction() && !mIsMetaDataExist) { // load events
            // only if interaction is enabled
            reloadLoaderGetAllEvents();
        }

        Handler handler = getHandler();
        AMDLogger.LogDebug(Log.DEBUG, TAG, "onResume");
        // Starts the image-scaling chain; onPause removes it, so only one chain is pending at a
        // time.
        handler.postDelayed(mCubeAliveRunnable, CUBE_DELAY);
    }

    /**
     * The demo path uses a fixed token with source DEMO. It goes through loader 2, which falls
     * back to the opt-in service when the event is not stored locally.
     */
    private void goToHardcodedEvent() {
        setIsShowSplash(true);
        goToEventUsingOptInToken("aa4bea9ebb88bac0b3f6964ac4a2731e", EnterEventSourceEnum.DEMO);
    }

    @Override
    public List<String> getMainBroadcastFilter() {
        List<String> retVal = new ArrayList<String>();
        retVal.add("com.allavo.action.EVENT");
        return retVal;
    }

    @Override
    protected boolean isTakeCareOfEvent() {
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        getActivityFacade().onReceive(context, intent);

        if ("com.allavo.action.GET_EVENT_TOKEN".equals(
                intent.getStringExtra("com.allavo.ACTION_TYPE"))) {
            String data = intent.getStringExtra("com.allavo.data.DETAILS");

            if (data != null && data.length() > 0) {
                goToEventUsingOptInToken(data, EnterEventSourceEnum.QR_SCAN);
            } else {
                displayError("Connection Error, please try again", true);
            }
        }
    }

    @Override
    public void reactToInteractionData(AMDInteractionData interactionData) {
        IIAMDItemWrapper wrapper = (IIAMDItemWrapper) interactionData.getParcelable();
        String eventId = wrapper.getEventId();
        reloadLoaderGetEvent(eventId);
        mIsMetaDataExist = true;
    }

    private boolean registerLoginReceiver() {
        // Listens for both OAuth and opt-in results. It returns true only when it actually
        // registered, and false if the receiver was already registered.
        boolean retVal = false;
        if (!mIsRegisteredLoginBR) {
            IntentFilter filter = new IntentFilter(
                    "com.allavo.action.USER_OAUTH_RESULT");
            filter.addAction("com.allavo.action.OPTIN_RESULT");

            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                    mLoginBroadcastReceiver, filter);

            mIsRegisteredLoginBR = true;
            retVal = true;
        }

        return retVal;
    }

    private boolean isFirstRun() {
        // The first call reads the persisted "first_run" flag (default true) and clears it, so
        // later launches read false. Once true, the cached field keeps returning true until
        // isFinishedFirstRunCycle is set. After that it returns false, and later calls read the
        // cleared preference.
        if (isFirstRun) {
            isFirstRun = !isFinishedFirstRunCycle;
        } else {
            Manager mngr = Manager.getInstance();
            isFirstRun = mngr.getBoolean("first_run", true);
            if (isFirstRun) {
                mngr.putBoolean("first_run", false);
            }
        }
        return isFirstRun;
    }

    private void trySignIn() {
        // Later sources override earlier ones: a launch token sets LINK, then an interaction or
        // notification event id sets NOTIFICATION. Any resulting token goes to loader 2.
        setTempSource(EnterEventSourceEnum.SIGN_IN); // init
        String optInToken = null;
        if ((getIntent() != null) && (getIntent().getExtras() != null)) {
            optInToken = getIntent().getExtras().getString("opt_in_token");

            if (optInToken != null) {
                setTempSource(EnterEventSourceEnum.LINK);
                setIsShowSplash(true);
            }

            AMDInteractionData interactionData = getActivityFacade()
                    .getInteractionDataHandler().getInteractionData();

            if (interactionData == null) {
                // Falls back to the notification handler only when the interaction handler has no
                // data.
                interactionData = getActivityFacade().getNotificationDataHandler()
                        .getInteractionData();
            }
            if (interactionData != null) {
                optInToken = ((IIAMDItemWrapper) interactionData.getParcelable()).getEventId();
                if (optInToken != null) {
                    setTempSource(EnterEventSourceEnum.NOTIFICATION);
                }
            }

            if (optInToken != null) {
                reloadLoaderGetEventByToken(optInToken, getTempSource());
            }
        }

        // Called even when a token was found, so the persisted first-run flag is consumed either
        // way.
        boolean isFirstRun = isFirstRun();
        if (optInToken == null) {
            if (isFirstRun) {
                signInOnFirstRun();
            } else {
                final AMDInteractionData data = getActivityFacade().getInteractionDataHandler()
                        .getInteractionData();

                if (data != null) {
                    // Pending interaction data only puts up the loader screen;
                    // reactToInteractionData is expected to bring the event.
                    showFourSquaresLoader();
                } else {
                    String eventId = AMDEventManager.getLastEventId();
                    long eventEndTime = AMDEventManager.getLastEventEndTime();
                    // The last event is reopened only while its end time is still in the future.
                    // An event that ended 1000 ms ago, or no stored id at all, enables the
                    // entrance screen instead.
                    if ((eventId == null) || (eventEndTime <= System.currentTimeMillis())) {
                        setEnableInteraction(true); // show entrance screen and enable
                        // interactions
                    } else {
                        reloadLoaderGetEvent(eventId);
                    }
                }
            }
        }
    }

    private void signInOnFirstRun() {
        AMDLogger.LogDebug(Log.DEBUG, TAG, "no event id and first run");
        // The receiver is registered before the stored "referrer" value is read, so a referrer
        // arriving after that read is still caught.
        mFirstTimeBroadcastReceiver = new FirstTimeBroadcastReceiver();
        Manager.logPreException("bug_campaign_measurement", TAG, "signInOnFirstRun()",
                "registering receiver");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(
                mFirstTimeBroadcastReceiver,
                new IntentFilter("BROADCAST_REFERRER_FOUND"));
        Manager.logPreException("bug_campaign_measurement", TAG, "signInOnFirstRun()",
                "receiver registered");
        String optInToken = Manager.getInstance().getString("referrer", null);

        if (optInToken != null) {
            Manager.logPreException("bug_campaign_measurement", TAG, "signInOnFirstRun()",
                    "referrer has data " + AMDInstallReceiver.TEMP_FOR_BUG);
            // A referrer stored earlier is used at once; the receiver is unregistered and the
            // opt-in starts with source CAMPAIGN_MEASUREMENT.
            setTempSource(EnterEventSourceEnum.CAMPAIGN_MEASUREMENT);
            AMDLogger.LogDebug(Log.DEBUG, TAG, "got event id from campaign = " + optInToken);
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(
                    mFirstTimeBroadcastReceiver);
            AMDEventOptInService.startOptIn(getApplicationContext(), optInToken, getTempSource());
        } else {
            // wait for the referrer broadcast before showing the entrance screen
            getHandler().postDelayed(enableInteractionRunnable,
                    WAITING_TIME_FOR_CAMPAIGN_MEASUREMENTS_FIRE);
            // Set on the main thread right after posting, so it is already true when the runnable
            // runs WAITING_TIME_FOR_CAMPAIGN_MEASUREMENTS_FIRE ms later.
            isEnableInteractionAfterCampaignMeasurements = true;
            Manager.logPreException("bug_campaign_measurement", TAG, "signInOnFirstRun()",
                    "referrer is empty waiting for intent to fire");
        }
    }

    /**
     * First-run timeout: it shows the first screen only if no referrer arrived meanwhile, and in
     * every case marks the first-run cycle finished.
     */
    private Runnable enableInteractionRunnable = new Runnable() {
        @Override
        public void run() {
            if (isEnableInteractionAfterCampaignMeasurements) {
                setEnableInteraction(true);
                enableInteraction(FIRST_SCREEN);
            }
            isFinishedFirstRunCycle = true;
        }
    };

    class FirstTimeBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Bundle bundle = intent.getExtras();
            AMDLogger.LogDebug(Log.DEBUG, getClass().getName(), "onReceive");

            if (bundle != null) {
                AMDLogger.LogDebug(Log.DEBUG, getClass().getName(), "getting optInToken");
                String optInToken = bundle.getString("opt_in_token");

                isEnableInteractionAfterCampaignMeasurements = false;
                startOptInUsingToken(optInToken);
            }
        }
    }

    public void updateVersion() {
        // Replaces this activity with the update screen, without animation, and finishes it.
        Intent intent = new Intent(getApplicationContext(), UpdateVersionActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    public boolean isClearData() {
        return mIsClear;
    }

    private void addToFrame(int container, Fragment fragment) {
        // commitAllowingStateLoss lets transactions started from loader, receiver or dialog
        // callbacks run even after state was saved. Such a change can be lost if the activity is
        // later restored.
        getSupportFragmentManager().beginTransaction().add(container, fragment)
                .commitAllowingStateLoss();
    }

    private void replaceInFrame(int container, Fragment fragment) {
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(container, fragment);
        trans.commitAllowingStateLoss();
    }

    private void enableInteraction(int screenNumberToShow, boolean isAddToFrame) {
        // An unrecognised number leaves mInteractionFragment as it is and commits that same
        // fragment again.
        switch (screenNumberToShow) {
        case FIRST_SCREEN: {
            mInteractionFragment = AMDEntranceScreenFirstFragment.newInstance();
            break;
        }
        case NORMAL_SCREEN: {
            mInteractionFragment = AMDEntranceScreenNormalFragment.newInstance();
            break;
        }
        default:
            break;
        }

        if (isAddToFrame) {
            addToFrame(R.id.amd_fragment_container, mInteractionFragment);
        } else {
            replaceInFrame(R.id.amd_fragment_container, mInteractionFragment);
        }
    }

    protected void enableInteraction(int number) {
        // Values of 1 or more become NORMAL_SCREEN; for example 3 becomes 1. A negative value,
        // such as extractType's -1 default, is stored unchanged and reaches the default branch
        // above.
        if (isFinishing()) {
            return;
        }

        number = number >= 1 ? 1 : number;
        mAvailableInteractionNumber = number;
        enableInteraction(number, false);
    }

    @Override
    public void onFragmentInteraction(int id) {
        onClick(id);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        onClick(id);
    }

    private void onClick(int id) {
        Manager mngr = Manager.getInstance();
        // Clears the first-interaction preference on the first tap.
        boolean isFirstInteraction = mngr.getBoolean(IS_FIRST_TIME, true);
        if (isFirstInteraction) {
            mngr.putBoolean(IS_FIRST_TIME, false);
        }

        ContentValues cvs = new ContentValues();
        // Analytics values are filled only for the entrance image. For every other id the
        // ContentValues sent to MixPanelHelper stay empty. The image tap also counts toward
        // mAnalyticsButtonClicks.
        if (id == R.id.amd_entrance_image) {
            mAnalyticsButtonClicks++;
            cvs.put("button clicks so far", mAnalyticsButtonClicks);
            cvs.put("times cube pressed", mAnalyticsCubeClicks);
            String analyticsTextOnButton = "";
            View view = findViewById(id);
            if (view instanceof TextView) {
                analyticsTextOnButton = ((TextView) view).getText().toString();
            }
            if (analyticsTextOnButton.length() > 1) {
                cvs.put("button text", analyticsTextOnButton);
            }
            long now = System.currentTimeMillis();
            String analyticsElapsed = Manager.getCategory(now - mScreenLoaded);
            cvs.put("time since screen load", analyticsElapsed);
        }

        // Runs the install-receiver report check on every handled tap.
        onCampaignMeasurementFuckedUp();

        switch (id) {
        case R.id.amd_ive_been_invited:
        case R.id.amd_join_event: {
            MixPanelHelper.getInstance().reportJoinEventButtonPressed(cvs);
            startScanQRActivity();
            break;
        }

        case R.id.amd_past_events: {
            MixPanelHelper.getInstance().reportPastEventsButtonPressed(cvs);
            enterPastEventActivity();
            break;
        }

        case R.id.amd_create_event: {
            MixPanelHelper.getInstance().reportCreateButtonPressed(cvs);
            startCreateEventActivity();
            break;
        }

        case R.id.amd_entrance_page_settings: {
            MixPanelHelper.getInstance().reportSettingsButtonPressed(cvs);
            startSettingsActivity();
            break;
        }

        case R.id.amd_entrance_image: {
            // Counted after the analytics values are built, so each report shows the cube count
            // from before this tap.
            mAnalyticsCubeClicks++;
            break;
        }

        case R.id.amd_take_it_for_a_spin: {
            // This case has no break and continues into default, which only breaks.
            MixPanelHelper.getInstance().reportDemoButtonPressed(cvs);
            setIsShowSplash(true);
            goToHardcodedEvent();
        }
        default:
            break;
        }
    }

    private void onCampaignMeasurementFuckedUp() {
        // Logs a report when AMDInstallReceiver.TEMP_FOR_BUG holds anything other than "EMPTY";
        // clicks and Back both call it.
        if (!AMDInstallReceiver.TEMP_FOR_BUG.equals("EMPTY")) {
            Manager.logException("bug_campaign_measurement", "nothing happened");
        }
    }

    private void goToEventUsingOptInToken(String optInToken, EnterEventSourceEnum source) {
        // Puts up the loader screen before querying loader 2 by token.
        showFourSquaresLoader();
        reloadLoaderGetEventByToken(optInToken, source);
    }

    private void showFourSquaresLoader() {
        // Replaces the container with a new loader fragment built from the launch extras.
        mInteractionFragment = AMDEntranceScreenLoaderFragment.newInstance();
        mInteractionFragment.setArguments(getIntent().getExtras());
        replaceInFrame(R.id.amd_fragment_container, mInteractionFragment);
    }

    public EnterEventSourceEnum getTempSource() {
        return mTempSource;
    }

    private void setTempSource(EnterEventSourceEnum source) {
        mTempSource = source;
    }

    /**
     * Written by trySignIn, loader 2 arguments and handleData. Read when opt-ins start and when
     * the feed intent and analytics are built.
     */
    private EnterEventSourceEnum mTempSource = EnterEventSourceEnum.DEFAULT;

    public boolean isShowSplash() {
        return mIsShowSplash;
    }

    private void goToEventScreenOnImageLoadFinish(final AMDEventItem item) {
        // Applies the event's design first. With the splash on and a photo URL present, the photo
        // is preloaded. Otherwise the feed opens directly, with the third argument matching the
        // splash flag.
        ThemeMngr.getInstance().getAndApplyDesign(item.design_id);
        boolean isImagePresented = isShowSplash();
        if (isImagePresented) {
            String url = item.getEventPhoto();
            if (url != null) {
                loadEventImage(item, url);
            } else {
                goToEventScreen(item, null, true);
            }
        } else {
            goToEventScreen(item, null, false);
        }
    }

    private void loadEventImage(final AMDEventItem item, String uri) {
        // A failed load still opens the feed without a URL. A cancelled load does nothing, so the
        // loader screen stays up.
        ImageLoader.getInstance().loadImage(
                uri,
                Manager.getDisplayOptions().build(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        goToEventScreen(item, null, true);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        String imageUrl = imageUri;
                        goToEventScreen(item, imageUrl, true);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
    }

    private void goToEventScreen(final AMDEventItem item, final String broadcastShowSplash,
            final boolean isBruteGetEventLog) {
        // make a little delay before opening next activity
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                GlobalDataStore.getInstance().setEvent(item);
                if ((item.id == null)) {
                    throw new IllegalArgumentException("Item id should have value");
                }
                AMDEventManager.setLastEventId(item.id, false);
                AMDEventManager.setLastEventEndTime(item.end_date_int);
                Intent intent = new Intent(AMDEntranceActivity.this, AMDFeedActivity.class);
                intent.putExtra("event_id", item.id);
                intent.putExtra("broadcast_show_splash", broadcastShowSplash);
                // The log flag is true if either the splash path or the earlier local hit in
                // loader 2 requested it.
                intent.putExtra("is_brute_get_event_log", (isBruteGetEventLog || AMDEntranceActivity.this.isBruteGetEventLog));
                intent.putExtra(EVENT_SOURCE, mTempSource.getType());

                AMDInteractionData data = getActivityFacade().getInteractionDataHandler()
                        .getInteractionData();
                if (data == null) {
                    // Interaction data falls back to the "BROADCAST_DATA" extra of the launch
                    // intent.
                    data = getIntent().getParcelableExtra("BROADCAST_DATA");
                }
                intent.putExtra("BROADCAST_DATA", data);

                ContentValues cvs = new ContentValues();
                cvs.put("source", mTempSource.getType());
                MixPanelHelper.getInstance().reportEventOptInt(cvs);
                startActivity(intent);
                finish();
            }
        };
        handler.postDelayed(r, 200);

    }

    public void setIsShowSplash(boolean is) {
        mIsShowSplash = is;
    }

    /**
     * Decides whether closing the error dialog restores a screen; only the Try again button clears
     * it.
     */
    private boolean mIsAllowDismiss;

    /**
     * The dismiss listener runs for both buttons. After Back, the screen last chosen by
     * enableInteraction(int) is restored, or FIRST_SCREEN if none was chosen yet. Try again clears
     * the flag so the loader screen stays up while the opt-in is retried with the stored token and
     * source RETRY, or the scanned code is looked up again after a failed scan lookup.
     */
    private void displayError(String msg, boolean allowRetry) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.action_title_failure));
        builder.setMessage(msg);
        mIsAllowDismiss = true;

        if (allowRetry) {
            builder.setNegativeButton(getResources().getString(R.string.try_again),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mIsAllowDismiss = false;
                    if (mScannedUrl != null) {
                        AMDNetworkEventOperationsService.startActionGetEventTokenFromUrl(
                                getApplicationContext(), mScannedUrl);
                    } else {
                        AMDEventOptInService.startOptIn(getApplicationContext(),
                                getTempOptInTokenId(), EnterEventSourceEnum.RETRY);
                    }
                }
            });
        }

        builder.setPositiveButton(getResources().getString(R.string.back),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        AlertDialog dialog = builder.create();
        // Dismissal by the back key or an outside touch also runs this listener with the flag
        // still true, so it restores the screen just as Back does.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mIsAllowDismiss) {
                    enableInteraction(mAvailableInteractionNumber);
                }
            }
        });

        dialog.show();
    }

    /**
     * Its token returns through onActivityResult under CREATE_EVENT.
     */
    private void startCreateEventActivity() {
        Intent intent = new Intent(this, AMDCreateEventActivity.class);
        startActivityForResult(intent, CREATE_EVENT);
    }

    public void enterPastEventActivity() {
        // The chosen token returns through onActivityResult under PREVIOUS_EVENTS.
        Intent intent = new Intent(getApplicationContext(), AMDPreviousEventsActivity.class);
        startActivityForResult(intent, PREVIOUS_EVENTS);
    }

    private void startSettingsActivity() {
        // Settings returns "is_have_events", which onActivityResult uses to pick a screen.
        Intent intent = new Intent(this, AMDSettingsActivity.class);
        startActivityForResult(intent, SETTINGS);
    }

    private void reloadLoaderGetAllEvents() {
        // Restarts loader 4 when it exists, and otherwise creates it. onLoadFinished destroys
        // loaders, so usually it is created.
        Bundle b = new Bundle();
        Loader<Cursor> loader = getSupportLoaderManager().getLoader(4);
        if (loader != null) {
            getSupportLoaderManager().restartLoader(4, b, this);
        } else {
            getSupportLoaderManager().initLoader(4, b, this);
        }
    }

    private void reloadLoaderGetEvent(String eventId) {
        // restartLoader discards any existing loader 1, so the new event id always takes effect.
        Bundle b = new Bundle();
        b.putString("id", eventId);
        getSupportLoaderManager().restartLoader(1, b, this);
    }

    private void reloadLoaderGetEventByToken(String optInTokenId, EnterEventSourceEnum source) {
        // onCreateLoader case 2 reads these arguments back into mTempOptInTokenId and mTempSource.
        Bundle b = new Bundle();
        b.putString("opt_in_token", optInTokenId);
        b.putSerializable(SOURCE, source);
        getSupportLoaderManager().restartLoader(2, b, this);
    }

    /**
     * Separates reading int values by key from clearing stored keys. OptInReceiver backs it with
     * intent extras (missing gives -1) and Manager.removeKeys.
     */
    interface OnDataExtraction {
        int extractType(String keyId);

        void releaseData(List<String> extrasToClear);
    }

    void handleData(OnDataExtraction extractor, EnterEventSourceEnum source) {
        // Action 1001 shows the screen given by "BROADCAST_HAS_EVENTS" and then clears the three
        // keys; for example 0 gives FIRST_SCREEN. Action 1002 opens the update screen. Any other
        // value, including -1, only sets the source.
        int intentActionType = extractor.extractType("com.allavo.ACTION_TYPE");
        List<String> list = new ArrayList<String>();
        setTempSource(source);

        list.add("com.allavo.ACTION_TYPE");
        list.add("BROADCAST_DATA");
        list.add("BROADCAST_HAS_EVENTS");

        switch (intentActionType) {
        case 1001: { // events result
            int number = extractor.extractType("BROADCAST_HAS_EVENTS");
            enableInteraction(number);
            extractor.releaseData(list);
            break;
        }
        case 1002: { // version update
            updateVersion();
            break;
        }
        default:
            break;
        }
    }

    private void startOptInUsingToken(String optInToken) {
        AMDLogger.LogDebug(Log.DEBUG, getClass().getName(), "event id =" + optInToken);
        // Clears every pending callback on the handler, including the first-run timeout and the
        // image-scaling chain. The chain starts again on the next onResume.
        // isFinishedFirstRunCycle therefore stays false.
        getHandler().removeCallbacksAndMessages(null);
        AMDLogger.LogDebug(Log.DEBUG, getClass().getName(), "starting login");
        AMDEventOptInService.startOptIn(getApplicationContext(), optInToken,
                EnterEventSourceEnum.CAMPAIGN_MEASUREMENT);
        showFourSquaresLoader();
        setEnableInteraction(false);
        setIsShowSplash(true);
    }

    private void showQRScanner() {
        // The result returns under BARCODE_SCANNER with a "SCAN_RESULT" extra.
        Intent intent = new Intent(getApplicationContext(), AMDScanQRActivity.class);
        intent.putExtra("WidgetBarcodeMode", true);
        startActivityForResult(intent, BARCODE_SCANNER);
    }

    private static final int REQUEST_CAMERA = 101;

    public void startScanQRActivity() {
        // Check if the Camera permission is already available.
        Log.i(TAG, "Show camera button pressed. Checking permission.");
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        } else {
            Log.i(TAG, "CAMERA permission has already been granted. Displaying camera preview.");
            showQRScanner();
        }
    }

    private void requestCameraPermission() {
        Log.i(TAG, "CAMERA permission has NOT been granted. Requesting permission.");
        // When a rationale is due, an indefinite Snackbar appears and the permission is requested
        // only after the user taps its button.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            Log.i(TAG, "Displaying camera permission rationale to provide additional context.");
            Snackbar
                    .make(getPermissionsLayout(), R.string.amd_permission_qr_rationale,
                            Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.amd_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions(AMDEntranceActivity.this,
                                    new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
                        }
                    }).show();

        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // Only a single granted result opens the scanner; other request codes go to the
        // superclass.
        if (requestCode == REQUEST_CAMERA) {
            Log.i(TAG, "Received response for Camera permission request.");
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.i(TAG, "CAMERA permission has now been granted. Showing preview.");
                showQRScanner();
            } else {
                Log.i(TAG, "CAMERA permission was NOT granted.");
                Snackbar.make(getPermissionsLayout(), R.string.permissions_not_granted,
                        Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    class OptInReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction().equals("com.allavo.action.OPTIN_RESULT")) {

                boolean isSuccess = intent.getBooleanExtra("is_action_result_success", false);
                if (isSuccess) {
                    String tempOptInTokenId = intent.getStringExtra("com.allavo.data.DETAILS");
                    reloadLoaderGetEventByToken(tempOptInTokenId, getTempSource());
                } else {
                    String msg = intent.getStringExtra("com.allavo.data.DETAILS");
                    mScannedUrl = null;
                    displayError(msg, true);
                }

            } else {
                final EnterEventSourceEnum source = (EnterEventSourceEnum) intent
                        .getSerializableExtra("BROADCAST_EVENT_SOURCE");
                OnDataExtraction extractor = new OnDataExtraction() {
                    @Override
                    public int extractType(String keyId) {
                        return intent.getIntExtra(keyId, -1);
                    }

                    @Override
                    public void releaseData(List<String> extrasToClear) {
                        Manager mngr = Manager.getInstance();
                        mngr.removeKeys(extrasToClear);
                    }
                };
                if (!isFinishing()) {
                    handleData(extractor, source);
                }
            }
            UserTypeEnum type = AccountUtils.getUserType();
            MixPanelHelper.refreshSuperProperties(getEventId(), type, AccountUtils.getAMDProfileId());
        }
    }

    @Override
    protected void reactToOnBackPressed() {
        onCampaignMeasurementFuckedUp();
        super.reactToOnBackPressed();
    }

    @Override
    protected boolean isEventIdMatter() {
        return false;
    }
}

/*
 * Abstract base fragment that shows an event's live feed as a list backed by cursor loader 3,
 * which queries a content URI the subclass supplies. A throttled content observer, the first
 * resume and any resume after a pause all restart that loader. onLoadFinished then swaps in the
 * new cursor, finds where the previously top row now sits and restores the scroll offset, so rows
 * arriving above do not move what the user was reading. A scroll listener tracks scroll direction.
 * When scrolling down reaches the footer, it asks the subclass for earlier updates and shows a
 * footer spinner until the next load or a failure broadcast. The inner cursor adapter binds photo
 * and status rows and keeps a local map of like states.
 */
package com.allavo.ui.live;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.allavo.AMDApplication;
import com.allavo.R;
import com.allavo.analytics.MixPanelHelper;
import com.allavo.events.BusProvider;
import com.allavo.interfaces.IISinglePhotoLauncher;
import com.allavo.interfaces.OnMetaDataUpdate;
import com.allavo.interfaces.OnMetaDataUpdateContainer;
import com.allavo.interfaces.SidebarFragment;
import com.allavo.mngrs.GlobalDataStore;
import com.allavo.mngrs.Manager;
import com.allavo.mngrs.SocialManager;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.model.event.AMDEventItem;
import com.allavo.model.general.AMDGeneralItem;
import com.allavo.notification.AMDInteractionDataGeneral;
import com.allavo.oauthmodule.endpoints.AMDBaseEndpoint;
import com.allavo.server.sync.AMDEventLogManager;
import com.allavo.service.AMDNetworkEventOperationsService;
import com.allavo.service.enums.AMDEntityTypeEnum;
import com.allavo.ui.AMDBaseActivity;
import com.allavo.ui.dialog.login.action.AMDActions;
import com.allavo.ui.event.AMDInteractionActivity;
import com.allavo.ui.widget.AMDButtonView;
import com.allavo.ui.widget.AMDLiveStreamUpdatesView;
import com.allavo.ui.widget.AMDSquareImageView;
import com.allavo.util.AMDLogger;
import com.allavo.util.AMDTextUtils;
import com.allavo.util.AccountUtils;
import com.allavo.util.DateHelper;
import com.allavo.util.UserImageLoadingUtils;
import com.allavo.util.throttled.Callbacks;
import com.allavo.util.throttled.ThrottledContentObserver;
import com.allavo.util.throttled.ThrottledHandlerObserver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public abstract class AMDBaseFeedFragment extends AMDBaseExtendedFragment
        implements OnRefreshListener, SidebarFragment,
        View.OnClickListener, OnMetaDataUpdate {


    private final static String TAG = AMDLogger
            .makeLogTag(AMDBaseFeedFragment.class);
    public static final int DELAY_MILLIS = 6000;
    private AMDLiveStreamUpdatesView mUpdatesView;
    /**
     * Runnables queued to run once the list next becomes idle; runOnListStoppedMoving runs them in
     * order and then empties the list, and getRunOnListStopMoving creates the list lazily.
     */
    List<Runnable> mRunOnListStopMoving;

    private AMDFeedOnScrollListener mOnFeedScrolled;
    /**
     * True while a request for earlier items is pending, so onScroll does not send another one;
     * hideBottomThrobber resets it.
     */
    private boolean mIsLoadingMoreItems;
    /**
     * Cursor currently shown by the adapter; onLoadFinished closes it when a different cursor
     * replaces it, and updateLiveFeedItems scans it to restore the position.
     */
    private Cursor mCursor;
    /**
     * mWasCreated and mWasPaused together decide in onResume whether the feed must be reloaded: on
     * the first resume after onCreate, or on any resume after onPause.
     */
    private boolean mWasPaused;
    private boolean mWasCreated;
    private DisplayImageOptions feedMovingPhotoOptions;
    /**
     * Set while a scroll to the top is pending; the scroll listener then reports idle and fling
     * states to its throttled observer, which issues the scroll to row 0 again and clears this
     * flag.
     */
    private boolean isSendUserToTop = false;
    /**
     * Delay in milliseconds before the new-updates counter and its view are reset.
     */
    public static final int WAITING_TIME = 250;

    protected View footerView;
    protected View mFooterLoader;
    /**
     * Feed item that was at the first visible position just before a reload; updateLiveFeedItems
     * uses it to find that row in the new cursor and then sets it back to null.
     */
    AMDGeneralItem mTempFirstItem;
    /**
     * Paging toward older items starts only when more than this many rows, footer included, lie
     * above the bottom of the screen, so a near-empty feed does not page at once.
     */
    public static final int MAX_VISIBLE_ITEMS_IN_SCREEN = 2;
    AMDButtonView mCamera;
    /**
     * Set by pull-to-refresh; for the next load it skips the position restore and the new-updates
     * count, and updateCollectionView clears it again.
     */
    protected boolean mEventFeedDataIsFullReload = false;
    /**
     * Item id mapped to the like state set locally; bindView combines it with the server's flag
     * using OR, and onLogin clears it so one user's likes are not shown to the next.
     */
    private HashMap<String, Boolean> mLikes = new HashMap<String, Boolean>();
    public static final String PHOTOS = "photos";
    private ThrottledContentObserver mLiveFeedObserver;
    ViewGroup root;
    View mEmptyUserLayout;
    View mNormalBar;
    /**
     * Whether the user could create content when an activity was started for result;
     * onActivityResult compares it with the current value to detect a login that happened
     * meanwhile.
     */
    boolean mIsUserCanCreateContent;
    View mAnnouncementBar;

    /**
     * Asks the network service for newer updates with a false last argument, while pull-to-refresh
     * passes true.
     */
    Runnable getUpdates = new Runnable() {
        @Override
        public void run() {
            AMDNetworkEventOperationsService.startActionGetNewerUpdates(AMDApplication.mApplicationContext,
                    getEventId(), null, false);
        }
    };

    protected abstract void setPullToRefresh(View view);
    protected abstract void updateNumberOfNewUpdates();
    protected abstract void onUpdatesArrived(int size);
    /**
     * Used for registering the content observer, while getFeedObserverUri below gives the URI the
     * loader queries; the two may differ.
     */
    protected abstract Uri getFeedUri(String eventId, String userId);
    /**
     * onScroll stops paging when this returns null or the string "no_more_items".
     */
    protected abstract String getEarliestLogEntity();
    protected abstract void getEarlierUpdates();
    protected abstract Uri getFeedObserverUri(String eventId,String profileId);
    protected abstract int getLayoutId();
    /**
     * Called from updateCollectionView with the cursor's row count, not with a list position.
     */
    protected abstract void handleNumberOfItems(int newPos);
    protected abstract boolean isHideBottomViews();

    protected AMDLiveStreamUpdatesView getUpdatesView(){
        return mUpdatesView;
    }
    /**
     * Turns an adapter position into a child index by subtracting the first visible position. For
     * example, with first visible 5, position 7 gives child 2. Positions off screen give null.
     */
    public static View getChildAtPosition(final AdapterView view, final int position) {
        final int index = position - view.getFirstVisiblePosition();
        if ((index >= 0) && (index < view.getChildCount())) {
            return view.getChildAt(index);
        } else {
            return null;
        }
    }

    private void setTempFirstItem(AMDGeneralItem o) {
        mTempFirstItem = o;
        AMDLogger.LogDebug(Log.DEBUG, TAG, "tempfirstitem is: " + mTempFirstItem);
    }

    private AMDGeneralItem getTempFirstItem() {
        return mTempFirstItem;
    }

    /**
     * Packs the item and the comment and keyboard flags into the extra read by the interaction
     * screen. It starts that screen with request code 2707 through the override below, so the
     * permission snapshot is taken first.
     */
    public void startInteractionActivity(AMDGeneralItem object, boolean toComment, boolean toOpenKeyboard) {
        AMDInteractionDataGeneral data = new AMDInteractionDataGeneral(object, toComment, toOpenKeyboard, false, false);
        Intent i = new Intent(getActionBarActivity().getApplicationContext() , AMDInteractionActivity.class);
        i.putExtra("BROADCAST_DATA", data);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivityForResult(i, 2707);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Recorded before leaving, so the result can tell whether the user's rights changed while
        // away.
        mIsUserCanCreateContent = AccountUtils.isUserCanCreateContent();
        super.startActivityForResult(intent, requestCode);
    }

    public AMDBaseFeedFragment (){
        super();
        // The fragment instance is kept across activity recreation, so fields such as the like map
        // and the current cursor survive a configuration change.
        setRetainInstance(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWasCreated = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful result is checked; a changed content permission means a login finished
        // in the launched screen, so the activity is told.
        if (resultCode == Activity.RESULT_OK) {
            boolean userCanCreateContent = AccountUtils.isUserCanCreateContent();
            if (mIsUserCanCreateContent != userCanCreateContent)
                ((AMDBaseActivity) getActionBarActivity()).onLoginProcessFinished(true);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CursorAdapter adapter = new LiveFeedCursorAdapter(getActionBarActivity(), null, 0);
        setAdapter(adapter);
        feedMovingPhotoOptions = Manager.getDisplayOptions()
                .displayer(new FadeInBitmapDisplayer(800, true, false, false)).resetViewBeforeLoading(true)
                .build();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
        if (mWasCreated){
            reloadSessionData();
            mWasCreated = false;
        }
        else if (mWasPaused) {
            mWasPaused = false;
            AMDLogger.LogDebug(Log.INFO, TAG, "Reloading data as a result of onResume()");
            mLiveFeedObserver.cancelPendingCallback();
            reloadSessionData();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the list's current position in the outgoing state bundle through the saver
        // helper.
        AMDOnSavedInstanceListPositionSaver saver = new AMDOnSavedInstanceListPositionSaver(outState);
        saver.getAndSavePosition(getListView());
    }

    @Override
    public void onPause() {
        super.onPause();
        mWasPaused = true;
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Captures the first visible item before restarting loader 3, so the new cursor can be
     * scrolled back to it; nothing happens while the fragment has no activity.
     */
    public void reloadSessionData(){
        if(getActivity() != null){// activity can be null
            updateFirstItem();
            getLoaderManager().restartLoader(3, null, this);
        }
    }

    /**
     * Reads the row at the first visible position from the old cursor while it is still open. With
     * an empty, closed or missing cursor no snapshot is taken, and the previous one is kept.
     */
    private void updateFirstItem() {
        int firstItem = getListView().getFirstVisiblePosition();
        if(mCursor != null && !mCursor.isClosed() && mCursor.getCount() > 0) {
            mCursor.moveToPosition(firstItem);
            setTempFirstItem(AMDGeneralItem.getLiveFeedItem(mCursor));
            AMDLogger.LogDebug(Log.DEBUG, TAG, "moved to " + firstItem + getTempFirstItem().toString());
            AMDLogger.LogDebug(Log.DEBUG, TAG, "cursor closed by refresh from loader");
        }
    }

    private void hideBottomThrobber() {
        // Clears the loading flag as well, so the next scroll to the bottom may page again;
        // INVISIBLE keeps the footer's height, so the list does not jump.
        mIsLoadingMoreItems = false;
        mFooterLoader.setVisibility(View.INVISIBLE);
    }

    private void showBottomThrobber() {
        mFooterLoader.setVisibility(View.VISIBLE);
    }
    @Override
    public void onLogin() {
        mLikes.clear();
        getLoaderManager().restartLoader(3, null, this);
    }

    /**
     * Only loader id 3 is built; it sorts by created_at DESC, newest first, which the position
     * restore and getRidOfHeader rely on. Any other id returns null.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        switch (id) {
            case 3:
                String eventId = getEventId();
                String userId = AccountUtils.getAMDProfileId();
                Uri uri = getFeedObserverUri(eventId, userId);
                AMDLogger.LogDebug(Log.DEBUG, TAG, "Creating event feed loader for " + uri);
                loader = new CursorLoader(getActionBarActivity(), uri,
                        AMDGeneralItem.LiveFeedQuery.PROJECTION, null, null, "created_at DESC");

                break;
            default:

        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor c) {
        final int token = loader.getId();
        if (getActivity() == null) {
            AMDLogger.LogDebug(Log.DEBUG, TAG, "Query complete, Not Actionable: " + token);
            return;
        }

        AMDLogger.LogDebug(Log.DEBUG, TAG, "Loader finished: live_feed");

        switch (token) {
            case 3:
                if (mCursor != null) {
                    if (mCursor != c) {
                        mCursor.close();
                        mCursor = c;
                        updateLiveFeedItems();
                    }
                } else {
                    mCursor = c;
                    updateLiveFeedItems();
                }
                onUpdatesArrived(mCursor.getCount());
                break;
            default:
                AMDLogger.LogDebug(Log.DEBUG, TAG, "Query complete, Not Actionable: " + token);
                // Logs a stack trace with the close so the caller that delivered an unexpected
                // loader id can be traced.
                Log.d(TAG, "Cursor closed by:", new RuntimeException("Stack trace"));
                c.close();
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {
        // Detaches the adapter from its cursor so no row reads from data the loader is about to
        // release.
        Log.d(TAG, "onLoaderReset()");
        ((LiveFeedCursorAdapter) getAdapter()).swapCursor(null);
    }


    /**
     * Scroll listener shared by the feed list. It works out scroll direction, starts paging at the
     * bottom, clears the new-updates counter when the user reaches the new rows, and resumes a
     * pending scroll to the top.
     */
    class AMDFeedOnScrollListener implements AbsListView.OnScrollListener {

        private boolean isScrollingUp = false;
        private int mOldFirstVisibleItem = 0;
        private int mOldTop = 0;

        /**
         * Throttled so that repeated idle or fling reports from one gesture issue a single new
         * scroll to row 0.
         */
        ThrottledHandlerObserver observer = new ThrottledHandlerObserver(new Callbacks() {
            @Override
            public void onThrottledObserverFired() {
                isSendUserToTop = false;
                smoothScrollToZero();
            }
        });


        /**
         * New updates are the newest rows and sit at the top, so a first visible row below their
         * count means the user is looking at them. For example, with 3 new updates, first visible
         * row 1 clears the counter while row 5 leaves it.
         */
        private void getRidOfHeader(int firstVisibleItem) {
            AMDEventLogManager mngr = AMDEventLogManager.getInstance();
            int numberOfNewUpdates = mngr.getNumberOfUpdates(AMDEventLogManager.NEW_UPDATES);
            if ((numberOfNewUpdates > 0) && (firstVisibleItem < numberOfNewUpdates)) {
                clearNumberOfNewUpdates();
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            int firstVisibleItem = view.getFirstVisiblePosition();
            switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    // Marks the list as stopped and then runs the work that was deferred while it
                    // moved.
                    setListMoving(false);
                    runOnListStoppedMoving();
                    if (isSendUserToTop) {
                        observer.onChange();
                    }
                    getRidOfHeader(firstVisibleItem);
                    break;
                 // A touch scroll does not retry the scroll to the top; only idle and fling states
                 // do.
                 case SCROLL_STATE_TOUCH_SCROLL:
                    setListMoving(true);
                    getRidOfHeader(firstVisibleItem);
                    break;
                case SCROLL_STATE_FLING:
                    setListMoving(true);
                    getRidOfHeader(firstVisibleItem);
                    if (isSendUserToTop) {
                        observer.onChange();
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            int latestPos;
            int latestTop;
            int currentTop;
            latestPos = firstVisibleItem;
            currentTop = AMDListPositionImpl.getListTopY(view);
            if (latestPos == mOldFirstVisibleItem) {
                if (currentTop > mOldTop) {
                    isScrollingUp = true;
                } else if (currentTop < mOldTop) {
                    isScrollingUp = false;
                }
            } else {
                if (latestPos < mOldFirstVisibleItem) {
                    isScrollingUp = true;
                } else {
                    isScrollingUp = false;
                }
            }
            latestTop = currentTop;
            mOldTop = latestTop;
            mOldFirstVisibleItem = latestPos;
            if (!isScrollingUp) {
                // The last visible index equals the total, footer included, when the footer is on
                // screen. For example, first 8, visible 4 and total 12 reach the bottom.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                //if not loading right now
                if (!mIsLoadingMoreItems && lastInScreen == totalItemCount) { //if got to bottom of list
                    //if it has more than two items in list
                    if (lastInScreen > MAX_VISIBLE_ITEMS_IN_SCREEN) {
                        String earliestEntity = getEarliestLogEntity();
                        if (earliestEntity != null
                                && !(earliestEntity.equals("no_more_items"))) {
                            // The flag is set before the request, so further onScroll calls during
                            // the same fling do not request again.
                            mIsLoadingMoreItems = true;
                            AMDLogger.LogDebug(Log.DEBUG, TAG, "loading bottom items " + earliestEntity);
                            showBottomThrobber();
                            getEarlierUpdates();
                        }
                    }
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        root = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        ListView updatesList = (ListView)root.findViewById(R.id.updatesList);
        updatesList.setOnScrollListener(getOnScrollListener());


        LayoutInflater li = (LayoutInflater) getActionBarActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = li.inflate(R.layout.amd_list_footer, null, false);
        footerView.setClickable(false);
        mFooterLoader = footerView.findViewById(R.id.amd_footer_loader);
        // The footer is not selectable, and it is added before onViewCreated sets the adapter, as
        // older ListView versions require footers to be added before setAdapter.
        updatesList.addFooterView(footerView, null, false);

        setListView(updatesList);
        setPullToRefresh(root);
        mUpdatesView = (AMDLiveStreamUpdatesView)root.findViewById(R.id.amd_feed_updates);
        mUpdatesView.setOnClickListener(this);

        mNormalBar = root.findViewById(R.id.amd_feed_bottom_normal);
        // Subclasses that hide bottom views get both bars GONE here, and updateData then leaves
        // them untouched.
        if (isHideBottomViews())
            mNormalBar.setVisibility(View.GONE);
        mAnnouncementBar = root.findViewById(R.id.amd_feed_bottom_announcer);
        if (isHideBottomViews())
            mAnnouncementBar.setVisibility(View.GONE);


        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        AMDLogger.LogDebug(Log.DEBUG, TAG, "onAttach()");

        ((OnMetaDataUpdateContainer)getActionBarActivity()).addOnMetaDataUpdateListener(this);
        this.registerContentObserver(activity);
    }

    protected void registerContentObserver(Activity activity) {
        // Every throttled change notification reloads the feed unless the fragment has been
        // detached meanwhile.
        mLiveFeedObserver = new ThrottledContentObserver(new Callbacks() {
            @Override
            public void onThrottledObserverFired() {
                if (!isDetached()){
                    reloadSessionData();
                }
            }
        },TAG);
        String eventId = getEventId();
        String userId = AccountUtils.getAMDProfileId();
        Uri feedUri = getFeedUri(eventId, userId);
        // The true argument makes changes to URIs below the feed URI fire the observer too. The
        // event id must already be known at attach time.
        activity.getContentResolver().registerContentObserver(feedUri, true, mLiveFeedObserver);
    }




    @Override
    public void onDetach() {
        // The observer is removed from the activity's resolver, and the field is nulled.
        unregisterContentObserver();
        super.onDetach();
    }

    protected void unregisterContentObserver() {
        getActionBarActivity().getContentResolver().unregisterContentObserver(mLiveFeedObserver);
        mLiveFeedObserver = null;
    }




    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        //extract relevant info from intent
        boolean didSucceed = intent.getBooleanExtra("is_action_result_success", false);
        String allaVoActionItem = intent.getStringExtra("com.allavo.ACTION_TYPE");
        if (action.equals("com.allavo.action.EVENT")) {
            if (allaVoActionItem.equals("com.allavo.action.GET_EARLIER_LOG_ITEMS")) {
                handleEarlierLogItems(intent, didSucceed);
            }
        }
    }

    private void handleEarlierLogItems(Intent intent, boolean didSucceed) {
        // On failure the server's details are shown, the footer spinner and the loading flag are
        // reset, and the subclass gets the unchanged row count. This path needs mCursor to be set.
        if(!didSucceed){
            Toast.makeText(getActionBarActivity(), intent.getStringExtra("com.allavo.data.DETAILS"), Toast.LENGTH_LONG).show();
            hideBottomThrobber();
            onUpdatesArrived(mCursor.getCount());
        }
    }

    @Override
    public String getTitle(){
        return GlobalDataStore.getInstance().getEventTitle();
    }
    @Override
    public void onRefreshStarted(View view) {
        mEventFeedDataIsFullReload = true;
        AMDLogger.LogDebug(Log.DEBUG, TAG, "ptr pulled");
        AMDNetworkEventOperationsService.startActionGetNewerUpdates(getActionBarActivity().getApplicationContext(), getEventId(), null, true);
        clearNumberOfNewUpdates();
    }

    /**
     * Runs after each new cursor is bound. It rewinds the cursor that the position scan left
     * part-way through, reports the row count, hides the footer, restores the position and ends
     * full-reload mode.
     */
    private void updateCollectionView(int newPos) {
        if (mCursor != null){
            mCursor.moveToPosition(-1);
            int itemCount = mCursor.getCount();
            handleNumberOfItems(itemCount);
            hideBottomThrobber();
            goToLastKnownPosition(newPos);
            mEventFeedDataIsFullReload = false;

        }
    }

    /**
     * Selects the saved row at the pixel offset returned by AMDListPositionImpl.getListTopY, so
     * that content stays still. For example, 3 new rows above the old top row give newPos 3 with
     * the same offset. A newPos of 0 leaves the list as it is.
     */
    protected void goToLastKnownPosition(int newPos){
        int top = AMDListPositionImpl.getListTopY(getListView());
        if (newPos != 0)
            getListView().setSelectionFromTop(newPos, top);
    }

    /**
     * The position only decides whether to scroll; the scroll always targets row 0. It scrolls
     * when the child is off screen or above the top edge, or lies below the top while the list can
     * still scroll down. A child already at top 0 causes no scroll.
     */
    public void smoothScrollToPositionFromTop(AbsListView view,int position) {
        View child = getChildAtPosition(view, position);
        if (child == null || child.getTop() != 0 && (child.getTop() <= 0 || view.canScrollVertically(1))) {
            // post to avoid processing during layout
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The flag makes the scroll listener retry the scroll if a fling or idle
                        // state cuts it short.
                        isSendUserToTop = true;
                        smoothScrollToZero();
                    }
                });
        }
    }

    /**
     * One listener instance is kept, so its direction and offset tracking persist across calls.
     */
    private AMDFeedOnScrollListener getOnScrollListener() {
        if (mOnFeedScrolled == null)
            mOnFeedScrolled = new AMDFeedOnScrollListener();
        return mOnFeedScrolled;
    }

    public DisplayImageOptions getCurrentPhotoOptions() {
        return feedMovingPhotoOptions;
    }
    private void runOnListStoppedMoving() {
        for (Runnable runnable:getRunOnListStopMoving()) {
            runnable.run();
        }
        getRunOnListStopMoving().clear();
    }

    public List<Runnable> getRunOnListStopMoving() {
        if(mRunOnListStopMoving == null)
            mRunOnListStopMoving = new ArrayList<Runnable>();
        return mRunOnListStopMoving;
    }

    /**
     * Walks the new cursor from its start, counting rows newer than the saved first item, and
     * stops at that item (same created_at and same id) or at the first older row. For example, a
     * saved item at 1000 with rows 1300, 1200 and 1000 gives newPos 2. A row with the same time
     * but another id counts as newer.
     */
    protected void updateLiveFeedItems() {
        int newPos = 0;
        //find the new position of the previously first visible item
        if (!mEventFeedDataIsFullReload && getTempFirstItem() != null) {
            while (mCursor.moveToNext()) {
                boolean old = true;
                // Columns 4 and 2 are read as created_at and id, following the order of
                // AMDGeneralItem.LiveFeedQuery.PROJECTION.
                long createdAtLong = mCursor.getLong(4);
                if (getTempFirstItem().getCreatedAt() == createdAtLong) {
                    //compare id:
                    String temp = mCursor.getString(2);
                    if (temp.equals(getTempFirstItem().getId())) {
                        old = false;
                    }
                } else if (getTempFirstItem().getCreatedAt() > createdAtLong) {
                    old = false;
                }
                if (old) {
                    newPos++;
                } else
                    break;
            }
        }
        // The subclass recounts new updates only on incremental loads; after a pull refresh the
        // counter was already cleared.
        if (!mEventFeedDataIsFullReload) {
            updateNumberOfNewUpdates();
        }
        if (mCursor != null) {
            swapCursor(mCursor);
        }
        updateCollectionView(newPos);
        // Cleared so that a later load without a fresh snapshot does not restore a stale row.
        setTempFirstItem(null);
    }


    private void smoothScrollToZero() {
        // Skipped when the cursor has been closed. The cursor must exist.
        if (!mCursor.isClosed()) {
            getListView().smoothScrollToPositionFromTop(0, 0);
        }
    }



    @Override
    public void updateData(AMDEventItem amdEventItem) {
        boolean amd = false;
        if (amdEventItem != null && amdEventItem.permissions != null) {
            String[] permissions = amdEventItem.permissions;
            for (String s : permissions) {
                if (s.equals("broadcast")) {
                    amd = true; break;
                }
            }
        }
        if (!isHideBottomViews()) {
            if (amd) {
                mNormalBar.setVisibility(View.GONE);
                mAnnouncementBar.setVisibility(View.VISIBLE);
            } else {
                mNormalBar.setVisibility(View.VISIBLE);
                mAnnouncementBar.setVisibility(View.GONE);
            }
        }
    }

    public void savePositionOfList() {
        // A missing list view is only logged, together with whether the activity is finishing,
        // before the position is saved anyway.
        if(getListView() == null)
            Manager.logException("DEFAULT", "activity is null? " + String.valueOf(getActionBarActivity().isFinishing()));
        AMDOnBackPressedListPositionSaver saver = new AMDOnBackPressedListPositionSaver();
        saver.getAndSavePosition(getListView());
    }

    private void feedUpdatesClicked() {
        // Clears the snapshot, so a load during the scroll to the top does not pull the list back
        // to the old row.
        setTempFirstItem(null);
        smoothScrollToPositionFromTop(getListView(), 0);
        clearNumberOfNewUpdates();
    }

    private void clearNumberOfNewUpdates() {
        // resets the new updates counter after a short delay
        final  Handler h = new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resets both the global count kept by the event log manager and the banner view,
                // so the two stay in step.
                AMDEventLogManager.getInstance().setNumberOfUpdates(AMDEventLogManager.NEW_UPDATES,0);
                getUpdatesView().clearNumberOfUpdates();
            }
        },WAITING_TIME);
    }

    @Override
    public void onClick(View v) {
        // Only the updates banner is handled here; other ids are left to the superclass.
        super.onClick(v);
        int id  = v.getId();
        switch (id){
            case R.id.amd_feed_updates:
                feedUpdatesClicked();
                break;
        }
    }
    /**
     * Adapter that binds each cursor row to a feed item view; the click listeners read the item
     * from the tags that bindView sets.
     */
    class LiveFeedCursorAdapter extends CursorAdapter {

        public LiveFeedCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int layout = R.layout.amd_feed_item;
            View view = inflater.inflate(layout, parent, false);
            assert view != null;
            ViewHolder rowView = new ViewHolder(view);
            view.setTag(rowView);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            if (cursor == null) {
                AMDLogger.LogDebug(Log.WARN, TAG, "Can't bind collection view item cursor is null");
                return;
            }
            final ViewHolder holder = (ViewHolder) view.getTag();
            AMDGeneralItem live = AMDGeneralItem.getLiveFeedItem(cursor);
            Boolean liked = mLikes.get(live.getId());
            // The first bind of an id stores false, so later like clicks can read a non-null
            // entry. The server's flag or a local like then shows the item as liked.
            if (liked == null) {
                liked = false;
                mLikes.put(live.getId(), liked);
            }
            liked |= live.isLikedByUser();
            if(liked) {
                holder.btnLike.setSelected(true);
                holder.btnLike.setTextNoChange(R.string.amd_icon_unlike);
            }
            else{
                holder.btnLike.setSelected(false);
                holder.btnLike.setTextNoChange(R.string.amd_icon_like);
            }

            updatePostStatsVisibility(holder, live, null);

            String timestamp = DateHelper.relativeTimeSince(live.getCreatedAt());
            holder.tvTime.setText(timestamp);
            // Each clickable child carries the current item, so recycled rows act on the item now
            // shown, not on the item bound earlier.
            holder.btnComment.setTag(live);
            holder.tvComments.setTag(live);
            holder.tvLikes.setTag(live);
            holder.btnLike.setTag(live);
            holder.btnShare.setTag(live);
            holder.ivPhoto.setTag(live);
            holder.btnOptions.setTag(live);
            UserImageLoadingUtils.loadUserDetails(live.getUserName(),holder.tvUserName,live.getCreator(),holder.ivUser,getResources().getDimensionPixelSize(R.dimen.amd_feed_photo_size),live.isPlaceHolder(),getCurrentUserPhotoOptions());
            if (live.getId().equals(holder.itemId)) {
                if (!live.getType().equals(AMDEntityTypeEnum.PHOTO.getType())) {
                    return;
                }
                String photoUrl = AMDBaseEndpoint.manipulateURLIfNeeded(Manager.getPhotoUrl(live));
                if (photoUrl != null && photoUrl.equals(holder.imageUrl))
                    return;
            }

            // The holder's id and image URL are what the early-return check above compares against
            // on the next bind.
            holder.itemId = live.getId();
            // Types other than photo and status keep the visibility left by whatever the recycled
            // row showed before.
            if (live.getType().equals(AMDEntityTypeEnum.PHOTO.getType())
                    || live.getType().equals(AMDEntityTypeEnum.STATUS.getType())) {
                if (live.getType().equals(AMDEntityTypeEnum.PHOTO.getType())) {
                    final String caption = live.getText();
                    if (caption != null && caption.length() > 0) {
                        holder.tvCaption.setText(caption);
                        holder.setItemVisibility(holder.captionParent, View.VISIBLE);
                    } else
                        holder.setItemVisibility(holder.captionParent, View.GONE);
                    // Loading actual image photo
                    ImageAware ia = new ImageViewAware(holder.ivPhoto, false);
                    String url = Manager.getPhotoUrl(live);
                    url = AMDBaseEndpoint.manipulateURLIfNeeded(url);
                    ImageLoader.getInstance().displayImage(url, ia, getCurrentPhotoOptions());
                    holder.imageUrl = url;
                    holder.setItemVisibility(holder.rlPhotoLayout, View.VISIBLE);
                    holder.setItemVisibility(holder.llActionBar, View.VISIBLE);
                } else if (live.getType().equals(AMDEntityTypeEnum.STATUS.getType())) {
                    holder.setItemVisibility(holder.captionParent, View.VISIBLE);
                    // Status rows show only the caption, without photo or action bar.
                    holder.setItemVisibility(holder.rlPhotoLayout, View.GONE);
                    holder.setItemVisibility(holder.llActionBar, View.GONE);
                    holder.tvCaption.setText(live.getText());
                }
            }
        }

        private void updatePostStatsVisibility(ViewHolder viewHolder,
                                               AMDGeneralItem live, Integer newLikes) {
            // Load the Stats
            int likeCount = live.getLikeCount();
            int commentsCount = live.getCommentCount();
            if (likeCount == 0 && commentsCount == 0) {
                viewHolder.postStatsBG.setVisibility(View.GONE);
            } else {
                if (likeCount == 0) {
                    setNumberOfComments(viewHolder, commentsCount);
                    viewHolder.tvLikes.setVisibility(View.GONE);
                } else if (commentsCount == 0) {
                    setNumberOfLikes(viewHolder, likeCount, newLikes);
                    viewHolder.tvComments.setVisibility(View.GONE);
                } else {
                    setNumberOfLikes(viewHolder, likeCount, newLikes);
                    setNumberOfComments(viewHolder, commentsCount);
                }
                viewHolder.postStatsBG.setVisibility(View.VISIBLE);
            }
        }

        private void setNumberOfComments(ViewHolder holder, int commentsCount) {
            // A count of exactly 1 uses the singular string, and any other count uses the
            // formatted plural string.
            if (commentsCount == 1) {
                holder.tvComments.setText(AMDApplication.mApplicationContext
                        .getString(R.string.amd_one_comment));
            } else {
                holder.tvComments.setText(AMDApplication.mApplicationContext
                        .getString(R.string.amd_num_of_comments, commentsCount));
            }
            holder.tvComments.setVisibility(View.VISIBLE);
        }

        private void setNumberOfLikes(ViewHolder holder, int likeCount,
                                      Integer newLikes) {
            if (newLikes != null)
                likeCount = newLikes;
            if (likeCount == 1) {
                holder.tvLikes.setText(AMDApplication.mApplicationContext
                        .getString(R.string.amd_one_like));
            } else {
                holder.tvLikes.setText(AMDApplication.mApplicationContext
                        .getString(R.string.amd_num_of_likes, likeCount));
            }
            holder.tvLikes.setVisibility(View.VISIBLE);
        }

        private class ViewHolder {
            public View captionParent;
            public View postStatsBG;
            public TextView tvTime;
            public TextView tvUserName;
            public AMDSquareImageView ivUser;
            public AMDSquareImageView ivPhoto;
            public AMDButtonView btnLike;
            public TextView tvLikes;
            public TextView tvComments;
            public Button btnComment;
            public Button btnShare;
            public TextView tvCaption;
            public LinearLayout llActionBar;
            public Button btnOptions;
            public RelativeLayout rlPhotoLayout;

            public String itemId;
            public String imageUrl;
            public int position;

            private int mWidth;

            public ViewHolder(View root) {
                View postUserRoot = root.findViewById(R.id.amd_feedPostUser);
                ivUser = (AMDSquareImageView) postUserRoot.findViewById(R.id.amd_user_photo);
                tvUserName = (TextView) postUserRoot.findViewById(R.id.amd_postUserName);
                btnOptions = (Button) postUserRoot.findViewById(R.id.amd_postOptions);
                btnOptions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Registers the options button for a context menu and then opens the menu
                        // at once, so the host activity's context menu code builds the options for
                        // this row.
                        AMDBaseFeedFragment.this.registerForContextMenu(v);
                        getActionBarActivity().openContextMenu(v);
                    }
                });
                tvTime = (TextView) postUserRoot.findViewById(R.id.amd_postTime);
                rlPhotoLayout = (RelativeLayout) root.findViewById(R.id.amd_changeable_photo_layout);
                ivPhoto = (AMDSquareImageView) rlPhotoLayout.findViewById(R.id.event_photo);
                ivPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int[] location = new int[2];
                        view.getLocationOnScreen(location);
                        // Passes x, y, width and height of the tapped photo; the host activity
                        // must implement IISinglePhotoLauncher.
                        int[] locationOnScreen = new int[]{location[0], location[1], view.getWidth(), view.getHeight()};
                        ((IISinglePhotoLauncher) getActionBarActivity()).showSinglePhotoView(locationOnScreen, (AMDGeneralItem) view.getTag(), true);
                    }
                });
                postStatsBG = rlPhotoLayout.findViewById(R.id.amd_postStatsBG);
                tvLikes = (TextView) rlPhotoLayout.findViewById(R.id.amd_postPhotoStatsLikes);
                tvLikes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AMDGeneralItem tagItem = (AMDGeneralItem) v.getTag();
                        //open activity with like tab
                        startInteractionActivity(tagItem, false, false);
                    }
                });
                tvComments = (TextView) rlPhotoLayout.findViewById(R.id.amd_postPhotoStatsComments);
                tvComments.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AMDGeneralItem tagItem = (AMDGeneralItem) v.getTag();
                        //open activity with comment tab
                        startInteractionActivity(tagItem, true, false);
                    }
                });
                captionParent = root.findViewById(R.id.amd_postCaption_wrapper);
                tvCaption = (TextView) captionParent.findViewById(R.id.amd_postCaption);
                AMDTextUtils.setHashtagsCompatibility(tvCaption, true);
                llActionBar = (LinearLayout) root.findViewById(R.id.item_actions);
                btnLike = (AMDButtonView) llActionBar.findViewById(R.id.btn_like);
                btnLike.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AMDButtonView button = (AMDButtonView) v;
                        MixPanelHelper.getInstance().reportLikeButtonPressed();
                        AMDGeneralItem tagItem = (AMDGeneralItem) v.getTag();
                        // The map lookup relies on bindView having stored an entry for this id
                        // before the tag was set.
                        boolean isLiked = tagItem.isLikedByUser() || mLikes.get(tagItem.getId());
                        // An unlike updates the button and the map at once. A like changes the map
                        // and reloads the list only through the runnable handed to trySendLike.
                        if (isLiked) {
                            SocialManager.unselectLike(button);
                            mLikes.put(tagItem.getId(), false);
                            AMDActions.sendUnlike(tagItem.getId(), PHOTOS, getActionBarActivity(), getEventId());
                        } else {
                            //send like
                            final AMDGeneralItem item = tagItem;
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    mLikes.put(item.getId(), true);
                                    LoaderManager manager = getLoaderManager();
                                    manager.restartLoader(3, null, AMDBaseFeedFragment.this);
                                }
                            };
                            AMDActions.trySendLike(
                                    tagItem.getId(), PHOTOS, getActionBarActivity(), runnable, getEventId());
                        }
                    }
                });
                btnComment = (Button) llActionBar.findViewById(R.id.btn_comment);
                btnComment.setOnClickListener(new View.OnClickListener() {
                    @Override
                    // starts activity with focus to the interaction view, with keyboard
                    public void onClick(View v) {
                        AMDGeneralItem tagItem = (AMDGeneralItem) v.getTag();
                        //open activity with comment tab
                        startInteractionActivity(tagItem, true, true);
                    }
                });
                btnShare = (Button) llActionBar.findViewById(R.id.btn_share);
                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AMDGeneralItem item = (AMDGeneralItem) view.getTag();
                        Manager.tryShareItem(item.getCreator().equals(AccountUtils.getAMDProfileId()),
                                item.getGalleryUrl(),getActionBarActivity());
                    }
                });
                // The width is split into thirds, and the remainder goes to the comment button, so
                // the three add up. For example, 1000 gives 333, 334 and 333.
                int btnsWidth = getActionButtonWidth();
                btnsWidth /= 3;
                btnLike.getLayoutParams().width = btnsWidth;
                btnComment.getLayoutParams().width = btnsWidth + (getActionButtonWidth() % 3);
                btnShare.getLayoutParams().width = btnsWidth;
            }

            public void setItemVisibility(View item, int visibility) {
                // The visibility is set only when it changes, which avoids needless layout passes
                // when rows are rebound.
                if (item.getVisibility() != visibility) {
                    item.setVisibility(visibility);
                }
            }

            public int getActionButtonWidth() {
                // Width is the screen width minus twice the inner padding and twice the action
                // margin. For example, 1080 with 16 and 8 gives 1080 - 32 - 16 = 1032.
                if (mWidth != -1) {
                    Resources resources = getActionBarActivity().getResources();
                    int width = ThemeMngr.SCREEN_WIDTH;
                    int padding = resources.getDimensionPixelSize(R.dimen.amd_layoutInnerPadding);
                    width -= padding * 2;
                    padding = resources.getDimensionPixelSize(R.dimen.amd_layoutActionMargin);
                    width -= padding * 2;
                    mWidth = width;
                }
                return mWidth;
            }
        }
    }

}

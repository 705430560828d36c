/*
 * Base activity for screens tied to one current event, unless a subclass reports itself as an exit
 * activity. onCreate resolves the event id, builds the header, content fragment and optional
 * sliding menu, then restarts loader 1 to read the event row. The loaded row is posted through
 * SidebarHandler as EVENT_LOADED and handled by onEventLoaded. That method applies the event's
 * design when needed, stores the event in GlobalDataStore and passes it to every registered
 * OnMetaDataUpdate. onResume registers the activity itself as such a listener and onPause removes
 * it. Subclasses supply the fragments, the title and the header button actions.
 */
package com.allavo.ui.event;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.allavo.R;
import com.allavo.interfaces.IIBroadcastFilterHolder;
import com.allavo.interfaces.IThemeApplyList;
import com.allavo.interfaces.OnMetaDataUpdate;
import com.allavo.interfaces.OnMetaDataUpdateContainer;
import com.allavo.interfaces.OnReceiveBroadcast;
import com.allavo.interfaces.OnThemeApply;
import com.allavo.interfaces.SidebarFragment;
import com.allavo.mngrs.AMDEventManager;
import com.allavo.mngrs.FontMngr;
import com.allavo.mngrs.GlobalDataStore;
import com.allavo.mngrs.Manager;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.model.event.AMDEventHelper;
import com.allavo.model.event.AMDEventItem;
import com.allavo.provider.AMDContract;
import com.allavo.service.AMDLocalRunningService;
import com.allavo.service.AMDProviderObserverService;
import com.allavo.ui.dialog.AMDDecisionDialog;
import com.allavo.ui.entrance.AMDEntranceActivity;
import com.allavo.ui.widget.AMDHeaderView;
import com.allavo.util.AMDLogger;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class AMDBaseSidebarActivity extends AMDBaseSlidingActivity implements
        LoaderManager.LoaderCallbacks<Cursor>, OnMetaDataUpdate, IIBroadcastFilterHolder,
        OnReceiveBroadcast, View.OnClickListener, OnMetaDataUpdateContainer {

    public static final int BASE_FEED = 0;

    private static final String TAG = AMDLogger.makeLogTag(AMDBaseSidebarActivity.class);

    public static final String IS_SHOW_SPLASH = "is_show_splash";
    private AMDHeaderView mAmdHeaderView;

    protected Fragment mContent;

    protected int stackLevel = 0;
    /**
     * Set true in onResume. onEventLoaded reads it to force the design to be applied and to hold
     * back the colour-change dialog.
     */
    private boolean isOnResume = false;
    private boolean isReturnToEntranceActivity = false;

    /**
     * Becomes true after the colour-change dialog is first shown, so later loads in this instance
     * skip it unless a subclass clears it.
     */
    protected boolean isDontShowChangedColorMessage;

    /**
     * Created on the first add and set back to null when its last listener is removed, so null
     * means there are no listeners.
     */
    private ArrayList<OnMetaDataUpdate> listOfMetaUpdateListeners;
    /**
     * Only created in onCreate for non-exit activities; it stays null otherwise.
     */
    private Handler handler;
    /**
     * Tri-state: null means never set, which isBruteGetEventLog reads as false.
     */
    private Boolean isBruteGetEventLog;

    public static final int EVENT_LOADED = 9007;

    @Override
    public String getTag() {
        return TAG;
    }

    public AMDHeaderView getAmdHeaderView() {
        return mAmdHeaderView;
    }

    public Fragment getContent() {
        return mContent;
    }

    public void setContent(Fragment content) {
        this.mContent = content;
    }

    /**
     * true is only stored while the field is still unset, but false always overwrites. For
     * example, set(false) then set(true) leaves false, while set(true) then set(false) ends at
     * false.
     */
    public void setBruteGetEventLog(boolean isBruteGetEventLog) {
        if (this.isBruteGetEventLog == null || !isBruteGetEventLog) {
            this.isBruteGetEventLog = isBruteGetEventLog;
        }
    }

    public boolean isBruteGetEventLog() {
        return (isBruteGetEventLog != null) ? isBruteGetEventLog : false;
    }

    public void setIsOnResume(boolean isOnResume) {
        this.isOnResume = isOnResume;
    }

    public boolean isOnResume() {
        return isOnResume;
    }

    public Handler getHandler() {
        return handler;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle arg1) {
        Loader<Cursor> retVal = null;
        switch (id) {
            case 1:
                Uri eventQuery = AMDContract.Events.buildEventUri(getEventId());
                retVal = new CursorLoader(this, eventQuery,
                        AMDEventHelper.EventsQuery.PROJECTION, null, null, null);
                break;
        }
        return retVal;
    }

    @Override
    public void onLoaderReset(Loader cursorLoader) {
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        switch (cursorLoader.getId()) {
            case 1:
                // Only the first row is used, and an empty cursor sends nothing. The item goes
                // through the handler, so onEventLoaded runs later on the looper the handler was
                // created on.
                if (cursor.moveToNext()) {
                    AMDEventItem item = AMDEventHelper.getEventItem(cursor);
                    Message msg = new Message();
                    msg.what = EVENT_LOADED;
                    msg.obj = item;
                    getHandler().sendMessage(msg);
                }
                break;
        }
    }

    /**
     * When true, onCreate does nothing beyond the superclass call and clearing the window
     * background: no handler, header, fragments or loader.
     */
    protected abstract boolean isExitActivity();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(null);

        if (!isExitActivity()) {

            handler = new SidebarHandler(this);

            // get event from db
            String tempEventId = null;
            // With no event id, the last stored id from AMDEventManager is used. An empty result
            // leaves the id unset.
            if (getEventId() == null) {
                tempEventId = AMDEventManager.getLastEventId();
                if (!tempEventId.isEmpty()) {
                    setEventId(tempEventId);
                }
            }

            // set event instance
            if (GlobalDataStore.hasInstance() && GlobalDataStore.getInstance().getEventTitle() == null) {
                if (tempEventId == null) {
                    tempEventId = getEventId();
                    tempEventId.length();
                }
                AMDEventItem item = AMDEventHelper.getEventById(tempEventId);
                GlobalDataStore.getInstance().setEvent(item);
            }

            // init screen views
            mAmdHeaderView = new AMDHeaderView(getApplicationContext());
            mAmdHeaderView.findViewById(R.id.amd_headerLeftButton).setOnClickListener(this);
            mAmdHeaderView.runText();
            mAmdHeaderView.findViewById(R.id.amd_headerRightButton).setOnClickListener(this);
            // The layout must be set before the toolbar lookup. In sliding mode the overridden
            // setContentView also registers this layout with the sliding helper.
            setContentView(R.layout.amd_content_frame);

            // set sliding
            Toolbar toolbar = (Toolbar) findViewById(R.id.amd_toolbar);
            toolbar.addView(mAmdHeaderView);
            // The behind view and menu settings are prepared before any fragment is loaded or
            // placed.
            if (isSliding()) {
                setSlidingMenu();
            }
            // loadFragments must leave mContent set, because it is placed into content_frame
            // straight after.
            loadFragments(savedInstanceState);

            // commitAllowingStateLoss commits even after state has been saved, at the cost of the
            // transaction being lost if the activity is restored.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent)
                    .commitAllowingStateLoss();

            if (isSliding()) {
                setSidebarFragment();
            }
            setTitle();

            // set event
            reloadLoaderGetEvent();
        }
    }

    private void setSlidingMenu() {
        setBehindContentView(R.layout.amd_menu_frame);
        SlidingMenu sm = getSlidingMenu();
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.amd_shadow);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(1);
    }

    protected abstract void loadFragments(Bundle savedInstanceState);

    protected abstract void setSidebarFragment();

    protected abstract void setTitle();

    public void setRightButtonVisibility(boolean isShowRightButton) {
        getAmdHeaderView().setRightButtonVisibility(isShowRightButton);
    }

    protected abstract void onHeaderLeftButtonClick();

    protected abstract void onHeaderRightButtonClick();

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.amd_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // toggle does nothing when the activity is not sliding.
                toggle();
                retVal = true;
                break;

            default:
                retVal = super.onOptionsItemSelected(item);
                break;
        }
        return retVal;
    }

    /**
     * Only fragments implementing SidebarFragment supply a title; for others the header text is
     * left unchanged.
     */
    protected void setHeader(Fragment fragment) {

        if (fragment instanceof SidebarFragment) {
            AMDHeaderView headerView = getAmdHeaderView();
            String title = ((SidebarFragment) fragment).getTitle();
            headerView.setText(title);
        }
    }

    /**
     * The fragment is added on top rather than replacing the current one, and it goes on the back
     * stack so Back removes it.
     */
    protected void addFragmentToStack(Fragment newFragment, int id) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(id, newFragment);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    /**
     * All four actions are passed to the activity facade in onReceive, but only the EVENT action
     * gets extra handling here.
     */
    @Override
    public List<String> getMainBroadcastFilter() {
        List<String> retVal = new ArrayList<String>();
        retVal.add("com.allavo.action.EVENT");
        retVal.add("com.allavo.action.NETWORK_CREATE_ITEM_ACTION");
        retVal.add("com.allavo.action.GET_EARLIER_LOG_ITEMS");
        retVal.add("com.allavo.action.GET_NEWER_LOG_ITEMS");
        return retVal;
    }

    @Override
    public boolean isImmediateShowAnnouncement() {
        return true;
    }

    @Override
    protected void setStatusAndNavigationColors() {
        super.setStatusAndNavigationColors();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the add in onResume, so each pause removes the single registration made by
        // the matching resume.
        AMDLocalRunningService.stopServiceWhenNeeded();
        removeOnMetaDataUpdateListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setIsOnResume(true);

        // When flagged, the user is sent to the entrance activity and this one finishes, skipping
        // the service start and listener registration.
        if (isReturnToEntranceActivity()) {
            Intent intent = new Intent(this, AMDEntranceActivity.class);
            startActivity(intent);
            finish();
        } else {
            AMDProviderObserverService.startService(getApplicationContext(), getEventId());

            // The returned instances are discarded; these calls only make sure each manager has
            // been obtained.
            FontMngr.getInstance();
            Manager.getInstance();
            ThemeMngr.getInstance();

            // register for event changes
            addOnMetaDataUpdateListener(this);

            AMDLogger.LogDebug(Log.INFO, TAG, "onResume");
        }
    }

    protected boolean isReturnToEntranceActivity() {
        return isReturnToEntranceActivity;
    }

    protected void setIsReturnToEntranceActivity(boolean isReturnToEntranceActivity) {
        this.isReturnToEntranceActivity = isReturnToEntranceActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The facade sees every broadcast first; the EVENT action is then checked for a failed
        // request.
        getActivityFacade().onReceive(context, intent);
        if (intent.getAction().equals("com.allavo.action.EVENT")) {
            handleNetworkEventAction(intent);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.amd_headerLeftButton:
                onHeaderLeftButtonClick();
                break;
            case R.id.amd_headerRightButton:
                onHeaderRightButtonClick();
                break;
        }
    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice and needs two removals.
     */
    @Override
    public void addOnMetaDataUpdateListener(OnMetaDataUpdate listener) {
        if (listOfMetaUpdateListeners == null) {
            listOfMetaUpdateListeners = new ArrayList<OnMetaDataUpdate>();
        }
        listOfMetaUpdateListeners.add(listener);
    }

    @Override
    public void removeOnMetaDataUpdateListener(OnMetaDataUpdate listener) {
        if (listOfMetaUpdateListeners != null) {
            listOfMetaUpdateListeners.remove(listener);
            if (listOfMetaUpdateListeners.size() == 0) {
                listOfMetaUpdateListeners = null;
            }
        }
    }

    /**
     * Listeners must not add or remove listeners inside updateData, since the list is being
     * iterated at that moment.
     */
    public void onMetaDataChanged(AMDEventItem item) {
        // the list is dropped once its last listener is removed
        if (listOfMetaUpdateListeners == null) {
            return;
        }
        for (OnMetaDataUpdate element : listOfMetaUpdateListeners) {
            element.updateData(item);
        }
    }

    /**
     * A toast appears only when a GET_NEWER_LOG_ITEMS request failed. A missing success extra
     * defaults to false and so counts as a failure. Successes and other action types are ignored.
     */
    private void handleNetworkEventAction(Intent intent) {

        String action = intent.getStringExtra("com.allavo.ACTION_TYPE");
        boolean isSuccess = intent.getBooleanExtra("is_action_result_success",
                false);

        if (action.equals("com.allavo.action.GET_NEWER_LOG_ITEMS") && !isSuccess) {
            Toast.makeText(getApplicationContext(),
                    intent.getStringExtra("com.allavo.data.DETAILS"), Toast.LENGTH_LONG)
                    .show();
        }

    }

    public void showUpdateDesignDialog() {
        AMDDecisionDialog dialog = new AMDDecisionDialog();
        // The title comes from the shared event, which onEventLoaded stores only after the dialog
        // is shown, so it can belong to the previous event.
        dialog.setTitle(GlobalDataStore.getInstance().getEventTitle());
        dialog.setContent(getString(R.string.amd_event_color_changed));
        dialog.setApproveText(getString(R.string.amd_ok));
        dialog.show(getSupportFragmentManager(), "update event");
    }

    public void setHeaderTitle(String headerTitle) {
        AMDHeaderView hv = getAmdHeaderView();
        hv.setText(headerTitle);
    }

    /**
     * restartLoader discards any earlier result and queries again, so a changed event row is read
     * afresh. The empty bundle is not used by onCreateLoader.
     */
    protected void reloadLoaderGetEvent() {
        Bundle b = new Bundle();
        getSupportLoaderManager().restartLoader(1, b, this);
    }

    /**
     * The design is applied when no theme is stored, when the item's design differs from the
     * stored theme, or once the activity has resumed. For example, with stored theme "A", item
     * design "A" and isOnResume false, the theme step is skipped and only the event is stored and
     * broadcast.
     */
    private void onEventLoaded(AMDEventItem item) {

        // set theme if exist
        boolean isThemeExist = ThemeMngr.getInstance().isThemeExist();
        String theme = ThemeMngr.getInstance().getTheme();

        AMDLogger.LogDebug(Log.DEBUG, TAG, "item.design_id = " + item.design_id);
        if (!isThemeExist || !item.design_id.equals(theme) || isOnResume()) {
            AMDLogger.LogDebug(Log.DEBUG, TAG, "event loaded theme = " + theme);
            ThemeMngr.getInstance().getAndApplyDesign(item.design_id);

            // notify activities theme have been applied
            IThemeApplyList applyList = ((IThemeApplyList) getApplicationContext());
            for (OnThemeApply element : applyList.getThemeAppliers()) {
                element.applyTheme();
            }

            // The dialog only appears for a design change loaded before the activity has resumed,
            // and only once.
            if (!isOnResume() && !isDontShowChangedColorMessage) {
                showUpdateDesignDialog();
                isDontShowChangedColorMessage = true;
            }

        }

        // This runs whether or not the design changed, so listeners always get the latest item.
        GlobalDataStore.getInstance().setEvent(item);
        onMetaDataChanged(item);
    }

    /**
     * A handler that passes loaded events to the activity
     */
    private static class SidebarHandler extends Handler {

        /**
         * A weak reference to the activity
         */
        private final WeakReference<AMDBaseSidebarActivity> reference;

        /**
         * Instantiates a new sidebar handler.
         *
         * @param activity the activity
         */
        public SidebarHandler(AMDBaseSidebarActivity activity) {
            // Being a static class holding the activity only weakly, the handler does not keep a
            // finished activity alive. A message that arrives after the activity is collected is
            // dropped.
            reference = new WeakReference<AMDBaseSidebarActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case EVENT_LOADED:
                    if (reference.get() != null) {
                        reference.get().onEventLoaded((AMDEventItem) msg.obj);
                    }
                    break;
            }
        }
    }

}

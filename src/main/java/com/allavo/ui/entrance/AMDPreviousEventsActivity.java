/*
 * Lists past events from the events content provider, latest end time first, and returns the
 * tapped event's opt-in token to the caller as the activity result. onCreate asks the network
 * service for all events, sets up the list and its CursorAdapter, and creates a throttled content
 * observer. Every refresh restarts loader 4; onLoadFinished swaps the new cursor into the adapter
 * and then destroys the loader. The observer is registered only between onResume and onPause, and
 * after a pause onResume drops any pending observer callback and reloads directly. Event
 * broadcasts show a toast when they report a failure.
 */
package com.allavo.ui.entrance;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.allavo.R;
import com.allavo.enums.ThemeFontEnum;
import com.allavo.interfaces.IIBroadcastFilterHolder;
import com.allavo.interfaces.OnReceiveBroadcast;
import com.allavo.mngrs.AMDEventManager;
import com.allavo.mngrs.FontMngr;
import com.allavo.mngrs.Manager;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.model.event.AMDEventHelper;
import com.allavo.model.event.AMDEventItem;
import com.allavo.provider.AMDContract;
import com.allavo.service.AMDNetworkEventOperationsService;
import com.allavo.ui.AMDBaseLoaderActivity;
import com.allavo.ui.widget.AMDSquareImageWithBackgroundThemeView;
import com.allavo.util.AMDLogger;
import com.allavo.util.throttled.Callbacks;
import com.allavo.util.throttled.ThrottledContentObserver;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class AMDPreviousEventsActivity extends AMDBaseLoaderActivity implements IIBroadcastFilterHolder, OnReceiveBroadcast {
    /**
     * Sort order for the loader's query: events by end_at_int, highest first.
     */
    static final String SORT = "end_at_int DESC";
    TextView title;
    View titleBar;
    ListView listView;

    private static final String TAG = "AMDPreviousEventsActivity";
    /**
     * Set in onPause and read and cleared in onResume, so exactly one reload runs after each
     * return from a pause.
     */
    private boolean mWasPaused;
    private ThrottledContentObserver mEventsObserver;
    /**
     * The cursor the adapter currently shows; null until the first load finishes, then replaced
     * and the previous one closed in onLoadFinished.
     */
    private Cursor mCursor;

    /**
     * Maps the current theme name to a header color resource; red, purple and yellow get their own
     * color, and any other name, such as "green", keeps the blue default.
     */
    public static int getHeaderColor() {
        int retVal = R.color.amd_blue_1;
        String theme = ThemeMngr.getInstance().getTheme();

        switch (theme) {
            case "red":
                retVal = R.color.amd_red_1;
                break;
            case "purple":
                retVal = R.color.amd_purple_1;
                break;
            case "yellow":
                retVal = R.color.amd_yellow_1;
                break;
        }
        return retVal;
    }

    @Override
    public String getTag() {
        return "AMDPreviousEventsActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.amd_activity_past_events);

        title = (TextView) findViewById(R.id.amd_pastEventsHeaderTitle);
        titleBar = findViewById(R.id.amd_pastEventsHeader);

        // Requests all events from the network service before the list is set up.
        AMDNetworkEventOperationsService.startActionGetAllEvents(getApplicationContext());

        title.setTypeface(FontMngr.getFont(ThemeFontEnum.TITLE_FONT, false));
        titleBar.setBackgroundColor(getResources().getColor(getHeaderColor()));

        listView = (ListView) findViewById(R.id.events_list);


        //add a non-clickable footer to the list
        View footerView = LayoutInflater.from(getApplicationContext()).inflate(
                R.layout.amd_list_footer, null, false);
        footerView.setClickable(false);
        // Adding a footer makes the ListView wrap the adapter in a HeaderViewListAdapter, which is
        // why getAdapter unwraps it; passing false keeps the footer from being selected.
        listView.addFooterView(footerView, null, false);

        // mCursor is still null here, so the list starts empty until loader 4 delivers.
        CursorAdapter adapter = new EventsCursorAdapter(getApplicationContext(), mCursor, 0);
        setAdapter(adapter);

        // Fires at most at the observer's throttled rate when event data changes, and each firing
        // restarts the loader.
        mEventsObserver = new ThrottledContentObserver(new Callbacks() {
            @Override
            public void onThrottledObserverFired() {
                AMDLogger.LogDebug(Log.DEBUG, TAG, "ThrottledContentObserver throttling");
                onEventsDataChanged();
            }
        }, TAG);

        // Only a fresh start triggers the first load here; when the activity is recreated from
        // saved state, this call is skipped.
        if (savedInstanceState == null) {
            reloadPastEventsData("onCreate");
        }

    }

    /**
     * Only id 4 yields a loader; any other id returns null.
     */
    @Override
    public Loader onCreateLoader(int id, Bundle args) {

        Loader retVal = null;

        // Choose the proper loader for the given id
        switch (id) {
            case 4:
                retVal = new CursorLoader(this,
                        AMDContract.Events.CONTENT_OBSERVER_URI,
                        AMDEventHelper.EventsQuery.PROJECTION,
                        null,
                        null,
                        SORT);
                break;
        }
        return retVal;
    }



    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {

        AMDLogger.LogDebug(Log.DEBUG, TAG, "Loader finished: past events");

        switch (cursorLoader.getId()) {
            case 4:
                // The old cursor is closed only if it differs from the new one, so a cursor
                // delivered again is not closed while it is still in use.
                if ((mCursor != null) && (mCursor != cursor)) {
                    mCursor.close();
                }

                mCursor = cursor;

                AMDLogger.LogDebug(Log.DEBUG, TAG, "onLoadFinished cursor length is " + mCursor.getCount());

                // swapCursor does not close the cursor it replaces, so the close above is what
                // releases the old one.
                changeCursor(mCursor);

                // The loader is dropped after each delivery; the next refresh builds a new one
                // through restartLoader.
                getLoaderManager().destroyLoader(cursorLoader.getId());
                break;
        }
    }

    private void onEventsDataChanged() {
        reloadPastEventsData("onEventsDataChanged");
    }

    @Override
    protected void onPause() {
        super.onPause();

        mWasPaused = true;

        // While paused, data changes do not fire the observer; onResume reloads once instead.
        getContentResolver().unregisterContentObserver(mEventsObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Watches the events URI and its descendants, so changes to single event rows also fire
        // the observer.
        getContentResolver().registerContentObserver(
                AMDContract.Events.CONTENT_URI,
                true,
                mEventsObserver);
        // returning after a pause
        if (mWasPaused) {
            // reset the flag
            mWasPaused = false;
            // no need for the throttling content observer to do anything
            mEventsObserver.cancelPendingCallback();

            // refresh the data after the pause
            reloadPastEventsData("onResume");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The facade handles every broadcast first; only the event action gets extra handling
        // here.
        getActivityFacade().onReceive(context, intent);

        if (intent.getAction().equals("com.allavo.action.EVENT")) {
            handleEventActionResult(intent);
        }
    }

    @Override
    public List<String> getMainBroadcastFilter() {
        List<String> retVal = new ArrayList<>();
        retVal.add("com.allavo.action.EVENT");

        return retVal;
    }

    /**
     * Returns the CursorAdapter itself, looking through the HeaderViewListAdapter wrapper that the
     * footer forces.
     */
    private ListAdapter getAdapter() {
        return listView.getAdapter() instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter()
                : listView.getAdapter();
    }

    public void setAdapter(CursorAdapter adapter) {
        listView.setAdapter(adapter);
    }

    protected void changeCursor(Cursor mCursor) {
        ((CursorAdapter)getAdapter()).swapCursor(mCursor);
    }

    private void handleEventActionResult(Intent intent) {
        // A missing success extra counts as a failure, so the toast shows the DETAILS text.
        if (intent.getBooleanExtra("is_action_result_success", false) == false) {
            String message = intent.getStringExtra("com.allavo.data.DETAILS");
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    private void reloadPastEventsData(String sourceCaller) {
        AMDLogger.LogDebug(Log.DEBUG, TAG, "reloadPastEventsData() " + sourceCaller + " called this method");
        // restartLoader replaces any running load with id 4, so several quick calls do not pile up
        // loads.
        getSupportLoaderManager().restartLoader(4, null, this);
    }

    @Override
    protected boolean isEventIdMatter() {
        return false;
    }



    /**
     * Builds event rows from the cursor: newView inflates a row and caches its views in a holder,
     * and bindView fills them for the current cursor position.
     */
    class EventsCursorAdapter extends CursorAdapter {

        public EventsCursorAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final int layoutId = R.layout.amd_past_events_item;

            View view = inflater.inflate(layoutId, parent, false);
            assert view != null;

            ViewHolder holder = new ViewHolder();
            holder.rightChevron = (TextView) view.findViewById(R.id.amd_right_chevron);
            // The icon font is set once per inflated row, not on every bind.
            holder.rightChevron.setTypeface(FontMngr.getFont(ThemeFontEnum.FONT_AWESOME, false));
            holder.eventDescText = (TextView) view.findViewById(R.id.event_desc);
            holder.timeText = (TextView)view.findViewById(R.id.time_text);

            holder.eventImage = (AMDSquareImageWithBackgroundThemeView)view.findViewById(R.id.event_image);

            view.setTag(holder);

            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Nothing is bound without a cursor; the row keeps whatever it showed before.
            if (cursor == null) {
                AMDLogger.LogDebug(Log.WARN, TAG, "Can't bind collection view item cursor is null");

                return;
            }

            final ViewHolder holder = (ViewHolder) view.getTag();


            // The chevron color follows the event's design_id; red, yellow and purple get matching
            // colors, and any other value stays blue.
            int chevronColor = getResources().getColor(R.color.amd_blue_1);
            final AMDEventItem currentEvent = AMDEventHelper.getEventItem(cursor);
            switch (currentEvent.design_id) {
                case "red":
                    chevronColor = getResources().getColor(R.color.amd_red_1);
                    break;
                case "yellow":
                    chevronColor = getResources().getColor(R.color.amd_yellow_1);
                    break;
                case "purple":
                    chevronColor = getResources().getColor(R.color.amd_purple_1);
                    break;
            }
            holder.rightChevron.setTextColor(chevronColor);
            // start_date_int is divided by 1000 before formatting; for example 1500000000000
            // becomes 1500000000.
            holder.timeText.setText(Manager.convertTimestampToDate(Long.valueOf(currentEvent.start_date_int / 1000L)));
            holder.eventDescText.setText(currentEvent.title);
            /** set image for events */
            String eventPhoto = currentEvent.getEventPhoto();
            // While the image loads, the placeholder is centered without scaling; once the image
            // arrives it switches to FIT_CENTER.
            if (eventPhoto != null) {
                ImageLoader.getInstance().displayImage(eventPhoto, holder.eventImage,
                        Manager.getDisplayOptions().showImageOnLoading(R.drawable.ic_amd_placeholder).build(),
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                holder.eventImage.setScaleType(ImageView.ScaleType.CENTER);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view,
                                                        FailReason failReason) {
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view,
                                                          Bitmap loadedImage) {
                                holder.eventImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                            }
                        });
            } else {
                // For an event with no photo, any load still running for this recycled view is
                // cancelled so an older event's image cannot show up later, and the view is
                // cleared.
                ImageLoader.getInstance().cancelDisplayTask(holder.eventImage);
                holder.eventImage.setImageDrawable(null);
            }

            // A new listener is set on every bind so it captures the event at this cursor position
            // rather than the one the view showed before.
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AMDLogger.LogDebug(Log.DEBUG, TAG, "onClick vi");
                    AMDLogger.LogDebug(Log.DEBUG, TAG, "eventQRId=" + currentEvent.opt_in_token);

                    onItemClick();
                }

                // Allows event updates, returns the event's opt_in_token with RESULT_OK and closes
                // the screen.
                public void onItemClick() {
					Intent data = new Intent();
					AMDEventManager.setIsUpdatesAllowed(true);
					data.putExtra("opt_in_token", currentEvent.opt_in_token);
					setResult(RESULT_OK, data);
					finish();
                }
            });
        }

        public class ViewHolder {
            public TextView rightChevron;
            public TextView eventDescText;
            public TextView timeText;
            public AMDSquareImageWithBackgroundThemeView eventImage;
        }
    }
}

/*
 * Shows one announcement passed in the launching intent, records it in the event log, and keeps
 * its relative time current. onCreate attaches or recovers the AMDAnnouncementFragment that draws
 * the item, then wraps the item in an announcement rest entity and hands it to the event-log
 * handler as new updates. While the activity is resumed, a runnable on the main-thread Handler
 * re-reads the same intent item every minute and asks the fragment to redraw the time. onResume
 * starts that runnable and onPause removes it, so no refresh runs while the activity is paused.
 */
package com.allavo.ui.announcement;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.allavo.R;
import com.allavo.mngrs.Manager;
import com.allavo.model.announcement.AMDAnnouncementItem;
import com.allavo.server.model.announcement.AMDAnnouncementRestEntity;
import com.allavo.server.sync.AMDBaseEventLogDataHandler;
import com.allavo.server.sync.AMDEntityUpdates;
import com.allavo.server.sync.AMDEventLogFactory;
import com.allavo.server.sync.AMDEventLogManager;
import com.allavo.ui.AMDBaseActivity;
import com.allavo.util.AMDLogger;

import java.util.HashMap;

public class AMDAnnouncementActivity extends AMDBaseActivity {
    public static final String TAG = AMDLogger.makeLogTag(AMDAnnouncementActivity.class);
    /**
     * One minute in milliseconds, the gap between time-label refreshes.
     */
    private static final long POLL_PERIOD = 60000;
    AMDAnnouncementFragment fragment;
    Handler handler;
    @Override
    public String getTag() {
        return TAG;
    }


    /**
     * Reposts itself after each run, so the single post from onResume gives a refresh every minute
     * until onPause removes it; the fragment must already have built its views, because updateTime
     * writes into them.
     */
    Runnable runnable = new Runnable(){
        public void run() {
            AMDAnnouncementItem item = getIntent().getParcelableExtra("com.allavo.data.ANNOUNCEMENT_DATA");
            fragment.updateTime(item);
            handler.postDelayed(this, POLL_PERIOD);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.amd_activity_announcement);

        fragment = new AMDAnnouncementFragment();
        // On a first launch the new fragment is added; after recreation the fragment manager has
        // already restored one into the container, so that instance replaces the fresh, unattached
        // one the runnable would otherwise update.
        if (savedInstanceState == null) {

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        } else {
            fragment = (AMDAnnouncementFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        // Created before the item check so onResume and onPause always find a Handler, even when
        // onCreate finishes early.
        handler = new Handler();

        AMDAnnouncementItem item = getIntent().getParcelableExtra("com.allavo.data.ANNOUNCEMENT_DATA");
        if (null == item) {
            // no item found WTF?
            Manager.logException("bug_no_announcement", "No item was found in the intent data WTF");
            finish();
        } else {
            AMDLogger.LogDebug(Log.DEBUG, TAG, "onCreate() " + item.getId());
            //save announcement in the event log
            AMDEntityUpdates.Builder builder = new AMDEntityUpdates.Builder();
            // This local handler shadows the Handler field for the rest of the block; the field
            // keeps the instance created above.
            AMDBaseEventLogDataHandler handler = AMDEventLogFactory.getInstance().getHandlerForType(0);
            HashMap<String, AMDAnnouncementRestEntity> map = new HashMap<String, AMDAnnouncementRestEntity>();
            // The entity copies the item's id, creation time, content, event id and creator, plus
            // a final argument of 1, and the map is keyed by that same id.
            AMDAnnouncementRestEntity entity = new AMDAnnouncementRestEntity(item.getId(), item.getCreatedAt(),
                    item.getContent(), item.getEventId(), item.getCreator(), 1);
            map.put(item.getId(), entity);
            builder.setAnnouncementsMap(map);
            handler.applyItemsWrapper(AMDEventLogManager.NEW_UPDATES, false, builder.build(), 0);

        }
    }

    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(runnable);
    }
    protected void onResume() {
        super.onResume();
        handler.postDelayed(runnable, POLL_PERIOD);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
       // Returning false keeps any options menu from being shown.
       return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean isReactToPendingTransitions() {
        return false;
    }
}

/*
 * Draws an announcement's relative time and content from the host activity's intent, and closes
 * the host when the approve button is tapped or the intent holds no item. onCreateView binds both
 * text views and fills them; afterwards the host calls updateTime to refresh only the time label.
 */
package com.allavo.ui.announcement;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allavo.R;
import com.allavo.mngrs.Manager;
import com.allavo.model.announcement.AMDAnnouncementItem;
import com.allavo.ui.AMDBaseFragment;
import com.allavo.ui.widget.AMDTextView;
import com.allavo.util.DateHelper;

public class AMDAnnouncementFragment extends AMDBaseFragment {
    private AMDTextView mTimeTV;
    private AMDTextView mContentTV;

    public AMDAnnouncementFragment() {

        super();
    }

    @Override
    public View  onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View rootView = inflater.inflate(R.layout.amd_fragment_announcement, container, false);
        mTimeTV = (AMDTextView) rootView.findViewById(R.id.amd_tv_announcement_time);
        mContentTV = (AMDTextView) rootView.findViewById(R.id.amd_tv_announcement_content);

        rootView.findViewById(R.id.amd_btn_announcement_approved).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Approving just finishes the host activity; nothing is recorded here.
                getActionBarActivity().finish();
            }
        });

        Intent intent  = getActionBarActivity().getIntent();
        AMDAnnouncementItem item = intent.getParcelableExtra("com.allavo.data.ANNOUNCEMENT_DATA");
        if (null == item) {
            // Logs the intent's data string for diagnosis and finishes the host; the inflated view
            // is still returned.
            Manager.logException("bug_no_announcement", intent.getDataString());
            getActionBarActivity().finish();
        } else {
            updateTime(item);
            updateContent(item);
        }


        return rootView;
    }

    private void updateContent(AMDAnnouncementItem item) {
        String content = item.getContent();
        mContentTV.setTextNoChange(content);
    }

    /**
     * Public so the host's one-minute runnable can redraw the label; it needs onCreateView to have
     * run first, since that is where mTimeTV is bound.
     */
    public void updateTime(AMDAnnouncementItem item){
        long time = item.getCreatedAt();
        String relativeTime = DateHelper.relativeTimeSince(time);
        mTimeTV.setTextNoChange(relativeTime);
    }
}

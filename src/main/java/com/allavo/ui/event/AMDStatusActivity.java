/*
 * Builds a text box and a post button in code. On click it sends the trimmed text as an
 * announcement or a status for the current event through AMDActions. The extra read once in
 * onCreate picks both the hint and which send call is used. The activity closes with RESULT_OK
 * only when AMDActions runs the callback it is given.
 */
package com.allavo.ui.event;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.allavo.R;
import com.allavo.ui.AMDBaseActivity;
import com.allavo.ui.dialog.login.action.AMDActions;
import com.allavo.util.AMDLogger;

/**
 * Writes a text status, or with the "is_announcement" extra an announcement, for the current
 * event. Returns RESULT_OK once the upload has been handed on.
 */
public class AMDStatusActivity extends AMDBaseActivity implements View.OnClickListener {
    private static final String TAG = AMDLogger.makeLogTag(AMDStatusActivity.class);
    private static final int TEXT_LINES = 4;
    private EditText statusText;
    private boolean isAnnouncement;

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This defaults to false, so a caller that omits the extra posts a plain status.
        isAnnouncement = getIntent().getBooleanExtra("is_announcement", false);

        statusText = new EditText(this);
        statusText.setHint(isAnnouncement ? R.string.amd_announcement_hint : R.string.amd_status_hint);
        statusText.setMinLines(TEXT_LINES);
        statusText.setGravity(Gravity.TOP);
        Button sendButton = new Button(this);
        sendButton.setText(R.string.amd_post);
        sendButton.setOnClickListener(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(statusText, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(sendButton, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        // Trimming first makes text of only spaces count as empty, so such a click does nothing
        // and the screen stays open.
        String text = statusText.getText().toString().trim();
        if (text.length() == 0) {
            return;
        }
        // Setting the result and finishing are left to this callback rather than done after the
        // send call, so closing depends on AMDActions running it.
        Runnable onSent = new Runnable() {
            @Override
            public void run() {
                setResult(RESULT_OK);
                finish();
            }
        };
        if (isAnnouncement) {
            AMDActions.trySendBroadcast(this, onSent, text, getEventId());
        } else {
            AMDActions.trySendStatus(this, onSent, text, getEventId());
        }
    }
}

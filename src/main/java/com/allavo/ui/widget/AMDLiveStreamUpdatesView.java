package com.allavo.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allavo.R;

/**
 * A CustomView class, which represents the new-updates button. This button
 * hold number of new-updates from LiveStream open lists.
 *
 */
public class AMDLiveStreamUpdatesView extends AMDLinearLayoutView {

    LinearLayout mUpdatesWrapper;
    TextView mTv;
    ProgressBar mProgressBar;
    int numberOfUpdates;

    public AMDLiveStreamUpdatesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.amd_new_updates, this);
        mUpdatesWrapper = (LinearLayout) findViewById(R.id.amd_updates_view);
        mTv = (TextView) findViewById(R.id.amd_number_of_updates);
        mProgressBar = (ProgressBar) findViewById(R.id.amd_progress_bar);
        numberOfUpdates = 0;
    }


    /**
     * Increase the number of updates.
     *
     * @param number the new number of updates
     */
    public void raiseNumberOfUpdates(int number) {
        // Only a changed count is handled, so repeating the same number neither resets the text
        // nor replays the animation.
        if (number != numberOfUpdates) {
            numberOfUpdates = number;
            // Zero or negative counts are stored but change neither the text nor the visibility.
            // Hiding is left to clearNumberOfUpdates.
            if (numberOfUpdates > 0) {
                String val;
                // Every count of ten or more shows the same resource label, so 10 and 25 look
                // alike. The text only changes for counts below ten.
                if (numberOfUpdates >= 10) {
                    val = getContext().getString(R.string.amd_plus_ten);
                } else {
                    val = Integer.toString(numberOfUpdates);
                }
                // If updates-view is shown use the animation
                if (getVisibility() == VISIBLE) {
                    // Already on screen, so the new count is announced with the scale animation.
                    setText(val, true);
                } else {
                    // Set the text before the view becomes visible, so it never appears with a
                    // stale count.
                    setText(val, false);
                    // Show updates-view
                    setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Reset number of updates.
     */
    public void clearNumberOfUpdates() {
        // Back at 0, any later positive count counts as a change and shows the view again.
        numberOfUpdates = 0;
        if (getVisibility() == VISIBLE) {
            // Hide updates-view
            setVisibility(GONE);
        }

    }

    /**
     * Update the text and change the scale.
     *
     * @param text      that will be modified
     * @param isVisible will play animation
     */
    public void setText(String text, boolean isVisible) {
        mTv.setText(text);
        if (isVisible) {
            Animation animIn = AnimationUtils.loadAnimation(getContext(),
                    R.anim.amd_updates_scale_up);

            // Final because the listener below starts it once the scale-up ends.
            final Animation animOut = AnimationUtils.loadAnimation(getContext(),
                    R.anim.amd_updates_scale_down);

            animIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mTv.startAnimation(animOut);
                }
            });

            // Scale-up runs first, and its end callback chains the scale-down.
            mTv.startAnimation(animIn);
        }
    }

    /**
     * Get the text from TextView of new-updates button.
     */
    public String getText() {
        return mTv.getText().toString();
    }

    /**
     * Set the visibility of progress bar.
     */
    public void setProgressBarVisibility(int visibility) {
        mProgressBar.setVisibility(visibility);
    }

    /**
     * Set the visibility of new-updates button.
     */
    public void setLayoutWrapperVisibility(int visibility) {
        mUpdatesWrapper.setVisibility(visibility);
    }
}

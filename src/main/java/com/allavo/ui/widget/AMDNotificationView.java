package com.allavo.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.allavo.R;
import com.allavo.mngrs.ThemeMngr;

/**
 * The view used for signal the user when error happen, or just for notify user about some process.
 */
public class AMDNotificationView extends AMDTextView {

    /**
     * Theme color number used for errors.
     */
    private static final int ERROR_COLOR = 27;

    /**
     * Theme color number used for success.
     */
    private static final int MAIN_COLOR = 28;

    Handler handler;

    public AMDNotificationView(Context context) {
        super(context);
        if (isInEditMode()) return;
    }

    public AMDNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
        if (isInEditMode()) return;
    }

    public AMDNotificationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
        if (isInEditMode()) return;
    }

    @Override
    public void init(AttributeSet attrs) {
        super.init(attrs);
        if (!isInEditMode()) {
            // Created only outside edit mode, and setErrorText relies on it. Runnables run on the
            // looper of the thread that builds this view.
            handler = new Handler();
        }
    }

    private void setViewVisibility(final int visibility, boolean isAnimateBruteForce) {
        // Skip when already in the target state, unless the caller forces the animation or a fade
        // is still running.
        Animation current = getAnimation();
        boolean isAnimating = current != null && !current.hasEnded();
        if ((getVisibility() == visibility) && !isAnimateBruteForce && !isAnimating) {
            return;
        }
        Animation anim = null;
        switch (visibility) {
            case VISIBLE:
                anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                break;

            case INVISIBLE:
                anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
                break;

            default:
                break;
        }
        // No fill-after, so the view drops the animation's end state. The setVisibility call in
        // onAnimationEnd sets the final state, so getVisibility keeps its old value until the fade
        // ends.
        anim.setFillAfter(false);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(visibility);
            }
        });
        startAnimation(anim);
    }

    /**
     * Set the error text and show the error view, and call to clear error after 3 seconds.
     *
     * @param text to show as error.
     */
    public void setErrorText(String text) {
        int col = ThemeMngr.getColorByNumber(ERROR_COLOR);
        setBackgroundColor(col);
        setText(text);
        // Forced, so each new error fades in again even while the view is already showing.
        setViewVisibility(VISIBLE, true);
        // Cancel any pending clear so only the latest error's timer runs. For example, two errors
        // 2 s apart hide 3 s after the second one.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clearErrorText();
            }
        }, 3000);
    }

    /**
     * Set the success text and show the success view.
     *
     * @param text to show as success.
     */
    public void setSuccessText(String text) {
        int col = ThemeMngr.getColorByNumber(MAIN_COLOR);
        setBackgroundColor(col);
        setText(text);
        // No timer is scheduled, so success text stays until clearErrorText is called. A clear
        // still pending from an earlier error is cancelled here.
        handler.removeCallbacksAndMessages(null);
        setViewVisibility(VISIBLE, false);
    }

    /**
     * Clear the error or success text.
     */
    public void clearErrorText() {
        // INVISIBLE, not GONE, so the view keeps its layout space.
        setViewVisibility(INVISIBLE, false);
    }

}

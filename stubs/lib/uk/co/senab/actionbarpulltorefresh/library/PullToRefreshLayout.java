// Stands in for ActionBar-PullToRefresh's PullToRefreshLayout (chrisbanes, not served): support-v4's
// SwipeRefreshLayout does the pull and shows the spinner; the listener is told when a pull is
// released into a refresh. The header view holds the library's ptr_text and ptr_progress views for
// the app to colour; it is not shown.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allavo.R;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

public class PullToRefreshLayout extends SwipeRefreshLayout {

    private View headerView;
    private float scrollDistance;
    private uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener listener;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setup(uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener listener, Options options) {
        this.listener = listener;
        scrollDistance = options.scrollDistance;
        applyScrollDistance(getHeight());
    }

    // SwipeRefreshLayout's own listener waits for the spinner's animation; this one is told on the
    // release, by touch or by nested scroll, that starts the refresh.
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean wasRefreshing = isRefreshing();
        boolean handled = super.onTouchEvent(ev);
        notifyIfStarted(wasRefreshing);
        return handled;
    }

    @Override
    public void onStopNestedScroll(View target) {
        boolean wasRefreshing = isRefreshing();
        super.onStopNestedScroll(target);
        notifyIfStarted(wasRefreshing);
    }

    private void notifyIfStarted(boolean wasRefreshing) {
        if (!wasRefreshing && isRefreshing() && listener != null) {
            listener.onRefreshStarted(this);
        }
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    public View getHeaderView() {
        if (headerView == null) {
            LinearLayout header = new LinearLayout(getContext());
            header.setOrientation(LinearLayout.VERTICAL);
            TextView text = new TextView(getContext());
            text.setId(R.id.ptr_text);
            header.addView(text);
            SmoothProgressBar progress = new SmoothProgressBar(getContext());
            progress.setId(R.id.ptr_progress);
            header.addView(progress);
            headerView = header;
        }
        return headerView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyScrollDistance(h);
    }

    private void applyScrollDistance(int height) {
        if (scrollDistance > 0 && height > 0) {
            setDistanceToTriggerSync((int) (height * scrollDistance));
        }
    }
}

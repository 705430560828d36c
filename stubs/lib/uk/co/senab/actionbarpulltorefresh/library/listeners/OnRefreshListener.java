// Stands in for ActionBar-PullToRefresh's OnRefreshListener (chrisbanes, not served): told when a
// pull starts a refresh.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    void onRefreshStarted(View view);
}

package com.allavo.interfaces;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

/**
 * Implemented by containers asked for a pull-to-refresh attacher. Callers must handle a null
 * result.
 */
public interface OnPullListener {
    /**
     * a container should try to look for a parent layout that is responsible for having a pull to refresh action attached
     *
     * @return - the attacher, maybe null in any case
     */
    PullToRefreshAttacher getPullToRefreshAttacher();
}

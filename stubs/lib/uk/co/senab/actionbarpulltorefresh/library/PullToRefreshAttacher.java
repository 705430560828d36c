// Stands in for ActionBar-PullToRefresh's PullToRefreshAttacher (chrisbanes, not served): the app
// only names it as a return type, and no code makes one.
package uk.co.senab.actionbarpulltorefresh.library;

public class PullToRefreshAttacher {
}

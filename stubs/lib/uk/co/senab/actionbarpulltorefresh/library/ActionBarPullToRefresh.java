// Stands in for ActionBar-PullToRefresh's ActionBarPullToRefresh (chrisbanes, not served): sets up
// a PullToRefreshLayout with a listener and options.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

    public static SetupWizard from(Activity activity) {
        return new SetupWizard();
    }

    public static class SetupWizard {

        private OnRefreshListener listener;
        private Options options = Options.create().build();

        /** SwipeRefreshLayout pulls on its child whatever it is. */
        public SetupWizard allChildrenArePullable() {
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            this.listener = listener;
            return this;
        }

        public SetupWizard options(Options options) {
            this.options = options;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            layout.setup(listener, options);
        }
    }
}

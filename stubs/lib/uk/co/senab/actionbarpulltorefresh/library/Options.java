// Stands in for ActionBar-PullToRefresh's Options (chrisbanes, not served): how far a pull must go.
package uk.co.senab.actionbarpulltorefresh.library;

public class Options {

    final float scrollDistance;

    private Options(float scrollDistance) {
        this.scrollDistance = scrollDistance;
    }

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {

        private float scrollDistance;

        /** SwipeRefreshLayout refreshes when the pull is released, which is what true asks for. */
        public Builder refreshOnUp(boolean refreshOnUp) {
            return this;
        }

        /** The pull that starts a refresh, as a part of the layout's height; 0 keeps the default. */
        public Builder scrollDistance(float distance) {
            scrollDistance = distance;
            return this;
        }

        public Options build() {
            return new Options(scrollDistance);
        }
    }
}

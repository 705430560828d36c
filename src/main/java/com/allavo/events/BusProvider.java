package com.allavo.events;

import com.squareup.otto.Bus;

/**
 * The app's single event bus; register and unregister on the main thread.
 */
public final class BusProvider {
    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}

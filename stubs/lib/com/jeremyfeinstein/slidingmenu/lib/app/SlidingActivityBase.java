// Stands in for SlidingMenu's SlidingActivityBase (not served): marks an activity that hosts a
// SlidingActivityHelper; the app's activity declares the sliding methods itself.
package com.jeremyfeinstein.slidingmenu.lib.app;

public interface SlidingActivityBase {
}

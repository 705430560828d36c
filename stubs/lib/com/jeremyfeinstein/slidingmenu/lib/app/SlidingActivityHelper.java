// Stands in for SlidingMenu's SlidingActivityHelper (not served): builds the activity's
// SlidingMenu and, after onCreate, puts it where the content view was, holding that content.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingActivityHelper {

    private static final String KEY_OPEN = "SlidingActivityHelper.open";

    private final Activity activity;
    private SlidingMenu menu;
    private View above;
    private boolean slidingActionBar;
    private boolean openOnStart;

    public SlidingActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void onCreate(Bundle savedInstanceState) {
        menu = new SlidingMenu(activity);
        openOnStart = savedInstanceState != null && savedInstanceState.getBoolean(KEY_OPEN);
    }

    /** Moves the content view (or, with the action bar sliding, the whole window) into the menu. */
    public void onPostCreate(Bundle savedInstanceState) {
        View content = slidingActionBar ? ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0) : above;
        ViewGroup parent = (ViewGroup) content.getParent();
        int index = parent.indexOfChild(content);
        parent.removeViewAt(index);
        menu.setContent(content);
        parent.addView(menu, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (openOnStart) {
            menu.showMenu();
        }
    }

    public View findViewById(int id) {
        return menu.findViewById(id);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(KEY_OPEN, menu.isMenuShowing());
    }

    public void registerAboveContentView(View v, LayoutParams params) {
        above = v;
    }

    public void setBehindContentView(View v, LayoutParams params) {
        menu.setMenu(v);
    }

    public SlidingMenu getSlidingMenu() {
        return menu;
    }

    public void setSlidingActionBarEnabled(boolean b) {
        slidingActionBar = b;
    }

    public void toggle() {
        menu.toggle();
    }

    public void showContent() {
        menu.showContent();
    }

    public void showMenu() {
        menu.showMenu();
    }

    /** The app sets no secondary menu, so there is none to show. */
    public void showSecondaryMenu() {
    }

    /** Back closes an open menu. */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && menu.isMenuShowing()) {
            menu.showContent();
            return true;
        }
        return false;
    }
}

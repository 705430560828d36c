package com.allavo.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.allavo.R;
import com.allavo.facades.AMDActivityFacade;
import com.allavo.interfaces.EventHolder;
import com.allavo.interfaces.IIActivityFacadeHolder;
import com.allavo.interfaces.IIShowAnnouncement;
import com.allavo.interfaces.IISinglePhotoLauncher;
import com.allavo.interfaces.UserLoginObserver;
import com.allavo.mngrs.Manager;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.model.announcement.AMDAnnouncementItem;
import com.allavo.model.general.AMDGeneralItem;
import com.allavo.ui.dialog.login.AMDLoginDialogFragment;
import com.allavo.util.AMDEntityActionMngr;
import com.allavo.util.AMDLogger;

/**
 * Base of the app's screens. It drives one lazily created AMDActivityFacade through the life cycle
 * the way AMDAlmalenceActivity does, and carries the login observers, the item context menu and
 * the back-press hooks that subclasses use.
 */
public abstract class AMDBaseActivity extends ActionBarActivity implements IIActivityFacadeHolder,
        EventHolder, IIShowAnnouncement, IISinglePhotoLauncher, AMDLoginDialogFragment.OnDialogClosed,
        UserLoginObserver {

    /**
     * Request code used when opening the single photo view from this screen.
     */
    public static final int SINGLE_PHOTO = 102;
    private AMDActivityFacade tasksFacade;
    private AMDOnLogin onLogin;
    private AMDEntityActionMngr entityActionMngr;
    /**
     * Read by subclasses in reactToOnBackPressed; starts true.
     */
    private boolean isReactToOnBackPressed = true;

    private final Runnable saveItemRunnable = new Runnable() {
        @Override
        public void run() {
            getEntityActionMngr().saveItem();
        }
    };

    public abstract String getTag();

    @Override
    public AMDActivityFacade getActivityFacade() {
        // Created on first use, so it exists when onCreate calls it before super.onCreate.
        // isEventIdMatter is read only once, at that moment.
        if (tasksFacade == null) {
            tasksFacade = new AMDActivityFacade(isEventIdMatter());
        }
        return tasksFacade;
    }

    public AMDOnLogin getOnLogin() {
        if (onLogin == null) {
            onLogin = new AMDOnLogin();
        }
        return onLogin;
    }

    private AMDEntityActionMngr getEntityActionMngr() {
        if (entityActionMngr == null) {
            entityActionMngr = new AMDEntityActionMngr(this);
        }
        return entityActionMngr;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The facade gets the state before the superclass creates the screen, and again after it.
        getActivityFacade().preSuperOnCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        getActivityFacade().onCreate(this, savedInstanceState, isTakeCareOfEvent());
        getOnLogin().registerObserver(this);
        AMDLogger.LogDebug(Log.INFO, getTag(), "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        getActivityFacade().onResume(this);
        setStatusAndNavigationColors();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getActivityFacade().onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getOnLogin().removeObserver(this);
        getActivityFacade().onDestroy(this);
        AMDLogger.LogDebug(Log.INFO, getTag(), "onDestroy");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        getActivityFacade().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        getActivityFacade().onSaveInstance(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getActivityFacade().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivityFacade().onActivityResult(data);
    }

    @Override
    public ComponentName startService(Intent service) {
        // Every service start is reported to the facade before the service is actually started.
        getActivityFacade().onStartService(service);
        return super.startService(service);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        getActivityFacade().onStartActivityForResult(intent);
        super.startActivityForResult(intent, requestCode);
        if (isReactToPendingTransitions()) {
            Manager.setPendingTransition(this);
        }
    }

    @Override
    public void finish() {
        super.finish();
        if (isReactToPendingTransitions()) {
            Manager.setPendingTransition(this);
        }
    }

    /**
     * Whether starting and finishing this screen use the app's fade transition.
     */
    public boolean isReactToPendingTransitions() {
        return true;
    }

    @Override
    public void onBackPressed() {
        reactToOnBackPressed();
    }

    /**
     * Every back press comes here; subclasses decide with isReactToOnBackPressed what it does.
     */
    protected void reactToOnBackPressed() {
        super.onBackPressed();
    }

    public boolean isReactToOnBackPressed() {
        return isReactToOnBackPressed;
    }

    public void setReactToOnBackPressed(boolean isReactToOnBackPressed) {
        this.isReactToOnBackPressed = isReactToOnBackPressed;
    }

    @Override
    public String getEventId() {
        return getActivityFacade().getEventId();
    }

    @Override
    public void setEventId(String eventId) {
        getActivityFacade().setEventId(eventId);
    }

    /**
     * Check if we need eventId in bundle.
     */
    protected boolean isEventIdMatter() {
        return true;
    }

    /**
     * Whether onCreate takes the event id from the intent's "event_id" extra.
     */
    protected boolean isTakeCareOfEvent() {
        return true;
    }

    /**
     * The id of the view that permission snackbars are shown in.
     */
    protected int getLayoutIdToFind() {
        return android.R.id.content;
    }

    protected View getPermissionsLayout() {
        return findViewById(getLayoutIdToFind());
    }

    /**
     * The colour for the status and navigation bars, or null to leave them as they are.
     */
    protected Integer getStatusBarColor() {
        return ThemeMngr.getColorByNumber(ThemeMngr.MAIN_21);
    }

    protected void setStatusAndNavigationColors() {
        Integer color = getStatusBarColor();
        if (color != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
            getWindow().setNavigationBarColor(color);
        }
    }

    @Override
    public boolean isImmediateShowAnnouncement() {
        return false;
    }

    @Override
    public void onAnnouncementAdded(Activity activity, AMDAnnouncementItem item) {
        getActivityFacade().onAnnouncementAdded(activity, item);
    }

    @Override
    public void showSinglePhotoView(int[] dimensions, AMDGeneralItem item, boolean isShowAnimation) {
        AMDSinglePhotoViewShower.showSinglePhotoView(this, dimensions, item, isShowAnimation, SINGLE_PHOTO);
    }

    /**
     * Called when the login dialog or a screen finishes a login or logout; on success the
     * registered observers are told and the pending action runs.
     */
    @Override
    public void onLoginProcessFinished(boolean isSuccess) {
        if (isSuccess) {
            getOnLogin().notifyObservers();
        }
    }

    @Override
    public void onLogin() {
    }

    /**
     * The menu for a view whose tag is the AMDGeneralItem it shows; AMDEntityActionMngr hides the
     * entries that do not apply.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AMDGeneralItem item = (AMDGeneralItem) v.getTag();
        menu.add(Menu.NONE, R.id.amd_menu_share, Menu.NONE, R.string.amd_share);
        menu.add(Menu.NONE, R.id.amd_menu_save, Menu.NONE, R.string.amd_save_photo);
        menu.add(Menu.NONE, R.id.amd_menu_report, Menu.NONE, getString(R.string.amd_report_item, item.getType()));
        menu.add(Menu.NONE, R.id.amd_menu_delete, Menu.NONE, "");
        AMDEntityActionMngr.setMenu(menu, item, saveItemRunnable, isShowShareOption(), this);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return getEntityActionMngr().reactToSelection(item, getDeletionRunnable(), getReportRunnable())
                || super.onContextItemSelected(item);
    }

    protected boolean isShowShareOption() {
        return false;
    }

    /**
     * Runs after a deletion from the context menu has been queued; null for none.
     */
    protected Runnable getDeletionRunnable() {
        return null;
    }

    /**
     * Runs after a report from the context menu has been queued; null for none.
     */
    protected Runnable getReportRunnable() {
        return null;
    }
}

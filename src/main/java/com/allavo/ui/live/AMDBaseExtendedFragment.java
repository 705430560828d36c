/*
 * Gives list fragments a ListView backed by a CursorAdapter, with helpers that unwrap
 * header-wrapped adapters and swap cursors. It also picks one of two image display option sets
 * depending on whether the list is moving. Between onAttach and onDetach it is registered as an
 * updates receiver with the hosting activity's facade, so the host must implement
 * IIActivityFacadeHolder. The image options are null until onCreateView has run.
 */
package com.allavo.ui.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.allavo.R;
import com.allavo.interfaces.IIActivityFacadeHolder;
import com.allavo.interfaces.OnReceiveBroadcast;
import com.allavo.mngrs.Manager;
import com.allavo.service.enums.AMDEntityTypeEnum;
import com.allavo.ui.AMDBaseFragment;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

/**
 * AMDFragment extension that uses adapters with cursors -- it can query cursor in
 * background and handle/parse the results.
 */

public abstract class AMDBaseExtendedFragment extends AMDBaseFragment
        implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener, OnReceiveBroadcast {

    /**
     * Subclasses supply this through setListView; getAdapter, setAdapter and swapCursor
     * dereference it, so it must be set before any of them is called.
     */
    private ListView listView;
    /**
     * Set from outside through setListMoving; it decides which option set
     * getCurrentUserPhotoOptions returns.
     */
    private boolean isListMoving = false;

    /**
     * Both option sets are built in setUserImageLoadingOptions and stay null until onCreateView
     * runs.
     */
    private DisplayImageOptions userIdlePhotoOptions;
    private DisplayImageOptions userMovingPhotoOptions;

    public ListView getListView() {
        return listView;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Once header or footer views are added, ListView wraps the adapter in a
     * HeaderViewListAdapter; unwrapping returns the adapter the subclass installed, so the casts
     * below still work.
     */
    public ListAdapter getAdapter() {
        return (listView.getAdapter() instanceof HeaderViewListAdapter) ? ((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter() : listView.getAdapter();
    }

    public void setAdapter(CursorAdapter adapter) {
        listView.setAdapter(adapter);
    }

    /**
     * The cast relies on the unwrapped adapter being the CursorAdapter given to setAdapter;
     * CursorAdapter.swapCursor does not close the cursor it replaces, and its return value is
     * dropped here.
     */
    protected void swapCursor(Cursor mCursor) {
        ((CursorAdapter)getAdapter()).swapCursor(mCursor);
    }

    public boolean isListMoving() {
        return isListMoving;
    }

    public void setListMoving(boolean listMoving) {
        isListMoving = listMoving;
    }

    public DisplayImageOptions getCurrentUserPhotoOptions() {
        return isListMoving() ? userMovingPhotoOptions : userIdlePhotoOptions;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Built before delegating so both option sets exist by the time the subclass creates its
        // list views and binds images.
        setUserImageLoadingOptions();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void setUserImageLoadingOptions() {
        // Both sets use an 800 ms fade and the same placeholder for loading and failure; the
        // moving set fades images from network, disk and memory, while the idle set fades only
        // network loads.
        userMovingPhotoOptions = Manager.getDisplayOptions()
                .displayer(new FadeInBitmapDisplayer(800, true, true, true))
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.ic_amd_placeholder)
                .showImageOnFail(R.drawable.ic_amd_placeholder)
                .build();
        userIdlePhotoOptions = Manager.getDisplayOptions()
                .displayer(new FadeInBitmapDisplayer(800, true, false, false))
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.ic_amd_placeholder)
                .showImageOnFail(R.drawable.ic_amd_placeholder)
                .build();
    }

    //region Interfaces

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Casting the host to IIActivityFacadeHolder throws ClassCastException for an activity
        // that does not implement it; the registration is undone in onDetach.
        super.onAttach(activity);
        ((IIActivityFacadeHolder)activity).getActivityFacade().addUpdatesReceiver(this);
    }

    @Override
    public void onDetach() {
        ((IIActivityFacadeHolder)getActionBarActivity()).getActivityFacade().removeUpdatesReceiver(this);
        // Unregisters from the facade before the superclass detach runs, mirroring the
        // registration made in onAttach.
        super.onDetach();
    }

    //endregion

    protected void showErrorDialog(Intent intent, Context ctx, AMDEntityTypeEnum uploadType) {
        int msg = -1;

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(ctx);
        int title = R.string.action_title_failure; // title of the dialog.
        if (msg != -1) {

            alertDialog.setTitle(title);
            alertDialog.setMessage(msg);
            alertDialog.setPositiveButton(getResources().getString(R.string.button_ok), new AlertDialog.OnClickListener() {
                public void onClick(final DialogInterface dialog, final int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.show();
        }
    }

}

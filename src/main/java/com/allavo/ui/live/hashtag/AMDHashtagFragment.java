/*
 * Feed list for the host activity's current hashtag. The feed URI, the observer URI, the earliest
 * entry and requests for earlier pages are all built from the tag read through the host on each
 * call, so they follow any tag change. A loader covers the list until a nonzero batch of updates
 * arrives, and refreshLoader brings it back after the tag changes. The host must implement
 * IIAMDHashtagHolder.
 */
package com.allavo.ui.live.hashtag;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allavo.R;
import com.allavo.interfaces.IIAMDHashtagHolder;
import com.allavo.provider.AMDContract;
import com.allavo.server.sync.AMDBaseEventLogDataHandler;
import com.allavo.service.AMDNetworkEventOperationsService;
import com.allavo.ui.live.AMDBaseFeedFragment;
import com.allavo.ui.widget.AMDLoaderView;

public class AMDHashtagFragment extends AMDBaseFeedFragment implements IIAMDRefreshFragment {

    /**
     * Set only between onAttach and onDetach, so getHashtag is only valid while attached.
     */
    IIAMDHashtagHolder hashtagHolder;
    private AMDLoaderView loaderView;

    public static AMDHashtagFragment getInstance() {
        AMDHashtagFragment fragment = new AMDHashtagFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);

        loaderView = (AMDLoaderView) root.findViewById(R.id.amd_hashtag_loader);
        // The loader starts visible, and the empty indicator in the footer is hidden so it is not
        // shown while loading.
        loaderView.setVisibility(View.VISIBLE);

        footerView.findViewById(R.id.amd_empty).setVisibility(View.GONE);


        return root;
    }

    @Override
    public void refreshLoader() {
        // The content observer is dropped and registered again after the host switches tags. The
        // list stays hidden behind the loader until onUpdatesArrived reports updates.
        unregisterContentObserver();
        registerContentObserver(getActionBarActivity());

        getListView().setVisibility(View.INVISIBLE);
        loaderView.setVisibility(View.VISIBLE);

    }

    @Override
    public void onAttach(Activity activity) {
        // The cast comes before super.onAttach and throws ClassCastException if the host lacks
        // IIAMDHashtagHolder.
        hashtagHolder = (IIAMDHashtagHolder) activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hashtagHolder = null;
    }

    @Override
    protected void setPullToRefresh(View rootView) {

    }

    public String getHashtag() {
        return hashtagHolder.getHashtag();
    }

    @Override
    protected Uri getFeedUri(String eventId, String userRole) {
        // Passing the tag as the last argument scopes the URI to one hashtag within the event and
        // user role.
        String args = getHashtag();
        return AMDContract.HashtagFeed.buildEventHashtagFeedUri(eventId, userRole, args);
    }

    @Override
    protected Uri getFeedObserverUri(String eventId, String userRole) {
        String args = getHashtag();
        return AMDContract.HashtagFeed.buildEventHashtagFeedObserverUri(eventId, userRole, args);
    }

    @Override
    protected void onUpdatesArrived(int nbrOfUpdates) {
        // A batch of zero leaves the loader showing, so an empty result keeps the list hidden.
        if (nbrOfUpdates > 0) {
            getListView().setVisibility(View.VISIBLE);
            loaderView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.amd_fragment_hashtag_feed;
    }

    @Override
    protected boolean isHideBottomViews() {
        return true;
    }

    @Override
    protected void handleNumberOfItems(int actualUpdatesSize) {
        // not necessary
    }

    @Override
    protected void updateNumberOfNewUpdates() {
        // not necessary
    }

    @Override
    protected void goToLastKnownPosition(int amdEventItemId) {
        // not necessary
    }

    @Override
    protected String getEarliestLogEntity() {
        // The earliest entry is looked up only among entries for the current tag.
        return AMDBaseEventLogDataHandler.getEarliestEventLogEntity(getEventId(), getHashtag());
    }

    @Override
    protected void getEarlierUpdates() {
        // Earlier pages are requested with the current tag.
        AMDNetworkEventOperationsService.startActionGetEarlierUpdates(getActionBarActivity().getApplicationContext(), getEventId(), getHashtag());
    }
}

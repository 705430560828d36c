/*
 * Shows the current event's photo, title, date and optional description in a sidebar screen, plus
 * an edit button shown only when the event's permissions allow editing. onCreateView fills the
 * views once from GlobalDataStore. Afterwards updateData refreshes the same views from an
 * AMDEventItem, because onAttach registers the fragment with the host activity for metadata
 * updates. The view fields are set only in onCreateView, so updateData and setEditButtonVisibility
 * need the view to exist first. The listener is removed in onDetach before the superclass detach
 * runs.
 */
package com.allavo.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavo.R;
import com.allavo.analytics.MixPanelHelper;
import com.allavo.interfaces.OnMetaDataUpdate;
import com.allavo.interfaces.OnMetaDataUpdateContainer;
import com.allavo.interfaces.SidebarFragment;
import com.allavo.mngrs.GlobalDataStore;
import com.allavo.mngrs.Manager;
import com.allavo.model.event.AMDEventItem;
import com.allavo.ui.eventedit.AMDEditEventActivity;
import com.allavo.util.AMDLogger;
import com.nostra13.universalimageloader.core.ImageLoader;

public class AMDInformationFragment extends AMDSidebarActionBarFragment implements SidebarFragment,
        OnMetaDataUpdate {
    private static final String TAG = "AMDInformationFragment";
    private static final String INFORMATION = "information";
    TextView eventName;
    TextView eventDate;
    TextView eventDescription;
    ImageView eventPicture;
    View divider;
    View editBtn;

    public AMDInformationFragment() {
        // A retained fragment keeps this object and its fields across activity recreation, while
        // onCreateView still runs again and rebinds every view field.
        setRetainInstance(true);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // The superclass makes the launch request first, so the transition set here follows an
        // activity that has already been requested.
        Manager.setPendingTransition(getActivity());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and 4567 is the request code the edit button uses;
        // that result is only logged here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4567:
                    AMDLogger.LogDebug(Log.INFO, TAG, "onActivityResult");
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onLogin() {
        // Logging in can change the event permissions, so the edit button's visibility is
        // recomputed.
        setEditButtonVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.amd_fragment_information, container, false);
        // Setting even a null listener makes the root clickable, so taps on empty areas are
        // consumed here instead of reaching views underneath.
        view.setOnClickListener(null);

        GlobalDataStore gds = GlobalDataStore.getInstance();

        eventPicture = (ImageView) view.findViewById(R.id.amd_informationEventPhoto);
        eventName = (TextView) view.findViewById(R.id.amd_informationEventName);
        eventDate = (TextView) view.findViewById(R.id.amd_informationEventDate);

        eventDescription = (TextView) view.findViewById(R.id.amd_informationEventDescription);
        divider = view.findViewById(R.id.amd_informationEventDivider);

        editBtn = view.findViewById(R.id.amd_editEvent);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MixPanelHelper.getInstance().reportEditEventScreenOpened(INFORMATION);
                Intent intent = new Intent(getActivity(), AMDEditEventActivity.class);
                // The edit screen is launched through the host activity with request code 4567.
                getActionBarActivity().startActivityForResult(intent, 4567);
            }
        });

        ImageLoader.getInstance().displayImage(gds.getEventThemePhoto(), eventPicture, Manager.getDisplayOptions().build());

        eventName.setText(gds.getEventTitle());
        eventDate.setText(Manager.getEventDateString());
        String descr = gds.getEventDescription();
        // A null or empty description hides both the text and its divider rather than leaving a
        // blank block; for example "" takes the else branch.
        if (descr != null && descr.length() > 0) {
            eventDescription.setText(descr);
        } else {
            divider.setVisibility(View.GONE);
            eventDescription.setVisibility(View.GONE);
        }
        // This must come after editBtn is looked up, because setEditButtonVisibility reads that
        // field.
        setEditButtonVisibility();

        return view;
    }

    private void setEditButtonVisibility() {
        // edit button
        boolean isEditable = Manager.isAllowEdit(GlobalDataStore.getInstance().getEventPermissions(getEventId()));
        if (isEditable) {
            editBtn.setVisibility(View.VISIBLE);
        } else {
            editBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getTitle() {
        return getString(R.string.amd_information);
    }

    @Override
    public void updateData(AMDEventItem event) {
        // The views are updated in place, so onCreateView must have run first or these fields are
        // still null.
        eventName.setText(event.title);
        String description = event.description;
        // Unlike onCreateView, this handles both directions, because an earlier update may have
        // hidden the description that this event now has.
        if (description != null && description.length() != 0) {
            eventDescription.setText(description);
            showEventDescription();
        } else {
            hideEventDescription();
        }
        ImageLoader.getInstance().displayImage(event.getEventPhoto(), eventPicture, Manager.getDisplayOptions().build());
        // The date is built from the event's start_date_int rather than from the stored value that
        // onCreateView uses.
        eventDate.setText(Manager.getEventDateString(event.start_date_int));
    }

    private void showEventDescription() {
        divider.setVisibility(View.VISIBLE);
        eventDescription.setVisibility(View.VISIBLE);
    }

    private void hideEventDescription() {
        // if event description empty dont show
        eventDescription.setText("");
        divider.setVisibility(View.GONE);
        eventDescription.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((OnMetaDataUpdateContainer) getActionBarActivity()).addOnMetaDataUpdateListener(this);
    }

    @Override
    public void onDetach() {
        ((OnMetaDataUpdateContainer) getActionBarActivity()).removeOnMetaDataUpdateListener(this);
        super.onDetach();
    }
}

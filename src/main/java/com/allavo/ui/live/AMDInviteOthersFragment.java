/*
 * Presents an invitation screen with the event's QR image and three buttons that send the same
 * invitation text by SMS, through the system share sheet, or by email. The QR is loaded from
 * GlobalDataStore in onCreateView. It is reloaded from event.qr_url when the host activity, which
 * the fragment registers with in onAttach, reports new metadata through updateData. onClick
 * rebuilds the subject and body from the stored event title and link on every tap, so they always
 * reflect the latest stored values, then picks the channel by the clicked view's id.
 */
package com.allavo.ui.live;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.allavo.R;
import com.allavo.interfaces.OnMetaDataUpdate;
import com.allavo.interfaces.OnMetaDataUpdateContainer;
import com.allavo.interfaces.SidebarFragment;
import com.allavo.mngrs.GlobalDataStore;
import com.allavo.mngrs.Manager;
import com.allavo.model.event.AMDEventItem;
import com.allavo.ui.widget.AMDNewThrobberImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class AMDInviteOthersFragment extends AMDSidebarActionBarFragment implements SidebarFragment, View.OnClickListener, OnMetaDataUpdate {

    AMDNewThrobberImageView mEventQR;

    public AMDInviteOthersFragment() {
        // Being retained keeps the fragment object across activity recreation; the views,
        // including mEventQR, are rebound in each onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.amd_fragment_invite_others, container, false);
        // A null listener still makes the root clickable, so it swallows taps that would otherwise
        // fall through to views behind the sidebar.
        root.setOnClickListener(null);

        mEventQR = (AMDNewThrobberImageView) root.findViewById(R.id.amd_qr);

        View inviteOthers = root.findViewById(R.id.amd_inviteOthersHost);
        // The QR view's parent must be a RelativeLayout, or this cast fails.
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mEventQR.getLayoutParams();

        inviteOthers.setVisibility(View.VISIBLE);
        // This places the QR below the invite host view that was just made visible; setting the
        // params back on the view triggers a new layout with the rule applied.
        mParams.addRule(RelativeLayout.BELOW, R.id.amd_inviteOthersHost);

        mEventQR.setLayoutParams(mParams);

        View text = root.findViewById(R.id.amd_invite_others_text);
        View share = root.findViewById(R.id.amd_invite_others_share);
        View email = root.findViewById(R.id.amd_invite_others_email);

        // The QR loads asynchronously with the fade-in options built below.
        ImageLoader.getInstance().displayImage(GlobalDataStore.getInstance().getEventQrUrl(), mEventQR, getDisplayImageOptions());

        text.setOnClickListener(this);
        share.setOnClickListener(this);
        email.setOnClickListener(this);

        return root;
    }

    private DisplayImageOptions getDisplayImageOptions() {
        // The shared options are extended with an 800 ms fade that only plays for images loaded
        // from the network, not from disk or memory cache, and resetViewBeforeLoading clears the
        // old QR before a new one loads; a fresh options object is built on each call.
        return Manager.getDisplayOptions()
                .displayer(new FadeInBitmapDisplayer(800, true, false, false))
                .resetViewBeforeLoading(true).build();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getTitle() {
        return getString(R.string.amd_invite_others);
    }

    @Override
    public void onClick(View v) {
        GlobalDataStore gds = GlobalDataStore.getInstance();
        String subject = getString(R.string.amd_invitation_subject, gds.getEventTitle());
        String link = gds.getEventLink();
        // A null link becomes "" because formatting a null argument would put the word "null" into
        // the invitation text.
        if (link == null) {
            link = "";
        }
        String text = getString(R.string.amd_invitation_text, gds.getEventTitle(), link);
        // Only the three views registered in onCreateView use this listener; any other id does
        // nothing.
        switch (v.getId()) {
            case R.id.amd_invite_others_text:
                sendSMS(text);
                break;
            case R.id.amd_invite_others_share:
                Manager.share(text, getActionBarActivity());
                break;
            case R.id.amd_invite_others_email:
                sendEmail(text, subject);
                break;
        }
    }

    private void sendEmail(String defaultText, String subj) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subj);
        emailIntent.putExtra(Intent.EXTRA_TEXT, defaultText);
        // The message/rfc822 type limits the handlers to apps that accept email messages.
        emailIntent.setType("message/rfc822");
        try {
            startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            // No app can handle the email intent; the screen stays as it is.
        }
    }

    private void sendSMS(String defaultSmsText) {
        String msg = defaultSmsText;

        // From KitKat on, a plain-text ACTION_SEND is pinned to the default SMS app when one is
        // set; with no default the intent stays untargeted, so any app that accepts text can take
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
            if (defaultSmsPackageName != null) {
                sendIntent.setPackage(defaultSmsPackageName);
            }
            startActivity(sendIntent);
        } else {
            // Before KitKat, an sms: URI with the "sms_body" extra is used, and a long toast
            // appears when no app can handle it.
            Intent sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.setData(Uri.parse("sms:"));
            sendIntent.putExtra("sms_body", msg);
            try {
                startActivity(sendIntent);
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(getActionBarActivity(),
                        getActionBarActivity().getString(R.string.amd_text_msg_not_supported), Toast.LENGTH_LONG).show();
            }
        }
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

    @Override
    public void updateData(AMDEventItem event) {
        // Only the QR needs refreshing here, because the invitation text is read fresh from
        // GlobalDataStore on each click.
        ImageLoader.getInstance().displayImage(event.qr_url, mEventQR, getDisplayImageOptions());
    }
}

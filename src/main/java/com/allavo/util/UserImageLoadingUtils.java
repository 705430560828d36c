package com.allavo.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.allavo.R;
import com.allavo.oauthmodule.endpoints.AMDBaseEndpoint;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Utility class for loading user profile details and pictures
 */
public class UserImageLoadingUtils {

    /** Used to load the user photo from server and set the username in a TextView
    * @param userName username to be set to TextView
    * @param tvUserName TextView to set the username
     * @param uid Unique user id
     * @param ivPhoto {@link ImageView} in which the picture is loaded
     * @param photoSize Required size
     * @param setPlaceholder If set to true, the method sets the placeholder instead contacting the server
     * @param options display options for the image loader
    */
    public static void loadUserDetails(final String userName, final TextView tvUserName, String uid, ImageView ivPhoto, int photoSize, boolean setPlaceholder, DisplayImageOptions options){
        // With a null uid, neither the image nor the username is touched, even when userName is
        // given.
        if(uid != null) {
            ivPhoto.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if(setPlaceholder){
                // The placeholder path makes no network request.
                ivPhoto.setImageResource(R.drawable.ic_amd_placeholder);
            }else {
                // photoSize is sent as the server's minimum size.
                String usrImgUrl = String.format("%s/users/%s/picture?min_size=%d", AMDBaseEndpoint.API_URL, uid, photoSize);
                ImageAware imageAware = new ImageViewAware(ivPhoto, false);
                // The listener ignores every event, so load failures leave whatever the options
                // display.
                ImageLoader.getInstance().displayImage(usrImgUrl, imageAware, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        // nothing
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        // nothing
                    }
                });
            }
            // A null userName keeps the TextView's current text.
            if(userName != null) {
                tvUserName.setText(userName);
            }
        }
    }
}

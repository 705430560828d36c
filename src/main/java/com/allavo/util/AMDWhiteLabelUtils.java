/*
 * Picks logo drawables for the current ThemeMngr theme and changes the entrance-screen image
 * through four colors each time its animation runs. Each setter maps red, yellow and purple to
 * their drawables and keeps a default logo for any other theme. The entrance animation listener
 * reads and updates a static counter, which the two listener callbacks share.
 */
package com.allavo.util;

import android.view.View;
import android.widget.ImageView;

import com.allavo.R;
import com.allavo.interfaces.OnAnimationAListener;
import com.allavo.mngrs.ThemeMngr;
import com.allavo.ui.widget.AMDImageButtonView;

public class AMDWhiteLabelUtils {
    /**
     * Counts animation starts on the entrance image. It is static, so the count carries over
     * across screens and listener instances for the life of the process.
     */
    private static int mNumberOfImageClicks = 0;

    /**
     * Any theme other than red, yellow or purple keeps the wide logo; a null theme makes the
     * String switch throw NullPointerException.
     */
    public static void setImageOfSettingBottom(ImageView imageView){

        int imageResId = R.drawable.ic_amd_wide_logo;
        String theme = ThemeMngr.getInstance().getTheme();
        switch (theme) {
            case "red":
               imageResId = R.drawable.ic_amd_logo_top_red;
                break;
            case "yellow":
                imageResId = R.drawable.ic_amd_logo_top_yellow;
                break;
            case "purple":
                imageResId = R.drawable.ic_amd_logo_top_purple;
                break;
        }

        imageView.setImageResource(imageResId);
    }

    public static void setScanQRTopImage(ImageView imageView){

        int imageResId = R.drawable.ic_amd_logo_blue_dark;
        String theme = ThemeMngr.getInstance().getTheme();
        switch (theme) {
            case "purple":
                imageResId = R.drawable.ic_amd_logo_purple_dark;
                break;
            case "yellow":
                imageResId = R.drawable.ic_amd_logo_yellow_dark;
                break;
            case "red":
                imageResId = R.drawable.ic_amd_logo_red_dark;
                break;
        }

        imageView.setImageResource(imageResId);
    }

    public static void setSettingsBottomImage(ImageView sidebarFooterImage) {

        int imageResource = R.drawable.ic_amd_logo_blue;

        String theme = ThemeMngr.getInstance().getTheme();
        switch (theme) {
            case "purple":
                imageResource = R.drawable.ic_amd_logo_purple;
                break;
            case "yellow":
                imageResource = R.drawable.ic_amd_logo_yellow;
                break;
            case "red":
                imageResource = R.drawable.ic_amd_logo_red;
                break;
        }

        sidebarFooterImage.setImageResource(imageResource);
    }

    /**
     * The view must be an AMDImageButtonView, or the cast throws ClassCastException.
     */
    public static void scaleImage(ImageView mEntranceImageView){

        AMDImageButtonView amdImageButtonView = (AMDImageButtonView) mEntranceImageView;
        amdImageButtonView.scale();

    }

    /**
     * Both views are updated together when each animation ends, so the cube and its text always
     * show the same color.
     */
    public static void setAnimationOnImageInEntranceScreen(final ImageView mEntranceImageView, final ImageView mAllavoImg){
        ((AMDImageButtonView) mEntranceImageView).setOnAnimation(new OnAnimationAListener() {
            @Override
            public void onAnimationStarted(View view) {
                mNumberOfImageClicks += 1;
            }

            @Override
            public void onAnimationEnded(View view) {
                int imageId = 0;
                int textID = 0;
                // The count was raised when the animation started, so the first run ends on red (1
                // % 4), then yellow, then blue, and purple on the fourth (4 % 4 = 0), after which
                // the cycle repeats.
                switch (mNumberOfImageClicks % 4){
                    case 0:
                        imageId = R.drawable.amd_ic_cube_purple;
                        textID = R.drawable.amd_ic_entrance_purple_text;
                        break;
                    case 1:
                        imageId = R.drawable.amd_ic_cube_red;
                        textID = R.drawable.amd_ic_entrance_red_text;
                        break;
                    case 2:
                        imageId = R.drawable.amd_ic_cube_yellow;
                        textID = R.drawable.amd_ic_entrance_yellow_text;
                        break;
                    case 3:
                        imageId = R.drawable.amd_ic_cube_blue;
                        textID = R.drawable.amd_ic_entrance_blue_text;
                        break;

                }

                mEntranceImageView.setImageResource(imageId);
                mAllavoImg.setImageResource(textID);
            }
        });

    }
}

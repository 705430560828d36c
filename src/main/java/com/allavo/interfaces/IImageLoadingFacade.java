package com.allavo.interfaces;

import android.content.Context;
import android.widget.ImageView;

/**
 * An interface to ease change between image loading facades
 */
public interface IImageLoadingFacade {
    /**
     * This method should contain implementation of loading an image into an ImageView
     *
     * @param context      - the context for image loading by the facade
     * @param url          - the url of the image
     * @param imageView    - the image view to display the image
     * @param defaultResId - the resource id of the default image
     */
    void displayImage(Context context, String url, ImageView imageView, int defaultResId);

    /**
     * Gives the facade a context for setup, separate from the context passed to displayImage.
     */
    void initialize(Context context);
}

package com.allavo.interfaces;

import android.content.Context;
import android.view.ViewGroup;

/**
 * An interface for producing a camouflage during network calls
 */
public interface IICamouflageProducer {
    /**
     * shows the progress bar (continues until removeCamouflageProgressBar is called)
     *
     * @param view    - the view that should be covered
     * @param context - context for producing the loading view
     * @see {@link #removeCamouflageProgressBar(ViewGroup)}
     */
    void showCamouflageProgressBar(ViewGroup view, Context context);

    /**
     * removes camouflage progress bar
     *
     * @param view - the view that should remove the sign that's showing
     * @see {@link #showCamouflageProgressBar(ViewGroup, Context)}
     */
    void removeCamouflageProgressBar(ViewGroup view);
}

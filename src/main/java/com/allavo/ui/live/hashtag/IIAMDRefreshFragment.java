/*
 * Lets a host tell its visible fragment to reset its loading state.
 */
package com.allavo.ui.live.hashtag;

public interface IIAMDRefreshFragment {

    public void refreshLoader();
}

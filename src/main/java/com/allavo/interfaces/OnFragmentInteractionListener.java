package com.allavo.interfaces;

/**
 * Lets a nested fragment report a title resource id to its host.
 */
public interface OnFragmentInteractionListener {
    /**
     * This method must be implemented where the fragment is nested.
     *
     * @param resId - the id of the title
     */
    void onFragmentInteraction(int resId);
}

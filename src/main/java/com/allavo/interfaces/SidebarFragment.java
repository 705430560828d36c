package com.allavo.interfaces;

/**
 * An interface for a {@link android.app.Fragment} that should be used in master-detail fragment layout
 */
public interface SidebarFragment {
    /**
     * get the title for the fragment
     *
     * @return title for fragment
     */
    String getTitle();
}

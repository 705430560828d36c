package com.allavo.interfaces;

import com.allavo.util.BasicNameValuePair;

/**
 * An interface for pager adapters that have a tab layout
 */
public interface AMDTabPagerAdapter {
    /**
     * get the amount of pages in the pager
     *
     * @return - the amount of pages
     */
    int getCount();

    /**
     * get the details of a specific page
     *
     * @param pageIndex - the index of the page
     * @return a name/value pair that contains the page details
     */
    BasicNameValuePair getPageDetails(int pageIndex);
}

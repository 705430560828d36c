// Stands in for CWAC pager's PageDescriptor (CommonsWare, not served): names one page of an
// ArrayPagerAdapter.
package com.commonsware.cwac.pager;

public interface PageDescriptor {
    /** The tag of the page's fragment in the FragmentManager. */
    String getFragmentTag();

    String getTitle();
}

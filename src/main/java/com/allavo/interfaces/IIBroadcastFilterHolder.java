package com.allavo.interfaces;

import java.util.List;

/**
 * An interface for holders and users of a static filter to be used in the main broadcast register maintainer
 */
public interface IIBroadcastFilterHolder {
    /**
     * get the broadcast filter
     *
     * @return the broadcast filter
     */
    List<String> getMainBroadcastFilter();
}

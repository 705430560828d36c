package com.allavo.interfaces;

import com.allavo.facades.AMDActivityFacade;

/**
 * An interface for classes that need an activity facade
 */
public interface IIActivityFacadeHolder {
    /**
     * get the facade
     *
     * @return - facade, to use the holder's activity
     */
    AMDActivityFacade getActivityFacade();
}

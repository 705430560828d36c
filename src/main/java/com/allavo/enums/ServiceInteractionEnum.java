package com.allavo.enums;

/**
 * This enum holds a list of possible interactions, run, stop and
 * force run.
 */
public enum ServiceInteractionEnum
{
    /**
     * Hold the value for the service to stop its action
     */
    STOP,

    /**
     * Hold the value for the service to run its action
     */
    RUN,

    /**
     * Hold the value for the service to force run its action
     */
    FORCE_RUN
}

package com.allavo.interfaces;

import com.allavo.notification.AMDInteractionData;

/**
 * Receivers of interaction data. This takes no activity, so the implementer supplies one when
 * delegating to the handler.
 */
public interface IIOnInteractionDataReceived {
    /**
     * implementation should deal with the data received by calling {@link com.allavo.interaction.AMDInteractionDataHandler#reactToInteractionData(android.app.Activity, AMDInteractionData)}
     *
     * @param interactionData - the data that an interaction event caused and received
     * @see {@link com.allavo.interaction.AMDInteractionDataHandler#reactToInteractionData(android.app.Activity, AMDInteractionData)}
     */
    void reactToInteractionData(AMDInteractionData interactionData);
}

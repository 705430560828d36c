/*
 * Contract for adding and removing OnReceiveBroadcast callbacks that receive a Context and an
 * Intent.
 */
package com.allavo.interfaces;

public interface OnReceiveBroadcastContainer {
    void addUpdatesReceiver(OnReceiveBroadcast onUpdatesReceiver);

    void removeUpdatesReceiver(OnReceiveBroadcast onUpdatesReceiver);
}

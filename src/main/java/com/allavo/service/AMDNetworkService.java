/*
 * Runs the given task synchronously on the calling thread, with no queuing.
 */
package com.allavo.service;

public class AMDNetworkService {

    public static void doNetworkCommunication(Runnable r){
        r.run();
    }

}

/*
 * Process-wide FIFO of request ids behind one eagerly created singleton; the queue is reached only
 * through synchronized methods and is created on the first addRequest.
 */
package com.allavo.server.sync;

import java.util.ArrayDeque;
import java.util.Queue;

public class AMDNetworking {

    private static AMDNetworking ourInstance = new AMDNetworking();

    public static AMDNetworking getInstance() {
        return ourInstance;
    }

    private Queue<String> networkRequests;

    private AMDNetworking() {
    }

    public synchronized String peek(){
        return networkRequests == null? null : networkRequests.peek();
    }

    public synchronized void addRequest(String requestId){
        if(networkRequests == null){
            networkRequests = new ArrayDeque<>();
        }
        networkRequests.add(requestId);
    }

    public synchronized void removeRequest(String requestId){
        if(networkRequests != null){
            String peek = networkRequests.peek();
            // Only the head is removed, and only when it matches; an id further back, or an
            // unknown one, leaves the queue unchanged.
            if(peek != null && peek.equals(requestId)){
                networkRequests.poll();
            }
        }
    }

}

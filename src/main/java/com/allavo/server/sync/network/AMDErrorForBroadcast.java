/*
 * Pairs an integer reaction code with a message for failed uploads; createItem re-queues on a
 * non-zero code, and toString returns the message.
 */
package com.allavo.server.sync.network;

public class AMDErrorForBroadcast {
    int reaction;
    String message;

     private AMDErrorForBroadcast(int reaction, String message){
        this.reaction = reaction;
        this.message = message;
    }

    static AMDErrorForBroadcast generateResult(int reaction, String message){
        return new AMDErrorForBroadcast(reaction, message);
    }

    public int getReactionType(){
        return reaction;
    }

    @Override
    public String toString() {
        return message;
    }
}

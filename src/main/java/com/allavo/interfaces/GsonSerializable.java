package com.allavo.interfaces;

/**
 * A Serializable class that uses GSON for serialization
 */
public interface GsonSerializable {

    // only used as a "marker" interface
}

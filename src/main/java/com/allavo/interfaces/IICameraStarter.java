package com.allavo.interfaces;

/**
 * An interface for starting the camera
 */
public interface IICameraStarter {
    /**
     * Try to start the camera
     */
    void tryStartCamera();
}

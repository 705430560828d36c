/*
 * Contract for storing and reading back list positions as int arrays.
 */
package com.allavo.ui.live;

public interface IIAMDListPositionSaver {
    int[] getStoredPositions();
    void savePosition(int[] position);
}

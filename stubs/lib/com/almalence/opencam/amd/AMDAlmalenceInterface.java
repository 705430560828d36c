// Stands in for Almalence OpenCamera's AMDAlmalenceInterface (not served): whether the last
// picture is mirrored; the camera stand-in's frames never are.
package com.almalence.opencam.amd;

public class AMDAlmalenceInterface {
    public static boolean isMirrored;
}

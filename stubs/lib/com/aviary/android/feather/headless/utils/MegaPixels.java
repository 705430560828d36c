// Stands in for the Aviary SDK's MegaPixels (not served): the output size the app asks for, which
// the editor stand-in ignores.
package com.aviary.android.feather.headless.utils;

public enum MegaPixels {
    Mp5
}

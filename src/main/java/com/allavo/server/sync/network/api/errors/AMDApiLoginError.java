/*
 * Reduces a login error body to one message: the first validation text found for the caller's
 * field keys, or the detail text if none is found.
 */
package com.allavo.server.sync.network.api.errors;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Iterator;

public class AMDApiLoginError implements IIErrorMessage {

    String detail;
    int status;
    String title;
    HashMap<String, HashMap<String, String>> validation_messages;

    @Override
    public String getErrorMessage(SparseArray<String> errorArray) {

        String retVal = detail;

        // With no validation map, or no key that yields a text, detail is returned as is, and may
        // be null. Keys are read with errorArray.get(i), so the lookups use keys 0 up to size
        // minus one. For the first key whose map has any value, the first value from the HashMap
        // iteration is returned, and HashMap gives no fixed order among several values.
        if (validation_messages != null) {
            final int size = errorArray.size();
            for (int i = 0; i < size; i++) {
                String key = errorArray.get(i);
                if (validation_messages.get(key) != null) {
                    Iterator<String> iterator = validation_messages.get(key).values().iterator();
                    if (iterator.hasNext()) {
                        retVal = iterator.next();
                        break;
                    }
                }
            }
        }
        return retVal;
    }

}

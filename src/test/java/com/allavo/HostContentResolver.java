package com.allavo;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * The host's rule for change notifications that Robolectric leaves out: as on Android, a change
 * notified on a URI also reaches the observers registered on the URIs below it.
 */
@Implements(ContentResolver.class)
public class HostContentResolver extends ShadowContentResolver {

    @Implementation
    @Override
    protected void notifyChange(Uri uri, ContentObserver observer, int flags) {
        super.notifyChange(uri, observer, flags);
        List<?> entries = ReflectionHelpers.getStaticField(ShadowContentResolver.class, "contentObservers");
        String prefix = uri.getPath() == null || uri.getPath().endsWith("/") ? uri.getPath() : uri.getPath() + "/";
        for (Object entry : entries) {
            Uri registered = ReflectionHelpers.getField(entry, "uri");
            ContentObserver listener = ReflectionHelpers.getField(entry, "observer");
            if (listener != observer && String.valueOf(registered.getAuthority()).equals(uri.getAuthority())
                    && registered.getPath() != null && prefix != null && registered.getPath().startsWith(prefix)) {
                listener.dispatchChange(false, uri);
            }
        }
    }
}

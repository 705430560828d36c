// Stands in for the Facebook SDK's ProfileTracker (sign-in service, not available here): the app
// only declares a field of this type.
package com.facebook;

public abstract class ProfileTracker {
}

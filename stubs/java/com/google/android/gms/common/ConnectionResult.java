// Stand-in for Google Play services' ConnectionResult (the Play services host is not on this
// machine): the outcome of a client's connection, with the activity that can resolve a failure.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.support.annotation.Nullable;

public final class ConnectionResult {

    public static final int SUCCESS = 0;

    @Nullable private final Intent resolution;

    /** A failed connection, resolved by starting the given activity when there is one. */
    public ConnectionResult(@Nullable Intent resolution) {
        this.resolution = resolution;
    }

    public boolean hasResolution() {
        return resolution != null;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution != null) {
            activity.startActivityForResult(resolution, requestCode);
        }
    }
}

// Stand-in for Google Play services' Status (the Play services host is not on this machine): a
// status code, with the activity that resolves it when the user must act.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.support.annotation.Nullable;

public final class Status implements Result {

    private final int statusCode;
    @Nullable private final Intent resolution;

    public Status(int statusCode, @Nullable Intent resolution) {
        this.statusCode = statusCode;
        this.resolution = resolution;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public Status getStatus() {
        return this;
    }

    /** Starts the resolution, whose result goes to the activity's onActivityResult. */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        if (resolution != null) {
            activity.startActivityForResult(resolution, requestCode);
        }
    }
}

// Stand-in for Google Play services' GoogleApiAvailability (the Play services host is not on this
// machine): the stand-ins of this package serve every API the app uses, so they are available.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Nothing to install or update: the task has already succeeded. */
    public Task<Void> makeGooglePlayServicesAvailable(Activity activity) {
        return new Task<>(null);
    }
}

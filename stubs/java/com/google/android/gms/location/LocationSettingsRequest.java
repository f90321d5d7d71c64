// Stand-in for Google Play services' LocationSettingsRequest (the Play services host is not on
// this machine): what a location settings check is about. Every request here is served by any
// enabled location provider, so the check needs no more than that.
package com.google.android.gms.location;

import android.support.annotation.NonNull;

public final class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static final class Builder {

        public Builder addLocationRequest(@NonNull LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}

// Stand-in for Google Maps' MarkerOptions (the Play services host is not on this machine): where a
// new marker goes and how it looks; a null icon is the default pin.
package com.google.android.gms.maps.model;

import android.support.annotation.Nullable;

public final class MarkerOptions {

    private LatLng position;
    @Nullable private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public MarkerOptions icon(@Nullable BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}

// Stand-in for Google Maps' CameraUpdate (the Play services host is not on this machine): a camera
// move, to a point at a zoom or to fit bounds.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    /** The point to centre on, or null for a bounds update. */
    public final LatLng target;
    /** The zoom level, or NaN to keep the current one. */
    public final float zoom;
    /** The bounds to fit, with their padding in pixels, or null. */
    public final LatLngBounds bounds;
    public final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}

// Stand-in for Google Maps' UiSettings (the Play services host is not on this machine): which of
// the map's own controls show. The stand-in map draws no controls, so there is nothing to turn off.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}

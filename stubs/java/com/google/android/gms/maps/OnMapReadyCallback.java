// Stand-in for Google Maps' OnMapReadyCallback (the Play services host is not on this machine):
// receives the map once it can be used.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}

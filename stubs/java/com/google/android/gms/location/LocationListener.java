// Stand-in for Google Play services' fused LocationListener (the Play services host is not on this
// machine): receives location fixes on the main thread.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}

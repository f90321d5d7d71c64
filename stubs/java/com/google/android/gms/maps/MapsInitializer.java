// Stand-in for Google Maps' MapsInitializer (the Play services host is not on this machine): the
// stand-in factories need no set-up.
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

public final class MapsInitializer {

    public static int initialize(Context context) {
        return ConnectionResult.SUCCESS;
    }
}

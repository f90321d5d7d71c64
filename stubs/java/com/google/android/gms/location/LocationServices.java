// Stand-in for Google Play services' LocationServices (the Play services host is not on this
// machine): the fused location and settings APIs, served from Android's own LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();
}

// Stand-in for Google Play services' Api (the Play services host is not on this machine): names an
// API that a GoogleApiClient is built with.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {
        final class NoOptions implements ApiOptions {
        }
    }
}

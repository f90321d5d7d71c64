/*
 * Factory methods that wrap each GoogleMap event source in an Observable. Each returned Observable
 * is cold: nothing touches the map until subscription, when the matching OnSubscribe installs its
 * listener on the main thread, and unsubscribing removes it.
 */
package com.pelviria.jeffclub.observables;

import android.support.annotation.CheckResult;
import android.support.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import rx.Observable;

public final class RxMap {

    @CheckResult
    @NonNull
    public static Observable<Marker> infoWindowClick(@NonNull GoogleMap map) {
        return Observable.create(new MapInfoWindowOnSubscribe(map));
    }

    @CheckResult
    @NonNull
    public static Observable<LatLng> click(@NonNull GoogleMap map) {
        return Observable.create(new MapClickOnSubscribe(map));
    }

    /**
     * While subscribed, every marker tap is consumed, so the map's default marker behaviour does
     * not run.
     */
    @CheckResult
    @NonNull
    public static Observable<Marker> markerClick(@NonNull GoogleMap map) {
        return Observable.create(new MarkerClickOnSubscribe(map));
    }

    @CheckResult
    @NonNull
    public static Observable<Void> mapLoaded(@NonNull GoogleMap map) {
        return Observable.create(new MapLoadedOnSubscribe(map));
    }
}

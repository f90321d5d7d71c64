/*
 * Turns taps on a GoogleMap into an Rx stream of LatLng positions. Subscribing installs the map's
 * click listener, and unsubscribing removes it again.
 */
package com.pelviria.jeffclub.observables;

import android.support.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

public class MapClickOnSubscribe implements Observable.OnSubscribe<LatLng> {

    @NonNull
    private final GoogleMap map;

    public MapClickOnSubscribe(@NonNull GoogleMap map) {
        this.map = map;
    }

    @Override public void call(final Subscriber<? super LatLng> subscriber) {
        // Subscribing off the main thread throws here, before any listener is set.
        MainThreadSubscription.verifyMainThread();

        GoogleMap.OnMapClickListener listener = latLng -> {
            // Taps that arrive after unsubscribing are dropped instead of delivered.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(latLng);
            }
        };
        map.setOnMapClickListener(listener);
        subscriber.add(new MainThreadSubscription() {
            @Override protected void onUnsubscribe() {
                map.setOnMapClickListener(null);
            }
        });
    }
}

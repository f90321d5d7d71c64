/*
 * Turns marker taps on a GoogleMap into an Rx stream of Marker objects, setting the marker-click
 * listener on subscribe and clearing it on unsubscribe.
 */
package com.pelviria.jeffclub.observables;

import android.support.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

public class MarkerClickOnSubscribe implements Observable.OnSubscribe<Marker> {

    @NonNull
    private final GoogleMap map;

    public MarkerClickOnSubscribe(@NonNull GoogleMap map) {
        this.map = map;
    }

    @Override public void call(final Subscriber<? super Marker> subscriber) {
        MainThreadSubscription.verifyMainThread();

        GoogleMap.OnMarkerClickListener listener = marker -> {
            // Returning true tells the map the tap was handled, which skips its default of
            // centring on the marker and opening the info window; after unsubscribing, false
            // restores that default.
            boolean consumed = false;
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(marker);
                consumed = true;
            }
            return consumed;
        };
        map.setOnMarkerClickListener(listener);
        subscriber.add(new MainThreadSubscription() {
            @Override protected void onUnsubscribe() {
                map.setOnMarkerClickListener(null);
            }
        });
    }
}

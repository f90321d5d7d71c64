/*
 * Turns info-window taps on a GoogleMap into an Rx stream of the Marker whose window was tapped.
 * The listener is installed on subscribe and cleared on unsubscribe.
 */
package com.pelviria.jeffclub.observables;

import android.support.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

public class MapInfoWindowOnSubscribe implements Observable.OnSubscribe<Marker> {

    @NonNull
    private final GoogleMap map;

    public MapInfoWindowOnSubscribe(@NonNull GoogleMap map) {
        this.map = map;
    }

    @Override public void call(final Subscriber<? super Marker> subscriber) {
        MainThreadSubscription.verifyMainThread();

        GoogleMap.OnInfoWindowClickListener listener = marker -> {
            // Taps arriving after unsubscribing are dropped.
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(marker);
            }
        };
        // The map keeps one info-window listener, so a newer subscription replaces an older one's
        // listener.
        map.setOnInfoWindowClickListener(listener);
        subscriber.add(new MainThreadSubscription() {
            @Override protected void onUnsubscribe() {
                map.setOnInfoWindowClickListener(null);
            }
        });
    }
}

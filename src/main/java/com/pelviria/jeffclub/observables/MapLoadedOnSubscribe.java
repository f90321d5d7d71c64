/*
 * Emits a signal each time the GoogleMap reports it has finished loading, setting the loaded
 * callback on subscribe and clearing it on unsubscribe.
 */
package com.pelviria.jeffclub.observables;

import android.support.annotation.NonNull;

import com.google.android.gms.maps.GoogleMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.MainThreadSubscription;

public class MapLoadedOnSubscribe implements Observable.OnSubscribe<Void> {

    @NonNull
    private final GoogleMap map;

    public MapLoadedOnSubscribe(@NonNull GoogleMap map) {
        this.map = map;
    }

    @Override public void call(final Subscriber<? super Void> subscriber) {
        // Must be subscribed on the main thread.
        MainThreadSubscription.verifyMainThread();

        // The stream carries no value, so each load is delivered as a null item of type Void.
        GoogleMap.OnMapLoadedCallback listener = () -> {
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(null);
            }
        };
        map.setOnMapLoadedCallback(listener);
        subscriber.add(new MainThreadSubscription() {
            @Override protected void onUnsubscribe() {
                map.setOnMapLoadedCallback(null);
            }
        });
    }
}

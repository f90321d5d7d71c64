/*
 * Gives screens an events stream that shows cached events first and then the server's list. getNow
 * emits the stored list at once when it is non-empty, fetches fresh events on the I/O scheduler,
 * and falls back to the stored list if the request fails. It drops the welcome deal once it has
 * been burned, writes the filtered list back through SharedUtils and forwards it.
 */
package com.pelviria.jeffclub.net;

import android.content.Context;

import com.pelviria.jeffclub.R;
import com.pelviria.jeffclub.models.Event;
import com.pelviria.jeffclub.utils.SharedUtils;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class RxAPI {

    /**
     * With a non-empty cache the subscriber gets onNext twice, for example 3 cached events at once
     * and then the fetched or fallback list after filtering; with an empty cache and a failed
     * request it gets only onError.
     */
    public static Observable<ArrayList<Event>> getNow(final Context context) {

        return Observable.create(new rx.Observable.OnSubscribe<ArrayList<Event>>() {
            @Override
            public void call(Subscriber<? super ArrayList<Event>> subscriber) {
                // Read synchronously on the subscribing thread, before any scheduler switch, so
                // this first emission arrives on that thread.
                final ArrayList<Event> presentations = SharedUtils.getInstance(context).getEvents();

                if (presentations != null && presentations.size() > 0) {
                    subscriber.onNext(presentations);
                }

                // Built on each subscription over the shared client, so the bearer token and the
                // 401 refresh apply to this call.
                API webservice = ServiceBuilder.create(API.class).build(R.string.endpoint);

                // Adding the inner subscription to the outer subscriber means unsubscribing from
                // getNow also cancels the request and the mapping after it.
                subscriber.add(
                        webservice.getEvents()
                                .onErrorResumeNext(throwable -> {
                                    // The fallback list also passes through the filter and save
                                    // below, so a burned welcome deal is removed from it before it
                                    // is re-emitted.
                                    if (presentations != null && presentations.size() > 0) {
                                        return Observable.just(presentations);
                                    } else {
                                        return Observable.error(throwable);
                                    }
                                }).subscribeOn(Schedulers.io())
                                .observeOn(Schedulers.io())
                                .map((events) -> {
                                    // Builds a new list instead of removing in place, keeping the
                                    // server's order.
                                    ArrayList<Event> prez = new ArrayList<Event>();

                                    for (Event ev : events) {
                                        // An event is skipped only when it is the welcome deal and
                                        // that deal is already burned.
                                        if (SharedUtils.getInstance(context).isWelcomeDeal(ev) &&
                                                SharedUtils.getInstance(context).isWelcomeDealBurned()) {
                                            continue;
                                        }
                                        prez.add(ev);
                                    }

                                    return prez;
                                })
                                .map((prez) -> {
                                    // The stored list is replaced with the filtered one on an I/O
                                    // thread, so the next subscription starts from it.
                                    SharedUtils.getInstance(context).setPresentations(prez);
                                    return prez;
                                }).subscribe(new Subscriber<ArrayList<Event>>() {
                            @Override
                            public void onCompleted() {
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onError(Throwable e) {
                                subscriber.onError(e);
                            }

                            @Override
                            public void onNext(ArrayList<Event> presentations) {
                                subscriber.onNext(presentations);
                            }
                        })
                );
            }
        });
    }
}

/*
 * Produces Retrofit implementations of an interface such as API, all backed by the single
 * JDBOkHttpClient instance, so they share its cache, token handling and timeouts.
 */
package com.pelviria.jeffclub.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelviria.jeffclub.BaseApplication;
import com.pelviria.jeffclub.deserializer.EventDeserializer;
import com.pelviria.jeffclub.models.Event;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This is a utility class that allows the construction of the json service that we rely on.
 */
public class ServiceBuilder<S> {

    private final Class<S> serviceClass;
    private OkHttpClient okHttpClient;


    public ServiceBuilder(final Class<S> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public static <S> ServiceBuilder<S> create(final Class<S> serviceClass) {
        return new ServiceBuilder<>(serviceClass);
    }

    /**
     * endPoint is a string resource id, such as R.string.endpoint, resolved through the
     * application context.
     */
    public S build(int endPoint) {
        return build(BaseApplication.getContext().getResources().getString(endPoint));
    }

    /**
     * Each call builds a fresh Gson and Retrofit, and only the OkHttpClient is reused; Retrofit 2
     * rejects a base URL that does not end in "/".
     */
    public S build(String endPointUrl) {
        okHttpClient = JDBOkHttpClient.getInstance().getOkHttpClient();
        // Dates without a custom adapter parse as yyyy-MM-dd, and Event goes through
        // EventDeserializer; the Gson in refreshToken has neither.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd")
                .registerTypeAdapter(Event.class, new EventDeserializer())
                .create();


        // Build the implementation of our api service interface with a new Retrofit instance.
        Retrofit restAdapter = new retrofit2.Retrofit.Builder()
                .baseUrl(endPointUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();

        // Returns a proxy whose methods send nothing until a Call is executed or an Observable is
        // subscribed.
        return restAdapter.create(serviceClass);
    }
}

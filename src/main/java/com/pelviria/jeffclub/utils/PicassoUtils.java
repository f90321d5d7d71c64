/*
 * Lazily builds one process-wide Picasso instance whose downloads go through an OkHttp client with
 * timeouts, a disk cache and a retrying interceptor. The first call builds it and registers it as
 * Picasso's global singleton. Later calls return the same instance, and the Context is used only
 * on that first call.
 */
package com.pelviria.jeffclub.utils;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.jakewharton.picasso.OkHttp3Downloader;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public class PicassoUtils {

    private static Picasso instance;

    /**
     * Synchronized so concurrent first calls cannot build two instances.
     */
    public static synchronized Picasso with(Context context) {
        if (instance == null) {
            instance = new Picasso.Builder(context.getApplicationContext())
                    .build();

            // 50 MiB, that is 52,428,800 bytes, of on-disk HTTP cache.
            int diskSize = 50 * 1024 * 1024;
            File cacheDirectory = new File(context.getApplicationContext().getCacheDir().getAbsolutePath(), "picasso");
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
            okHttpClientBuilder.connectTimeout(30, TimeUnit.SECONDS);
            okHttpClientBuilder.readTimeout(60, TimeUnit.SECONDS);
            okHttpClientBuilder.retryOnConnectionFailure(true);
            // Calling this on an existing directory is harmless; mkdirs just returns false.
            cacheDirectory.mkdirs();
            Cache cache = new Cache(cacheDirectory, diskSize);
            okHttpClientBuilder.cache(cache);

            okHttpClientBuilder.interceptors().add(chain -> {
                Request original = chain.request();

                // try the request
                Response response = chain.proceed(original);

                int tryCount = 0;
                // Up to three retries after the first attempt, so at most four requests per image;
                // a success at any point ends the loop.
                while (!response.isSuccessful() && tryCount < 3) {

                    Timber.e("IMAGE ERROR RETRY %d", tryCount);

                    tryCount++;

                    // retry the request, once the failed response is closed
                    response.close();
                    response = chain.proceed(original);

                    // Only retries that still end with status 400 or above are reported; the first
                    // failed attempt never is.
                    if (response.code() >= 400) {
                        try {
                            Crashlytics.logException(new Exception(String.format(Locale.getDefault(), "response.code() %d for %s", response.code(), response.request().url().toString())));
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                }

                // pass the last response on
                return response;
            });

            // The default instance above is replaced, so its threads and cache are released.
            instance.shutdown();
            instance = new Picasso.Builder(context.getApplicationContext())
                    .downloader(new OkHttp3Downloader(okHttpClientBuilder.build()))
                    .memoryCache(new LruCache(20 * 1024 * 1024))
                    .build();
            instance.setIndicatorsEnabled(false);
            // Picasso accepts this only while its own global instance has not yet been created, so
            // this must run before any direct Picasso.with call.
            Picasso.setSingletonInstance(instance);
        }
        return instance;
    }


    private PicassoUtils() {
        // No instances.
        throw new AssertionError("No instances.");
    }
}

package com.pelviria.jeffclub;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import timber.log.Timber;

/**
 * The application: gives the whole app its context, its event bus and its analytics tracker.
 */
public class BaseApplication extends Application {

    // ====================================================================================================================================================
    // VARIABLES
    // ====================================================================================================================================================

    private static BaseApplication instance;

    private static Context context;

    /**
     * Events are also posted from OkHttp and io threads, so the bus accepts any thread and
     * delivers on the poster's thread.
     */
    private static Bus eventBus;

    private Tracker tracker;

    // ====================================================================================================================================================
    // LIFECYCLE
    // ====================================================================================================================================================

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        eventBus = new Bus(ThreadEnforcer.ANY);
        Timber.plant(new Timber.DebugTree());
    }

    // ====================================================================================================================================================
    // GETTERS & SETTERS
    // ====================================================================================================================================================

    public static BaseApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return context;
    }

    public static Bus getEventBus() {
        return eventBus;
    }

    /**
     * The single tracker every screen and tap is sent through, made on first use. The club's
     * tracking id is not part of the sources, so a placeholder id names it.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null) {
            tracker = GoogleAnalytics.getInstance(this).newTracker("UA-XXXXX-Y");
        }
        return tracker;
    }
}

package com.pelviria.jeffclub.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the "app.jdb" Authenticator to the system's AccountManager (declared in the manifest with
 * res/xml/authenticator.xml).
 */
public class AuthenticatorService extends Service {

    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }
}

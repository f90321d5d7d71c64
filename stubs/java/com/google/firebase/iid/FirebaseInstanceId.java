// Stand-in for Firebase's FirebaseInstanceId (the push service is not on this machine): an
// instance id whose token is made when asked for and dropped with the id. A new token is delivered,
// as on a phone, to the app's services that handle com.google.firebase.INSTANCE_ID_EVENT.
package com.google.firebase.iid;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;

import java.io.IOException;
import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final SecureRandom random = new SecureRandom();
    private String token;

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Drops the instance id and its token. */
    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }

    /** The current token; a new one is made, and delivered, when there is none. */
    @Nullable
    public synchronized String getToken() {
        if (token == null) {
            final byte[] bytes = new byte[24];
            random.nextBytes(bytes);
            token = Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP);
            new Handler(Looper.getMainLooper()).post(this::deliverToken);
        }
        return token;
    }

    private void deliverToken() {
        final Application application = currentApplication();
        final Intent event = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(application.getPackageName());
        for (ResolveInfo info : application.getPackageManager().queryIntentServices(event, 0)) {
            try {
                final FirebaseInstanceIdService service = (FirebaseInstanceIdService) Class.forName(info.serviceInfo.name).newInstance();
                service.attach(application);
                service.onCreate();
                service.onTokenRefresh();
                service.onDestroy();
            } catch (ReflectiveOperationException e) {
                Log.e("FirebaseInstanceId", "cannot start " + info.serviceInfo.name, e);
            }
        }
    }

    /** The app's Application, which the real library gets from its init provider. */
    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for Firebase's FirebaseInstanceIdService (the push service is not on this machine): the
// app's service that the instance id tells when it has made a new token.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseInstanceIdService extends Service {

    /** Called when a new token has been made; FirebaseInstanceId.getToken() gives it. */
    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void attach(Context base) {
        attachBaseContext(base);
    }
}

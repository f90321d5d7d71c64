package com.pelviria.jeffclub.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pelviria.jeffclub.utils.SharedUtils;

/**
 * Stores each new Firebase push token (declared in the manifest for
 * com.google.firebase.INSTANCE_ID_EVENT). MainActivity.handlePush sends the stored token to the
 * server on the next launch.
 */
public class TokenRefreshService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        SharedUtils.getInstance(this).setPushToken(FirebaseInstanceId.getInstance().getToken());
    }
}

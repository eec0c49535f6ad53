package com.dallatia.rxcam.service.firebaseservice;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.dallatia.rxcam.util.GCMPushUtil;

/**
 * Receives Firebase Instance ID token refresh callbacks. The push helper is built lazily and then
 * kept for the life of this service.
 */
public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    GCMPushUtil mGcmPushUtil;

    private static final String TAG = "MyFirebaseIIDService";

    /**
     * Called when the InstanceID token is updated; logs the new token.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e(TAG, "Refreshed token: " + refreshedToken);
    }

    /**
     * Syncs the push device registration; the token itself is only logged.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        Log.e(TAG, "=========>> token:  " + token);
        // The helper is created on first use only, so later calls reuse the same instance.
        if (mGcmPushUtil == null) {
            mGcmPushUtil = new GCMPushUtil(MyFirebaseInstanceIDService.this);
        }
        mGcmPushUtil.syncVVPushDev();
    }
}

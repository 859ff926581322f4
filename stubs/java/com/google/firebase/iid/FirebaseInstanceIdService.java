/*
 * Stand-in for Firebase's token-refresh service, which no registry serves. Firebase starts it
 * when the token changes; its start command calls onTokenRefresh(), the callback that subclasses
 * override.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any start runs it here, not only a token refresh.
        onTokenRefresh();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

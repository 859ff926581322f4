/*
 * Stand-in for Firebase Instance ID, which no registry serves. getInstance() is the instance and
 * getToken() its token: one random token made on first use and kept for the rest of the
 * install's run.
 */
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    /**
     * Never null, unlike Firebase's, which is null until fetched.
     */
    public String getToken() {
        return token;
    }
}

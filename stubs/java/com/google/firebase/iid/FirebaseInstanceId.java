/*
 * Stand-in for Firebase Instance ID, which no registry serves. a() is the instance and d() its
 * token: one random token made on first use and kept for the rest of the install's run.
 */
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static FirebaseInstanceId instance;

    private final String token = UUID.randomUUID().toString();

    public static synchronized FirebaseInstanceId a() {
        if (instance == null)
            instance = new FirebaseInstanceId();
        return instance;
    }

    public String d() {
        return token;
    }
}

/* Stand-in for Firebase instance id, which no registry serves: the task succeeds at once with a token made on the device. */
package com.google.firebase.iid;

import com.google.android.gms.d.g;

import java.util.UUID;

public final class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    /** The instance. */
    public static FirebaseInstanceId a() {
        return instance;
    }

    /** The task that gives the id and token. */
    public g<a_2> d() {
        return new g<>(new a_2(token));
    }
}

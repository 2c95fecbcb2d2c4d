// Plain stand-in for Firebase's FirebaseInstanceId (firebase-iid): a fixed token until the ID is deleted.
package com.google.firebase.iid;

import java.io.IOException;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token = "stand-in-token";

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Null once the ID is deleted: no new token is made here. */
    public synchronized String getToken() {
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
    }
}

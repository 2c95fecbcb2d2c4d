// Plain stand-in for Firebase's FirebaseInstanceId (firebase-iid): a fixed token, a new one after the ID is deleted.
package com.google.firebase.iid;

import java.io.IOException;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String token = "stand-in-token";
    private int deleted;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Once the ID is deleted, a new one (and token) is made on the next call, as the real one does. */
    public synchronized String getToken() {
        if (token == null) {
            token = "stand-in-token-" + deleted;
        }
        return token;
    }

    public synchronized void deleteInstanceId() throws IOException {
        token = null;
        deleted++;
    }
}

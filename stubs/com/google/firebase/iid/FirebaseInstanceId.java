// Plain stand-in for Firebase's instance-id client: its token comes from Google's servers,
// which can't be reached here. It makes one random token per process.
package com.google.firebase.iid;

import java.util.UUID;

public final class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The instance token. */
    public String getToken() {
        // Never null here, unlike Firebase, whose getToken gives null until a token has been
        // generated.
        return token;
    }
}

// Stand-in/replacement for Firebase App Check's FirebaseAppCheck, written for this project (not the real library).
// Hands out local App Check tokens ("local-appcheck-<n>"); there is no attestation.
package com.google.firebase.appcheck;

import com.google.android.gms.tasks.Task;
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck;

public abstract class FirebaseAppCheck {
    private static DefaultFirebaseAppCheck instance;

    public static synchronized FirebaseAppCheck getInstance() {
        if (instance == null) instance = new DefaultFirebaseAppCheck();
        return instance;
    }

    public abstract Task<AppCheckToken> getAppCheckToken(boolean forceRefresh);
}

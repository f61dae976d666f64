// Stand-in/replacement for Firebase App Check's internal DefaultTokenRefresher, written for this
// project (not the real library). b refreshes the App Check token now; a (a refresh failed) tries
// once more. Local tokens never fail, so there is no back-off.
package com.google.firebase.appcheck.internal;

public class DefaultTokenRefresher {
    private final DefaultFirebaseAppCheck appCheck;

    public DefaultTokenRefresher(DefaultFirebaseAppCheck appCheck) {
        this.appCheck = appCheck;
    }

    public static void b(DefaultTokenRefresher refresher) {
        refresher.appCheck.getAppCheckToken(true);
    }

    public static void a(DefaultTokenRefresher refresher, Exception e) {
        b(refresher);
    }
}

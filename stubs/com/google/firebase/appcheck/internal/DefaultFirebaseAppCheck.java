// Stand-in/replacement for Firebase App Check's internal DefaultFirebaseAppCheck, written for this
// project (not the real library). Keeps the current local token and makes a new one when asked to
// refresh. b and g are the two steps the app's merged-lambda classes call: store a fetched token,
// and answer a pending request with the current token.
package com.google.firebase.appcheck.internal;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.appcheck.AppCheckToken;
import com.google.firebase.appcheck.FirebaseAppCheck;

public class DefaultFirebaseAppCheck extends FirebaseAppCheck {
    private AppCheckToken cached;
    private int issued;

    @Override
    public synchronized Task<AppCheckToken> getAppCheckToken(boolean forceRefresh) {
        if (forceRefresh || cached == null) cached = new AppCheckToken("local-appcheck-" + (++issued));
        return Tasks.forResult(cached);
    }

    /** A token was fetched: keep it as the current one. */
    public static void b(DefaultFirebaseAppCheck appCheck, AppCheckToken token) {
        synchronized (appCheck) {
            appCheck.cached = token;
        }
    }

    /** Completes a pending token request with the current token (made if there is none). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void g(DefaultFirebaseAppCheck appCheck, TaskCompletionSource source) {
        source.trySetResult(appCheck.getAppCheckToken(false).getResult());
    }
}

// Stand-in for Firebase Cloud Functions' HttpsCallableReference, written for this project (not the
// real library): Cloud Functions run on a server this project does not have, so call() fails.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        return Tasks.forException(new FirebaseException(
                "Cloud Functions are not available here: the function '" + name + "' was not run"));
    }
}

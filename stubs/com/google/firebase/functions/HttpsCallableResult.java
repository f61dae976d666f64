// Stand-in for Firebase Cloud Functions' HttpsCallableResult, written for this project (not the
// real library): the "result" of a callable's answer, as HttpsCallableReference reads it.
package com.google.firebase.functions;

public class HttpsCallableResult {
    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}

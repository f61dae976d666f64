// Stand-in for Firebase Cloud Functions' HttpsCallableResult, written for this project (not the
// real library). No call succeeds here, so none is ever made; the type is what callers name.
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

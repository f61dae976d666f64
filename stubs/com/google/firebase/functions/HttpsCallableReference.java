// Stand-in for Firebase Cloud Functions' HttpsCallableReference, written for this project (not the
// real library): call() does what a callable does, on its own thread: POST {"data": payload} to
// https://us-central1-<project id>.cloudfunctions.net/<name> with the signed-in user's ID token,
// succeeding with the answer's "result" (objects as maps, arrays as lists, numbers as numbers) or
// failing with its error's message. The functions' stand-in (stubs/server) answers there.
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HttpsCallableReference {
    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    public Task<HttpsCallableResult> call(Object data) {
        String url = "https://us-central1-" + FirebaseApp.getInstance().getOptions().getProjectId() + ".cloudfunctions.net/" + name;
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        String token = user == null ? null : user.getIdToken(false).getResult().getToken();
        return Tasks.call(r -> new Thread(r, "functions-" + name).start(), () -> {
            byte[] body = new JSONObject().put("data", JSONObject.wrap(data)).toString().getBytes(StandardCharsets.UTF_8);
            // No connect or read timeout is set on this connection, so a call can wait without
            // limit, unlike Firebase's callables, which time out after 70 seconds by default.
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            try {
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                if (token != null) c.setRequestProperty("Authorization", "Bearer " + token);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
                int status = c.getResponseCode();
                JSONObject answer;
                try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                    answer = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                }
                JSONObject error = answer.optJSONObject("error");
                if (status >= 400 || error != null) {
                    // The call fails with a plain FirebaseException that carries only the message,
                    // unlike Firebase, which fails with a FirebaseFunctionsException that holds
                    // the error's code and details.
                    throw new FirebaseException(error != null ? error.optString("message", "HTTP " + status) : "HTTP " + status);
                }
                return new HttpsCallableResult(fromJson(answer.opt("result")));
            } finally {
                c.disconnect();
            }
        });
    }

    private static Object fromJson(Object j) {
        if (j == null || j == JSONObject.NULL) return null;
        if (j instanceof JSONObject) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Iterator<String> it = ((JSONObject) j).keys(); it.hasNext(); ) {
                String k = it.next();
                out.put(k, fromJson(((JSONObject) j).opt(k)));
            }
            return out;
        }
        if (j instanceof JSONArray) {
            List<Object> out = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) j).length(); i++) out.add(fromJson(((JSONArray) j).opt(i)));
            return out;
        }
        return j;
    }
}

// Stand-in/replacement for Firebase Auth's FirebaseUser, written for this project (not the real library).
// One local account: uid, email, the sign-in providers it has used; its ID token is the opaque
// string "local-token-" + uid (no JWT).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser {
    private final String uid;
    private final String email;
    final String password;                           // null: no password sign-in
    final List<String> providers = new ArrayList<>(); // "password", "google.com"

    FirebaseUser(String uid, String email, String password) {
        this.uid = uid;
        this.email = email;
        this.password = password;
    }

    public String getUid() { return uid; }

    public String getEmail() { return email; }

    /** Local accounts carry no profile name. */
    public String getDisplayName() { return null; }

    public List<UserInfo> getProviderData() {
        List<UserInfo> out = new ArrayList<>();
        for (String p : providers) out.add(() -> p);
        return out;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult("local-token-" + uid));
    }
}

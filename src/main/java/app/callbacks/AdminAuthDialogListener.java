/*
 * Handles a confirmation tap in a dialog that acts on a managed user. It checks for a signed-in
 * Firebase user, switches the activity into its loading state, and then asks for a freshly
 * refreshed ID token. A successful token result goes through SuccessDispatcher to an
 * AdminTokenSuccessListener, which carries the target user and the enable flag. A failure goes to
 * UserAdminFailureListener.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.widget.Toast;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.jalritra.plus.UserAdminActivity;
import com.jalritra.plus.repository.AdminUser;

public final class AdminAuthDialogListener implements DialogInterface.OnClickListener {
    private final UserAdminActivity activity;
    private final boolean enable;
    private final AdminUser target;

    public AdminAuthDialogListener(UserAdminActivity userAdminActivity, AdminUser adminUser, boolean enable) {
        this.activity = userAdminActivity;
        this.target = adminUser;
        this.enable = enable;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int ignored = UserAdminActivity.UNSET;
        final FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        final UserAdminActivity userAdminActivity = this.activity;
        // With no signed-in user the method stops after a short toast. This happens before
        // setLoading, so the loading state is never switched on in this case.
        if (currentUser == null) {
            Toast.makeText(userAdminActivity, "Admin não autenticado", Toast.LENGTH_SHORT).show();
            return;
        }
        userAdminActivity.setLoading(true);
        // Passing true forces a token refresh instead of reusing a cached token, so the success
        // callback works with a current token.
        Task idToken = currentUser.getIdToken(true);
        AdminTokenSuccessListener tokenCallback = new AdminTokenSuccessListener(userAdminActivity, this.target, this.enable, 1);
        // The loading state stays on when this method returns, because nothing here clears it.
        idToken.addOnSuccessListener(new SuccessDispatcher(tokenCallback, 17)).addOnFailureListener(new UserAdminFailureListener(userAdminActivity, 1));
    }
}

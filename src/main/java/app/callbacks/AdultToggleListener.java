/*
 * Handles the positive button of an adult-content confirmation dialog. It writes three flags into
 * the "data" map of the user's document in the Firestore "users" collection, then hands the result
 * to follow-up callbacks. Both branches set adult_confirmed and adult_enabled_mobile to true.
 * Variant 0 sets adult_enabled_tv to false, and any other variant sets it to true. On success, a
 * TaskSuccessListener wraps an AdultGateCallback built from the activity, URL and category. On
 * failure, a CanaisFailureListener receives the context field. The integer codes passed to these
 * helpers differ per branch: 1/15/3 versus 0/14/2.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.google.firebase.firestore.FirebaseFirestore;
import com.jalritra.plus.CanaisActivity;
import com.jalritra.plus.model.ChannelCategory;

public final class AdultToggleListener implements DialogInterface.OnClickListener {

    // Selects which confirmation variant this listener performs
    public final int variant;
    public final CanaisActivity activity;
    public final ChannelCategory category;
    /**
     * Used only to build the failure listener; activity is what the success callback receives.
     */
    public final CanaisActivity context;
    public final String id;
    public final String url;

    public AdultToggleListener(String id, CanaisActivity activity, String url, ChannelCategory category, CanaisActivity context, int variant) {
        this.variant = variant;
        this.id = id;
        this.activity = activity;
        this.url = url;
        this.category = category;
        this.context = context;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.variant) {
            case 0:
                CanaisActivity canaisActivity = this.activity;
                String userId = this.id;
                String targetUrl = this.url;
                // Dotted keys make update() change only these nested fields and leave the rest of
                // the data map as it is. update() fails when the document does not exist, which
                // routes to the failure listener instead of the gate callback.
                FirebaseFirestore.getInstance().collection("users").document(userId).update(kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("data.adult_confirmed", Boolean.TRUE), new kotlin.Pair("data.adult_enabled_mobile", Boolean.TRUE), new kotlin.Pair("data.adult_enabled_tv", Boolean.FALSE)})).addOnSuccessListener(new TaskSuccessListener(new AdultGateCallback(canaisActivity, targetUrl, this.category, 1), 15)).addOnFailureListener(new CanaisFailureListener(this.context, 3));
                return;
            default:
                CanaisActivity owner = this.activity;
                String ownerId = this.id;
                String ownerUrl = this.url;
                // Same write as variant 0 except adult_enabled_tv is true, and the helpers get
                // codes 0, 14 and 2.
                FirebaseFirestore.getInstance().collection("users").document(ownerId).update(kotlin.collections.MapsKt.mapOf(new kotlin.Pair[]{new kotlin.Pair("data.adult_confirmed", Boolean.TRUE), new kotlin.Pair("data.adult_enabled_mobile", Boolean.TRUE), new kotlin.Pair("data.adult_enabled_tv", Boolean.TRUE)})).addOnSuccessListener(new TaskSuccessListener(new AdultGateCallback(owner, ownerUrl, this.category, 0), 14)).addOnFailureListener(new CanaisFailureListener(this.context, 2));
                return;
        }
    }
}

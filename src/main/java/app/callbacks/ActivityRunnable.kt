package app.callbacks

import android.util.Log
import app.ads2.LoadingDialog
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.model.ContentItem
import kotlin.jvm.internal.Ref

/**
 * Runnable que fecha o loading e mostra o item em DetalhesFilmeActivity.
 * Kind 3 (InicioActivity, on the home's worker thread at start-up) registers the device's FCM
 * token for the signed-in user through TaskCompletionHandler kind 0.
 */
class ActivityRunnable private constructor(
    val host: Any,
    val kind: Int,
    val loader: LoadingDialog?,
    val itemRef: Ref.ObjectRef<ContentItem>?,
) : Runnable {

    constructor(kind: Int, activity: DetalhesFilmeActivity, loader: LoadingDialog, itemRef: Ref.ObjectRef<ContentItem>) :
        this(activity, kind, loader, itemRef)

    constructor(activity: InicioActivity, kind: Int) : this(activity, kind, null, null)

    /**
     * Both DetalhesFilmeActivity branches are identical. itemRef.element is read when run()
     * executes, so it sees the latest value assigned to the ref.
     */
    override fun run() {
        when (kind) {
            0 -> {
                val activity = host as DetalhesFilmeActivity
                loader!!.dismiss2()
                activity.openContent(itemRef!!.element, "")
            }

            3 -> {
                val activity = host as InicioActivity
                val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
                try {
                    @Suppress("UNCHECKED_CAST")
                    FirebaseMessaging.getInstance().token
                        .addOnCompleteListener(TaskCompletionHandler(0, uid, activity) as com.google.android.gms.tasks.OnCompleteListener<String>)
                } catch (e: Exception) {
                    Log.w("FCM", "token request failed", e)
                }
            }

            else -> {
                val activity = host as DetalhesFilmeActivity
                loader!!.dismiss2()
                activity.openContent(itemRef!!.element, "")
            }
        }
    }
}

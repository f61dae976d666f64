/*
 * Finishes start-up by dismissing the loading dialog, handing the activity, both refs and the
 * items to InicioActivity.completeInitialization, and then saving alreadyInitialized as true. Mode
 * 0 and every other mode run the same three steps in the same order.
 */
package app.callbacks

import android.content.SharedPreferences
import app.ads2.LoadingDialog
import com.jalritra.plus.InicioActivity

/** Closes the loading dialog, finishes start-up and marks the app as initialized. */
class InitializeRunnable(val initializer: LoadingDialog, val items: List<*>, val preferences: SharedPreferences, val activity: InicioActivity, val ref: kotlin.jvm.internal.Ref.BooleanRef, val flag: kotlin.jvm.internal.Ref.ObjectRef<*>, val mode: Int) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val initFlag = InicioActivity.initFlag
                // A failure while dismissing is swallowed, so start-up still completes.
                try { initializer.dismiss2() } catch (_: Throwable) {}
                InicioActivity.completeInitialization(activity, ref, flag, items)
                // The flag is saved only after completeInitialization returns, and apply writes it
                // asynchronously.
                preferences.edit().putBoolean("alreadyInitialized", true).apply()
            }
            else -> {
                val initFlag = InicioActivity.initFlag
                try { initializer.dismiss2() } catch (_: Throwable) {}
                InicioActivity.completeInitialization(activity, ref, flag, items)
                preferences.edit().putBoolean("alreadyInitialized", true).apply()
            }
        }
    }
}

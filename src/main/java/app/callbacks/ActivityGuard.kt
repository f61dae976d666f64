/*
 * On each activity resume, reads the app's private preferences and may replace the whole task with
 * one of two blocking screens. First it shows a forced-update screen when a mandatory update
 * targets a newer version code than the installed one. Then it shows a blocked screen when the
 * integrity check reports tampering, unless the current screen is one of those two or
 * "config_ready" is not yet true. The update redirect does not return early, so the tamper check
 * still runs in the same resume.
 */
package app.callbacks

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import app.security.IntegrityChecker
import com.jalritra.plus.App
import com.jalritra.plus.BlockedActivity
import com.jalritra.plus.ForceUpdateActivity

class ActivityGuard(val app: App) : Application.ActivityLifecycleCallbacks {

    override fun onActivityResumed(activity: Activity) {

        // 🔥 FORCE UPDATE CHECK: exibe tela bloqueante quando versão é obrigatória
        if (activity !is ForceUpdateActivity) {
            val sharedPrefs = app.getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE)
            // Missing keys give -1 and false, which the condition below treats as no pending
            // requirement.
            val requiredVersion = sharedPrefs.getInt("update_target_version", -1)
            val isMandatory = sharedPrefs.getBoolean("update_mandatory", false)

            if (isMandatory && requiredVersion > 0) {
                // On API 28+ the long version code is narrowed to Int; if the package lookup
                // throws, -1 makes the check below skip the redirect.
                val currentVersion = try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode.toInt()
                    } else {
                        @Suppress("DEPRECATION")
                        app.packageManager.getPackageInfo(app.packageName, 0).versionCode
                    }
                } catch (e: Exception) { -1 }

                // Example: required 42 with 40 installed redirects, while 42 or 43 installed does
                // nothing.
                if (currentVersion > 0 && requiredVersion > currentVersion) {
                    val intent = Intent(activity, ForceUpdateActivity::class.java)
                    // NEW_TASK with CLEAR_TASK removes every activity below, so Back cannot return
                    // past the blocking screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    activity.startActivity(intent)
                }
            }
        }

        // Não verifica tamper se a activity atual é ForceUpdateActivity ou BlockedActivity
        if (activity is ForceUpdateActivity || activity is BlockedActivity) return

        // Config ainda não carregada → pula verificação
        val sharedPrefs2 = app.getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE)
        if (!sharedPrefs2.getBoolean("config_ready", false)) {
            Log.d("secureblocklogs", "onActivityResumed: config not ready yet, skipping tamper check")
            return
        }

        // Verifica se o app foi adulterado
        val isTampered = try { IntegrityChecker.isTampered(app) } catch (e: Exception) { false }

        // The logged value is false whenever isTampered threw, so an exception never leads to
        // blocking.
        Log.d("secureblocklogs", "onActivityResumed: activity=${activity.javaClass.simpleName} tampered=$isTampered")
        if (isTampered) {
            val intent = Intent(activity, BlockedActivity::class.java)

            // Flags para destruir a pilha de telas anteriores
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

            Log.d("secureblocklogs", "Redirecting to BlockedActivity and clearing task stack")

            // Resuming BlockedActivity hits the early return above, so this redirect does not fire
            // again from the blocked screen.
            activity.startActivity(intent)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

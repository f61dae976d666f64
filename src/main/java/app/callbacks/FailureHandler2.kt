/*
 * Firebase task failure listener whose kind picks the handling: kinds 0, 1, 5 and 6 drop the error
 * silently, 2 to 4 log it, 7 records it in Crashlytics, and 8, 9 and any other value pass it to
 * PlayerBugTracker or TvChannelZappingActivity helpers.
 */
package app.callbacks

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.jalritra.plus.tv.PlayerBugTracker
import com.jalritra.plus.tv.TvChannelZappingActivity

class FailureHandler2(
    val kind: Int
) : OnFailureListener {

    override fun onFailure(e: Exception) {
        when (kind) {
            0 -> {}
            1 -> {}
            2 -> Log.e("NoticeDialog", "Falha ao buscar avisos: ${e.message}", e)
            3 -> Log.e("AppVersion", "Erro ao salvar vers\u00e3o do app", e)
            4 -> Log.e("FCM", "Failed to save token", e)
            5 -> {}
            6 -> {}
            7 -> FirebaseCrashlytics.getInstance().recordException(e)
            8 -> PlayerBugTracker.logSaveFailure(e)
            9 -> TvChannelZappingActivity.onCategoryLoadFailure(e)
            else -> TvChannelZappingActivity.buildResumeMessage(e)
        }
    }
}

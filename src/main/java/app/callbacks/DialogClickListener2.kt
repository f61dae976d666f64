/*
 * Handles the confirm button for one of four dialog actions, chosen by the which given at
 * construction; the which passed to onClick is ignored. Action 0 clears recent searches, 1 wipes
 * continue-watching and player progress, 2 opens install settings, and any other value finishes
 * the activity. target must be the activity type that the chosen action casts to.
 */
package app.callbacks

import android.app.Activity
import android.content.DialogInterface
import android.util.Log
import android.widget.Toast
import app.ads2.ContinueWatchingRepo
import app.ads2.UpdateInstaller
import com.jalritra.plus.SearchActivity
import com.jalritra.plus.SettingsActivity

class DialogClickListener2(
    private val target: Any?,
    private val which: Int
) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (this.which) {
            0 -> {
                val activity = target as SearchActivity
                try {
                    // Mode 0 is Context.MODE_PRIVATE. Only the items key is removed, and the list
                    // is then redrawn empty so the screen matches storage; errors are only logged.
                    activity.getSharedPreferences("search_recent", 0)
                        .edit()
                        .remove("items")
                        .apply()
                    activity.showRecentSearches(emptyList())
                } catch (e: Exception) {
                    Log.w("SearchActivityLog", "Falha ao limpar recents: " + e.message)
                }
            }
            1 -> {
                val context = target as SettingsActivity
                // Locking on the ContinueWatchingRepo object keeps this clear from interleaving
                // with other code that synchronizes on the same object.
                synchronized(ContinueWatchingRepo) {
                    try {
                        Log.d("CW_Repo", "clear() all items")
                    } catch (ignored: Throwable) {
                    }
                    context.getSharedPreferences("continue_watching", 0).edit().clear().apply()
                }

                // Player progress is cleared outside the lock, and any failure is ignored. The
                // toast is shown either way.
                try {
                    context.getSharedPreferences("player_progress", 0).edit().clear().apply()
                } catch (ignored: Throwable) {
                }

                Toast.makeText(
                    context,
                    "Histórico de continuar assistindo limpo.",
                    Toast.LENGTH_SHORT
                ).show()
            }
            2 -> {
                UpdateInstaller.openInstallSettings(target as Activity)
            }
            else -> {
                (target as Activity).finish()
            }
        }
    }
}

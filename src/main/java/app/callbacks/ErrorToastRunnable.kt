/*
 * Shows a long toast with the exception's message for a failed search and hides the SearchActivity
 * progress bar; kind 0 uses the Xtream wording and every other kind uses the generic wording.
 */
package app.callbacks

import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.jalritra.plus.SearchActivity

class ErrorToastRunnable(
    val activity: SearchActivity,
    val error: Exception,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // Xtream search failed: show the error and hide the progress bar.
                val activity = activity
                Toast.makeText(
                    activity,
                    "Erro na busca Xtream: ${error.message}",
                    Toast.LENGTH_LONG
                ).show()
                (activity.binding.progressBar as ProgressBar).visibility = View.GONE
            }
            else -> {
                // This branch differs from kind 0 only in the message prefix, so any unrecognised
                // kind also ends up here.
                val activity = activity
                Toast.makeText(
                    activity,
                    "Erro na busca: ${error.message}",
                    Toast.LENGTH_LONG
                ).show()
                (activity.binding.progressBar as ProgressBar).visibility = View.GONE
            }
        }
    }
}

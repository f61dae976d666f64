package app.callbacks

import android.util.Log
import android.widget.Toast
import com.jalritra.plus.SearchActivity

/**
 * UI step after the search request failed before any answer (kind 1: the normal search): paging
 * stops and the error is shown.
 */
class FailureRunnable(
    @JvmField val activity: SearchActivity,
    @JvmField val error: Exception,
    @JvmField val kind: Int,
) : Runnable {

    override fun run() {
        activity.isLoadingMore = false
        Log.w("SearchActivityLog", "Falha na busca", error)
        Toast.makeText(activity, "Falha na busca: ${error.message}", Toast.LENGTH_SHORT).show()
    }
}

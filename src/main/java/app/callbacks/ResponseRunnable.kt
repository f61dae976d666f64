package app.callbacks

import android.widget.Toast
import com.jalritra.plus.SearchActivity
import okhttp3.Response

/** UI step after the search endpoint answered with a non-2xx code (kind 1: the normal search). */
class ResponseRunnable(val activity: SearchActivity, val response: Response, val kind: Int) : Runnable {
    override fun run() {
        activity.isLoadingMore = false
        Toast.makeText(activity, "Erro na busca: HTTP ${response.code}", Toast.LENGTH_SHORT).show()
    }
}

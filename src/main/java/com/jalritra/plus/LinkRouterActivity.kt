package com.jalritra.plus

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.jalritra.plus.repository.ContentsRepository
import androidx.appcompat.app.AppCompatActivity as BaseActivity

class LinkRouterActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Without a URI there is nothing to route, so the activity closes without opening the home
        // screen.
        val data: Uri? = intent?.data
        if (data == null) {
            Log.e("LinkRouter", "No data in intent")
            finish()
            return
        }
        
        // Extract type and tmdbId from path segments
        // Expected paths: /movie/{tmdbId} or /tv/{tmdbId}
        val segments = data.pathSegments ?: emptyList<String>()
        // Only the first two path segments are read and extra ones are ignored. A path with fewer
        // than two segments falls through to the home screen.
        if (segments.size >= 2) {
            val type = segments[0]
            val tmdbIdStr = segments[1]
            val tmdbId = tmdbIdStr.toIntOrNull()
            
            // The details screens open only when the id parses as an Int. A null result,
            // or a type other than movie or tv, goes to home.
            if (tmdbId != null) {
                // The type is matched without regard to case, so /MOVIE/12 routes like /movie/12.
                when (type.lowercase()) {
                    "movie" -> {
                        // Open movie details screen
                        val intent = Intent(this, DetalhesFilmeActivity::class.java).apply {
                            putExtra("content_type", "movie")
                            putExtra("tmdbId", tmdbId)
                        }
                        // Finishing keeps the router out of the back stack, so Back from the
                        // details screen does not return here.
                        openResolved(intent, tmdbId, "movie")
                        return
                    }
                    "tv" -> {
                        // Open series details screen
                        val intent = Intent(this, DetalhesSeriesActivity::class.java).apply {
                            putExtra("content_type", "series")
                            putExtra("tmdbId", tmdbId)
                        }
                        openResolved(intent, tmdbId, "series")
                        return
                    }
                }
            }
        }
        
        // Fallback: open home if parsing fails
        val fallback = Intent(this, InicioActivity::class.java)
        startActivity(fallback)
        finish()
    }

    /** Opens the details with the cached catalogue's item for the id, when it holds one. */
    private fun openResolved(intent: Intent, tmdbId: Int, type: String) {
        ContentsRepository.getByTmdbId(this, tmdbId, type) { found ->
            runOnUiThread {
                if (found != null) intent.putExtra("content_item", found)
                startActivity(intent)
                finish()
            }
        }
    }
}

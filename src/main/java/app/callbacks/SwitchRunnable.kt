/*
 * Runs one of several UI-side steps picked by mode, with four constructors that fill shared fields
 * for the activity, a numeric code, a list or payload, and an extra. Modes 0 and 1 apply loaded
 * seasons and episodes to the series screen, and mode 2 reports the result of a notification send.
 * Mode 3 logs a page of profile-photo backfill results and stores the next cursor. Modes 5 and 6
 * delegate to static helpers on the TV series screen. count serves as a season number, HTTP status
 * or processed total depending on mode.
 */
package app.callbacks

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import android.widget.Toast
import app.feed.EpisodeAdapter
import app.util.AppHelpers
import com.google.android.material.chip.ChipGroup
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.NotificationsActivity
import com.jalritra.plus.ProfilePhotoBackfillActivity
import com.jalritra.plus.tv.EpisodesTvAdapter
import com.jalritra.plus.tv.TvEpisode
import com.jalritra.plus.tv.TvSeriesDetailsActivity
import com.jalritra.plus.tv.TvTransactionTask
import org.json.JSONArray
import org.json.JSONObject
import androidx.appcompat.app.AppCompatActivity as BaseActivity

class SwitchRunnable : Runnable {
    val mode: Int
    val target: Any?
    val count: Int
    val items: Any?
    val extra: Any?

    constructor(target: DetalhesSeriesActivity, items: List<*>, extra: String?, count: Int) {
        mode = 0
        this.target = target
        this.items = items
        this.extra = extra
        this.count = count
    }

    /**
     * This constructor always sets mode 6; the other two take the mode from the caller.
     */
    constructor(target: TvSeriesDetailsActivity, count: Int, extra: EpisodesTvAdapter, items: List<TvEpisode>) {
        mode = 6
        this.items = items
        this.target = target
        this.count = count
        this.extra = extra
    }

    constructor(target: BaseActivity, count: Int, items: Any?, extra: Any?, mode: Int) {
        this.mode = mode
        this.target = target
        this.count = count
        this.items = items
        this.extra = extra
    }

    constructor(target: Any?, items: Any?, count: Int, extra: Any?, mode: Int) {
        this.mode = mode
        this.target = target
        this.items = items
        this.count = count
        this.extra = extra
    }

    override fun run() {
        val code = count
        when (mode) {
            0 -> {
                val activity = target as DetalhesSeriesActivity
                val seasons = items as List<SeasonInfo>
                val overview = extra as String?
                if (activity.isFinishing || activity.isDestroyed) return
                // Only seasons numbered 1 and up are kept, so season 0 is dropped.
                activity.seasons = seasons.filter { it.seasonNumber > 0 }
                if (!overview.isNullOrEmpty()) {
                    // Only row 0 of the header adapter is refreshed, and only when an overview
                    // string is present.
                    val header = activity.headerAdapter
                    header.overview = overview
                    header.notifyItemChanged(0)
                }
                // The availability fetch runs last, with code passed both to it and to its
                // SeriesRefreshAction mode 0 callback.
                activity.fetchAllAvailability(
                    code, SeriesRefreshAction(activity, code, 0)
                )
            }

            1 -> {
                val activity = target as DetalhesSeriesActivity
                val episodes = items as List<EpisodeInfo>
                val adapter = extra as EpisodeAdapter
                // Episodes are cached under the season number before updateEpisodes renders them.
                activity.episodesBySeason[code] = episodes
                activity.updateEpisodes(code, adapter)
            }

            2 -> {
                val activity = target as NotificationsActivity
                val items = items as List<*>
                val response = extra as String?
                activity.setLoading(false)
                // Any 2xx status counts as delivered. The count defaults to every item sent, but a
                // results array replaces it with the number of entries whose success is true. For
                // example, 3 items with results of one true and one false show 1/3.
                if (code in 200..299) {
                    var successCount = items.size
                    try {
                        // A response that fails to parse is logged below, and the default count is
                        // kept.
                        val json = JSONObject(response)
                        val array = json.optJSONArray("results")
                        if (array != null) {
                            successCount = 0
                            for (i in 0 until array.length()) {
                                val result = array.optJSONObject(i) ?: continue
                                if (result.optBoolean("success", false)) {
                                    successCount++
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Log.w("NotificationsActivityLog", "Failed to parse response for success count", e)
                    }
                    Toast.makeText(activity, "Notificações enviadas: ${successCount}/${items.size} com sucesso", Toast.LENGTH_LONG).show()
                } else {
                    // Non-2xx codes show the status with the raw response text; a null response
                    // appears as the text null.
                    Toast.makeText(activity, AppHelpers.concatWithSeparators(code, "Erro (", "): ", response.toString()), Toast.LENGTH_LONG).show()
                }
            }

            3 -> {
                val activity = target as ProfilePhotoBackfillActivity
                val array = items as JSONArray?
                val nextCursor = extra as String?

                activity.appendLog("[run] Processados: $code")
                array?.let { arr ->
                    for (i in 0 until arr.length()) {
                        // getJSONObject throws if an entry is not an object, while missing fields
                        // fall back to empty strings or false.
                        val item = arr.getJSONObject(i)
                        val uid = item.optString("uid")
                        val updated = item.optBoolean("updated")
                        val exists = item.optBoolean("exists")
                        val url = item.optString("url", "")
                        val err = item.optString("error", "")
                        // The log line shows the photo URL when present, otherwise the error text.
                        val detail = if (url.isBlank()) err else url
                        activity.appendLog(" - $uid | exists=$exists updated=$updated $detail")
                    }
                }
                // Storing a null cursor clears any earlier one.
                activity.cursor = nextCursor
                if (nextCursor != null) {
                    activity.appendLog("[run] nextStartAfter=$nextCursor (use 'Próxima página')")
                } else {
                    activity.appendLog("[run] Não há próxima página.")
                }
                // Controls are re-enabled only after the log and cursor are updated.
                activity.setControlsEnabled(true)
            }

            // Firestore's SQLite overlay cache step: the in-memory Firestore stand-in has no SQLite
            // cache.
            4 -> throw UnsupportedOperationException("Firestore SQLiteDocumentOverlayCache step: not in the Firestore stand-in")
            // Mode 5 passes items as a ChipGroup and mode 6 as the episode list to the static
            // helpers.
            5 -> TvSeriesDetailsActivity.refreshSeasonChips(target as TvSeriesDetailsActivity, code, items as ChipGroup, extra as EpisodesTvAdapter)
            6 -> TvSeriesDetailsActivity.buildEpisodeList(target as TvSeriesDetailsActivity, code, extra as EpisodesTvAdapter, items as List<TvEpisode>)
            else -> {
                // Firebase datatransport's upload job step (its Uploader runs this inside the
                // served transport-runtime library, whose classes here are package-private).
                throw UnsupportedOperationException("datatransport Uploader step: internal to transport-runtime")
            }
        }
    }
}

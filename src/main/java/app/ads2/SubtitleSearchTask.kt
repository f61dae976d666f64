/*
 * Searches the OpenSubtitles REST API for one title and hands the chosen file to OpenSubtitlesRepo
 * for download. run builds the query from the ids that are non-null and positive, then sends a
 * blocking GET through the shared OkHttp client. It picks one file from the JSON results, asks
 * requestDownloadByFileId for a download, and passes the returned link to triggerSubtitleFunction.
 * An HTTP error, empty results or an exception each end the task without a result.
 */
package app.ads2

import android.util.Log
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

internal class SubtitleSearchTask(
    val tmdbId: Int?,
    val seasonNumber: Int?,
    val episodeNumber: Int?,
    val languages: String,
    val apiKey: String,
    private val title: String,
    private val isSeries: Boolean
) : Runnable {

    override fun run() {
        val base = "https://api.opensubtitles.com/api/v1/subtitles?"
        try {
            val url1 = buildString {
                append(base)

                // Ids that are null or not positive are left out of the query, and season and
                // episode are sent only for series.
                if (tmdbId != null && tmdbId > 0){
                    append("tmdb_id=").append(tmdbId).append('&')
                }

                if (isSeries) {

                    if (seasonNumber != null && seasonNumber > 0){
                        append("season_number=").append(seasonNumber).append('&')
                    }

                    if (episodeNumber != null && episodeNumber > 0){
                        append("episode_number=").append(episodeNumber).append('&')
                    }
                }
                append("languages=").append(languages)
                // This fixed tail orders results by download count, highest first, and leaves out
                // AI-translated subtitles.
                append("&order_by=download_count&order_direction=desc&ai_translated=exclude")
            }

            Log.d("OpenSubtitlesRepo", "[repo] mirror($languages) GET $url1")
            val sReq = Request.Builder().url(url1).get()
                .header("Accept", "application/json").header("Api-Key", apiKey)
                .header("User-Agent", "MegaPlay/1.0 (Android)").build()

            // use closes the response when the block ends, and execute blocks the current thread
            // until the server answers.
            OpenSubtitlesRepo.getHttpClient().newCall(sReq).execute().use { r ->
                if (!r.isSuccessful) {
                    Log.w(
                        "OpenSubtitlesRepo", "[repo] mirror($languages) search failed code=${r.code}"

                    )

                } else {
                    // 2) Seleção
                    val sJson = r.body!!.string()
                    val sRoot = JSONObject(sJson)
                    // A missing data array is treated as empty, so no download is requested.
                    val sData = sRoot.optJSONArray("data") ?: JSONArray()
                    if (sData.length() != 0) {

                        var fileId: Long? = null
                        var fileName: String? = null
                        // Entries without attributes or files are skipped. For files [a.sub id 5,
                        // b.srt id 9], id 5 is kept first, then 9 replaces it and the search
                        // stops. When no file ends in .srt, the first positive id is kept.
                        outer@ for (i in 0 until sData.length()) {
                            val attrs =
                                sData.getJSONObject(i).optJSONObject("attributes") ?: continue
                            val files = attrs.optJSONArray("files") ?: continue
                            for (j in 0 until files.length()) {
                                val f = files.getJSONObject(j)
                                val id = f.optLong("file_id", 0L)
                                val name = f.optString("file_name", "")
                                val isSrt = name.lowercase().endsWith(".srt")
                                if (id > 0 && (fileId == null || isSrt)) {
                                    fileId = id;
                                    fileName = name
                                    if (isSrt) break@outer
                                }
                            }
                        }

                        if (fileId != null) {
                            // fileName is assigned together with fileId, so it is non-null here.
                            val candy = OpenSubtitlesRepo.requestDownloadByFileId(
                                fileId,
                                apiKey,
                                title,
                                fileName!!
                            )

                            // A null result ends the task without any log entry.
                            if (candy != null) {
                                OpenSubtitlesRepo.triggerSubtitleFunction(
                                    isSeries, tmdbId, seasonNumber, episodeNumber, candy.link,
                                    languages
                                )
                                Log.d(
                                    "OpenSubtitlesRepo", "[repo] mirror($languages) requested via Function"
                                )

                            }
                        }
                    }
                }
            }
        } catch (t: Throwable) {
            // Catching Throwable means any error from the network, the JSON parsing or the
            // repository calls ends here with a warning.
            Log.w("OpenSubtitlesRepo", "[repo] mirror($languages) error", t)
        }


    }
}

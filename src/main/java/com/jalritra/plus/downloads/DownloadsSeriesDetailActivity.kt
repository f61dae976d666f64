/*
 * Shows the downloaded episodes of one series as season chips above an episode list. onCreate
 * reads the series id, title and poster from the intent. onResume clears canceled entries,
 * rebuilds the chips from DownloadsRepository and listens for progress broadcasts. It also polls
 * every second until the first broadcast arrives. Choosing a season sorts its episodes and hands
 * them to the adapter; episode names and stills are fetched from TMDB per season only when the id
 * is positive. The companion functions save, delete or share a single episode for callers that
 * hold the activity.
 */
package com.jalritra.plus.downloads

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import androidx.appcompat.app.AppCompatActivity as BaseActivity

import com.bumptech.glide.Glide
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.jalritra.app.R

import app.ads2.LoadingDialog
import app.ads2.TokenManager

import app.download.DownloadItem
import app.download.DownloadsRepository
import app.download.MediaListAdapter
import app.callback.CallbackDispatcher

import app.genres.TmdbApi

import java.io.File

class DownloadsSeriesDetailActivity : BaseActivity() {
    /**
     * Positive values select episodes by TMDB id; zero or less, including the -1 default when the
     * extra is missing, switches to matching by title with no TMDB lookup.
     */
    var tmdbId: Int = -1
    private var title: String? = null
    private var posterPath: String? = null
    private val logTag = "DownloadsDebug"

    private lateinit var chipGroup: ChipGroup
    private lateinit var recyclerView: RecyclerView

    private var selectedSeason: Int? = null
    /**
     * Maps each season number to its episodes, with keys ascending. groupEpisodesBySeason rebuilds
     * it on every refresh, and both the chip order and selectSeason2 positions follow its key
     * order.
     */
    var seasonEpisodes: Map<Int, List<DownloadItem>> = emptyMap()
    // Play opens the local file (CallbackDispatcher 26); share, save to gallery and delete come
    // from each row's options menu.
    private val adapter = MediaListAdapter(CallbackDispatcher(this, 26))
    /**
     * Holds per-season episode metadata from TMDB, written only on the UI thread and kept for the
     * activity's lifetime, so returning to a season skips the network call.
     */
    private val cachedMeta: MutableMap<Int, Map<Int, Pair<String?, String?>>> = mutableMapOf()

    /**
     * Each progress broadcast rebuilds the chips and cancels the one-second poll, so from then on
     * the list refreshes only when a broadcast arrives, until the next onResume restarts the poll.
     */
    private val progressReceiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(context: android.content.Context?, intent: android.content.Intent?) {
            refreshSeasonChips()
            handler.removeCallbacks(refreshRunnable)
        }
    }
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every second for as long as it stays scheduled; onPause and the receiver
     * remove it.
     */
    private val refreshRunnable = object : Runnable {
        override fun run() { refreshSeasonChips(); handler.postDelayed(this, 1000) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_downloads_series_detail)

        tmdbId = intent.getIntExtra("tmdbId", -1)
        title = intent.getStringExtra("title")
        posterPath = intent.getStringExtra("poster")

        val imagePoster: ImageView = findViewById(R.id.imagePoster)
        val textTitle: TextView = findViewById(R.id.textTitle)
        chipGroup = findViewById(R.id.seasonChips)
        recyclerView = findViewById(R.id.recyclerEpisodes)

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // A null poster path gives Glide a null URL, so only the placeholder applies.
        val url = posterPath?.let { "https://image.tmdb.org/t/p/w342$it" }
        Glide.with(imagePoster).load(url).placeholder(R.drawable.placeholder).into(imagePoster)
        textTitle.text = title ?: "Série"
    }

    override fun onResume() {
        super.onResume()
        // Runs before refreshSeasonChips so the chips are built from the repository state left
        // after this cleanup.
        DownloadsRepository.cleanupCanceled2(this)
        refreshSeasonChips()
        val filter = IntentFilter("com.lds.cineeplay.DOWNLOAD_PROGRESS")
        // From API 33 the export flag is passed explicitly; NOT_EXPORTED keeps other apps out,
        // while the worker's broadcast is addressed to this package.
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(progressReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else registerReceiver(progressReceiver, filter)
        // Removing before posting leaves at most one pending poll even if onResume runs twice
        // without onPause.
        handler.removeCallbacks(refreshRunnable)
        handler.postDelayed(refreshRunnable, 1000)
    }

    override fun onPause() {
        super.onPause()
        // unregisterReceiver throws when the receiver isn't registered, so that failure is
        // ignored.
        try { unregisterReceiver(progressReceiver) } catch (_: Throwable) {}
        handler.removeCallbacks(refreshRunnable)
    }

    /**
     * Rebuilds every chip from scratch on each call (resume, poll, broadcast, delete), then
     * re-renders a season. Example: seasons 1 and 3 give chips T01 and T03. If season 3 was
     * selected it stays selected; if it vanished, season 1 is shown.
     */
    private fun refreshSeasonChips() {
        groupEpisodesBySeason()
        chipGroup.removeAllViews()
        // Add chips
        seasonEpisodes.keys.forEach { s ->
            val chip = LayoutInflater.from(this).inflate(R.layout.view_season_chip, chipGroup, false) as Chip
            // Season 0 collects episodes with no season and appears as T00.
            chip.text = "T${s.toString().padStart(2, '0')}"
            chip.isCheckable = true
            chip.tag = s
            chip.setOnClickListener { selectSeason(s) }
            chipGroup.addView(chip)
        }
        // Check the first chip by default
        if (chipGroup.childCount > 0) (chipGroup.getChildAt(0) as? Chip)?.isChecked = true

        // Decide season to display: keep current if valid, else first
        val first = selectedSeason?.takeIf { seasonEpisodes.containsKey(it) } ?: seasonEpisodes.keys.firstOrNull()
        if (first != null) {
            // sync check state for the chosen season
            for (i in 0 until chipGroup.childCount) {
                (chipGroup.getChildAt(i) as? Chip)?.apply {
                    isChecked = (tag as? Int) == first
                }
            }
            selectSeason(first)
        }
    }

    /**
     * A positive tmdbId keeps episodes with that id. Otherwise it keeps episodes with no tmdbId
     * whose title equals this one, or all of them when title is null. Null seasons group under 0
     * and the sorted map orders keys, e.g. seasons {2, null, 1} give keys 0, 1, 2.
     */
    fun groupEpisodesBySeason() {
        val all = DownloadsRepository.list2(this)
        val episodes = if (tmdbId > 0) all.filter { it.type == "episode" && it.tmdbId == tmdbId }
        else all.filter { it.type == "episode" && it.tmdbId == null && (title == null || it.title == title) }
        seasonEpisodes = episodes
            .groupBy { it.season ?: 0 }
            .toSortedMap()
    }

    fun selectSeason(season: Int) {
        selectedSeason = season
        // Missing episode numbers sort last via Int.MAX_VALUE; an unknown season gives an empty
        // list.
        val eps = seasonEpisodes[season].orEmpty().sortedBy { it.episode ?: Int.MAX_VALUE }
        if (tmdbId <= 0) {
            // Xtream series detail: don't query TMDB; render episodes from local storage only
            Log.d(logTag, "series selectSeason(): Xtream mode, using local meta only for season=$season, items=${eps.size}")
            adapter.updateItems(eps, emptyMap())
            return
        }

        // TMDB series detail: use cached episode meta or fetch it
        val cached = cachedMeta[season]
        if (cached != null) {
            Log.d(logTag, "series selectSeason(): using cached meta for season=$season, items=${eps.size}")
            adapter.updateItems(eps, cached)
            return
        }
        Log.d(logTag, "series selectSeason(): fetching meta for season=$season")
        // The list captured here is the one rendered when the metadata arrives, even if a refresh
        // has regrouped episodes in the meantime.
        TmdbApi.fetchSeasonEpisodes(tmdbId, season) { episodes ->
            // Episode number -> (name, still path), the shape the adapter reads.
            val meta = episodes.associate { it.episodeNumber to Pair<String?, String?>(it.name, it.stillPath) }
            runOnUiThread {
                cachedMeta[season] = meta
                // Renders only if the user is still on this season; the cache is filled either
                // way.
                if (selectedSeason == season) adapter.updateItems(eps, meta)
            }
        }
    }

    /** Selects the season of the chip at [position] (the row-click callbacks' entry). */
    fun selectSeason2(position: Int) {
        // The position indexes the ascending season keys; an out-of-range position does nothing.
        seasonEpisodes.keys.elementAtOrNull(position)?.let { selectSeason(it) }
    }

    companion object {
        /**
         * Season that deleteEpisode selects when no season is left.
         */
        const val DEFAULT_INT = 0

        @JvmStatic
        fun saveEpisodeToGallery(activity: DownloadsSeriesDetailActivity, item: DownloadItem) {
            // localPath is parsed as a URI string and its path part becomes the file; a missing
            // path or file shows a toast and returns.
            val uriStr = item.localPath ?: run { Toast.makeText(activity, "Arquivo não encontrado", Toast.LENGTH_SHORT).show(); return }
            val localFile = File(Uri.parse(uriStr).path ?: "")
            if (!localFile.exists()) { Toast.makeText(activity, "Arquivo não encontrado", Toast.LENGTH_SHORT).show(); return }
            // Example: season 1, episode 5 gives S01E05, saved as S01E05.mp4; missing numbers
            // become 00.
            val displayName = "S${(item.season ?: 0).toString().padStart(2,'0')}E${(item.episode ?: 0).toString().padStart(2,'0')}"
            val loading = Dialog(activity)
            // The dialog can't be canceled, so it stays up until the background copy ends.
            loading.setContentView(R.layout.dialog_loading); loading.setCancelable(false); loading.show()
            // The copy runs on a plain thread; any Throwable is caught and reported back on the UI
            // thread.
            Thread {
                var error: Throwable? = null
                try {
                    DownloadsActivity.copyToGallery(activity, localFile, "$displayName.mp4")
                } catch (t: Throwable) {
                    error = t
                }
                activity.runOnUiThread {
                    // Dismissing can throw once the activity's window is gone, so that failure is
                    // ignored.
                    try { loading.dismiss() } catch (_: Throwable) {}
                    if (error == null) Toast.makeText(activity, "Salvo na galeria", Toast.LENGTH_SHORT).show()
                    else Toast.makeText(activity, "Falha ao salvar: ${error?.message}", Toast.LENGTH_SHORT).show()
                }
            }.start()
        }

        @JvmStatic
        fun deleteEpisode(activity: DownloadsSeriesDetailActivity, item: DownloadItem) {
            // File deletion failures are swallowed, and the repository entry is removed
            // regardless.
            try { val path = item.localPath?.let { Uri.parse(it).path } ?: ""; File(path).takeIf { it.exists() }?.delete() } catch (_: Throwable) { }
            DownloadsRepository.remove(activity, item.id)
            // Regrouped first, so the season shown no longer holds the deleted episode.
            activity.refreshSeasonChips()
            // Falls back to the first season, then to 0, when the item has no season left.
            val season = item.season?.takeIf { activity.seasonEpisodes.containsKey(it) } ?: activity.seasonEpisodes.keys.firstOrNull() ?: DEFAULT_INT
            activity.selectSeason(season)
            Toast.makeText(activity, "Episódio excluído", Toast.LENGTH_SHORT).show()
        }

        @JvmStatic
        fun shareEpisode(activity: DownloadsSeriesDetailActivity, item: DownloadItem) {
            val file = item.localPath?.let { Uri.parse(it).path }?.let { File(it) }
            if (file != null && file.exists()) {
                try {
                    // The authority must match a FileProvider declared for this package, or
                    // getUriForFile throws and the code falls through to sharing a link.
                    val authority = activity.packageName + ".fileprovider"
                    val shareBySecureUri = FileProvider.getUriForFile(activity, authority, file)
                    activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
                        // The read grant lets the receiving app open the content URI.
                        type = "video/mp4"; putExtra(Intent.EXTRA_STREAM, shareBySecureUri); addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }, "Compartilhar episódio"))
                    return
                } catch (_: Throwable) { }
            }
            // With neither a readable file nor a tmdbId, the method returns without doing
            // anything.
            item.tmdbId?.let { tv ->
                val s = item.season ?: 0; val e = item.episode ?: 0
                val loading = LoadingDialog(activity); loading.show("Carregando...")
                // Reuses the shared TokenManager, or creates one on the application context and
                // stores it when none exists.
                val tokens = TokenManager.instance ?: TokenManager(activity.applicationContext).also { TokenManager.instance = it }
                // Example: tmdbId 1399, season 1, episode 2 requests /tv/1399/1/2.mp4, with
                // numbers not zero-padded. The first callback only dismisses the dialog; the
                // second shares the returned URL as plain text.
                tokens.getSignedDownloadUrl("/tv/$tv/$s/$e.mp4", {
                    activity.runOnUiThread { loading.dismiss2() }
                }, { url ->
                    activity.runOnUiThread {
                        activity.startActivity(Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, url) }); loading.dismiss2()
                    }
                })
            }
        }
    }
}

/*
 * Shows the details screen for one series: a RecyclerView joins a header adapter (item details,
 * favourite toggle, season strip) with an episode adapter, and both call back into this activity.
 * onCreate checks the launch intent and resolves the ContentItem, either from the intent or from a
 * bare tmdbId. It then takes one of two paths: for a direct source it fetches series info from the
 * configured VOD source, and otherwise it fetches TMDB content, seasons, credits and availability
 * on background threads. Season data collects in availabilityBySeason and episodesBySeason, and
 * refreshSeasons, loadSeasonEpisodes and updateEpisodes combine the two into the visible list.
 * Downloads are recorded in DownloadsRepository and run through WorkManager, and progress tracking
 * runs only between onResume and onPause.
 */
package com.jalritra.plus

import app.feed.EpisodeAdapter
import app.feed.SeriesHeaderAdapter
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Toast
import app.callbacks.FinishOnBackCallback
import app.callbacks.MergedBroadcastReceiver
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import cache.TmdbCache
import com.google.android.gms.ads.MobileAds
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.plus.downloads.VideoDownloadWorker
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.RepositoryCallback
import com.jalritra.plus.repository.VodSourceConfig
import com.jalritra.plus.repository.XtreamVodSource
import app.callback.DependencyFactory
import common.ErrorCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.download.DownloadsRepository
import app.ads2.AdsManager
import app.ads2.FavoritesStore
import app.ads2.LoadingDialog
import app.ads2.TokenManager
import ui.ActionClickListener
import app.callbacks.AdUnavailableTask
import ui.AdsInitListener
import app.callbacks.DetailsSeriesAction
import app.callbacks.DialogClickHandler
import app.callbacks.EpisodeInfo
import app.callbacks.ErrorRouter
import ui.HttpFetchTask
import ui.OrderCallback
import app.callbacks.OrderFailureCallback
import app.callbacks.ResultForwarder
import app.callbacks.SearchResultsCallback
import app.callbacks.SeasonInfo
import app.callbacks.SeasonsCallback
import app.callbacks.SeriesAvailabilityCallback
import app.series.SeriesCallback as SeriesDetailCallback
import app.download.DownloadItem
import app.callbacks.SeriesPlayAction
import app.callbacks.SuccessDispatcher2
import app.callbacks.SwitchRunnable
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * Most state is public and mutable because the integer-tagged callback objects built with `this`
 * read and write these fields and adapters directly.
 */
class DetalhesSeriesActivity : AppCompatActivity() {

    var isFavorite = false
    /**
     * Alias of isFavorite. Both properties would compile to a setFavorite(boolean) setter, so this
     * setter is renamed on the JVM to avoid the signature clash.
     */
    var favorite: Boolean
        get() = isFavorite
        @JvmName("setFavoriteAlias") set(value) { isFavorite = value }

    // Listas principais
    var seasons: List<SeasonInfo> = emptyList()
    /**
     * Last list built by updateEpisodes, and the same instance handed to the episode adapter.
     */
    var episodes: List<EpisodeInfo> = emptyList()

    // Dados por temporada
    val availabilityBySeason = LinkedHashMap<Int, Set<Int>>()
    /**
     * Together with availabilityBySeason above (season number to the episode numbers that may be
     * shown), this map holds per-season episode metadata. updateEpisodes reads both maps by season
     * number, and LinkedHashMap keeps insertion order.
     */
    var episodesBySeason: MutableMap<Int, List<EpisodeInfo>> = LinkedHashMap()
    // Xtream series: episode stream ids and container extensions per season, and the shown list.
    var episodeIds: Map<Int, Map<Int, String?>> = emptyMap()
    var episodeExtensions: Map<Int, Map<Int, String>> = emptyMap()
    var currentEpisodes: List<EpisodeInfo> = emptyList()
    /** Base address of episode files ("<base>/content/tv/<id>/<season>/<episode>.mp4"); none is configured by default. */
    var baseUrl: String? = null
    /**
     * Snapshot of availabilityBySeason for the season being loaded. An empty set makes
     * loadSeasonEpisodes fetch that season's availability over the network.
     */
    var availableEpisodes: Set<Int> = emptySet()
    var isDirectSource = false
    /** Set when the screen works from local data only; favourites then stay in the local store. */
    var offlineMode = false

    // Adapters
    lateinit var headerAdapter: SeriesHeaderAdapter
    lateinit var episodeAdapter: EpisodeAdapter
    /**
     * Read-only alias of the lateinit episodeAdapter, so reading it before onCreate assigns the
     * adapter throws UninitializedPropertyAccessException.
     */
    val episodesAdapter: EpisodeAdapter get() = episodeAdapter
    /**
     * Null means no season is chosen. It becomes 1 for deep links, the lowest available season in
     * refreshSeasons, or whatever loadEpisodes receives.
     */
    var selectedSeason: Int? = null

    // RecyclerView
    lateinit var recyclerSeries: RecyclerView

    // Aux
    var resolved = false
    var autoSelect = true

    // --- Downloads / Progress
    val downloadProgressReceiver = MergedBroadcastReceiver(this, 2)

    /**
     * Runs progressPoller on the main thread. onPause removes it, so polling only happens while
     * the screen is resumed.
     */
    val handler = Handler(Looper.getMainLooper())
    @JvmField val lazyInit = lazy(DependencyFactory(7))
    // Direct (Xtream) sources: episodes, stream ids and file extensions per season, as the episode
    // callbacks read them.
    val progressState: Map<Int, List<EpisodeInfo>> get() = episodesBySeason
    val progressPoller = app.callbacks.EpisodeProgressPoller(this, 7)
    val errorState: Map<Int, Map<Int, String?>> get() = episodeIds
    val emptyState: Map<Int, Map<Int, String>> get() = episodeExtensions
    /**
     * The getter is renamed because a plain property getter would clash with the
     * getPlayChoiceMode() function declared below.
     */
    @get:JvmName("getPlayChoiceModeField") @set:JvmName("setPlayChoiceModeField")
    var playChoiceMode: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before findViewById, or recyclerSeries would be null.
        setContentView(R.layout.activity_detalhes_series_recycler)
        recyclerSeries = findViewById(R.id.recyclerSeries)

        // 🔥 Inicializar AdMob
        MobileAds.initialize(this, AdsInitListener(3))

        val user = FirebaseAuth.getInstance().currentUser
        // For a signed-in user the user document is fetched and handed to a tagged callback.
        // Otherwise ads load at once, with no account lookup.
        if (user != null) {
            FirebaseFirestore.getInstance().collection("users").document(user.uid).get()
                .addOnSuccessListener(SuccessDispatcher2(SeriesDetailCallback(this, 0), 12))
                .addOnFailureListener(ErrorRouter(this, 5))
        } else {
            Log.d("DetalhesSeriesLog", "Usuário não logado: exibindo anúncios")
            AdsManager.getInstance(this).loadAds()
        }

        FirebaseFirestore.getInstance().collection("app_config").document("premium")
            .get()
            .addOnSuccessListener(SuccessDispatcher2(SeriesDetailCallback(this, 2), 13))

        // Back presses go through this callback, which is bound to the activity's lifecycle.
        onBackPressedDispatcher.addCallback(this, FinishOnBackCallback(this, 3))

        headerAdapter = SeriesHeaderAdapter(
            onFavoriteToggle = DetailsSeriesAction(this, 0),
            onSeasonSelected = SeriesDetailCallback(this, 4),
            onReportSeries = DetailsSeriesAction(this, 1),
            onAdViewReady = SeriesDetailCallback(this, 5)
        )

        episodeAdapter = EpisodeAdapter(
            onPlayClick = SeriesDetailCallback(this, 3),
            onDownloadClick = SeriesDetailCallback(this, 6),
            onReportClick = SeriesDetailCallback(this, 9),
            isDownloaded = SeriesDetailCallback(this, 10),
            getDownloadState = SeriesDetailCallback(this, 11)
        )

        // The header adapter supplies the first rows and episodes follow, so
        // headerAdapter.notifyItemChanged(0) refreshes only the header row.
        recyclerSeries.adapter = ConcatAdapter(headerAdapter, episodeAdapter)
        recyclerSeries.layoutManager = LinearLayoutManager(this)
        recyclerSeries.setHasFixedSize(true)

        // Tipo de conteúdo
        val type = intent.getStringExtra("content_type")
        // Any other value, including a missing extra, closes the screen. The return is needed
        // because finish() does not stop onCreate from running on.
        if (type != "series") {
            Log.e("DetalhesSeries", "Tipo de conteúdo inválido: $type")
            finish(); return
        }

        // Carregar item (compartilhado com os callbacks)
        val itemRef = Ref.ObjectRef<ContentItem?>()
        // Held in a Ref so SeasonsCallback can share and replace the same item reference later.
        itemRef.element = intent.getSerializableExtra("content_item") as? ContentItem
        if (itemRef.element == null) {
            val tmdbIdParam = intent.getIntExtra("tmdbId", -1)
            // Deep-link fallback. For example, tmdbId=1399 builds a stub item with id
            // "series-1399", type "series" and otherwise empty fields, while a value of 0 or less
            // leaves the item null.
            if (tmdbIdParam > 0) {
                Log.d("DetalhesSeries", "Inicializando via deep link. tmdbId=$tmdbIdParam")
                itemRef.element = ContentItem(
                    "series-$tmdbIdParam", tmdbIdParam, "", "", "", "", "series",
                    "https://cdn2.streaming.example/tv/$tmdbIdParam", 0, "", false, false, null, emptyList()
                )
                if (selectedSeason == null) selectedSeason = 1
                // Written back to the intent because openPlayer and the favourite checks read the
                // item from the intent, not from itemRef.
                intent.putExtra("content_item", itemRef.element as Serializable)
            }
        }

        val item = itemRef.element
        // With neither a serialized item nor a positive tmdbId there is nothing to show.
        if (item == null) { finish(); return }
        val tmdbId = item.tmdbId
        val viewingLink = item.viewingLink

        val posterPath = item.posterPath
        isDirectSource = (viewingLink?.startsWith("xtream://", true) == true) || (posterPath?.startsWith("http://") == true) || (posterPath?.startsWith("https://") == true)
        headerAdapter.item = item
        headerAdapter.notifyItemChanged(0)

        if (isDirectSource) {
            // This `user` and the two values after it are scoped to this block and hold the VOD
            // source credentials. They shadow the Firebase user only inside the block.
            val src = VodSourceConfig.read(this)
            val host = src.xtreamHost?.trim().orEmpty()
            val user = src.xtreamUser?.trim().orEmpty()
            val pass = src.xtreamPass?.trim().orEmpty()
            val seriesId = (item.viewingLink ?: "").substringAfterLast('/')

            // The fetch happens only in XTREAM mode with all four values non-blank. Otherwise no
            // episodes are loaded on this path, because it returns below.
            if (src.mode == VodSourceConfig.Mode.XTREAM && host.isNotBlank() && user.isNotBlank() && pass.isNotBlank() && seriesId.isNotBlank()) {
                XtreamVodSource.fetchSeriesInfo(
                    host, user, pass, seriesId,
                    SeriesDetailCallback(this, 12),
                    ErrorCallback(9)
                )
            }

            (intent.getSerializableExtra("content_item") as? ContentItem)?.let { tmpItem ->
                val itar = FavoritesStore.getFavorites(this)
                // Logs the total count and, on the next line, only the first five favourites.
                Log.d("DetalhesSeriesLog", "[FavCheckXtreamSeries] totalFavs=${itar.size} item.id='${tmpItem.id}' tmdbId=${tmpItem.tmdbId} type='${tmpItem.type}' viewingLink='${tmpItem.viewingLink}'")
                itar.take(5).forEachIndexed { index, fav -> Log.d("DetalhesSeriesLog", "[FavCheckXtreamSeries] fav[$index]: id='${fav.id}' tmdbId=${fav.tmdbId} type='${fav.type}' viewingLink='${fav.viewingLink}'") }
                // An item is a favourite when a stored entry has the same non-blank id or the same
                // non-blank viewing link. The blank checks stop two empty values from matching,
                // and unlike the local path below, tmdbId plus type is not considered.
                this.isFavorite = itar.any { fav ->
                    val foundById = !fav.id.isNullOrBlank() && fav.id == tmpItem.id
                    val foundByLink = !fav.viewingLink.isNullOrBlank() && fav.viewingLink == tmpItem.viewingLink
                    val found = foundById || foundByLink
                    if (found) {
                        val reason = if (foundById) "id" else if (foundByLink) "viewingLink" else "?"
                        Log.d("DetalhesSeriesLog", "[FavCheckXtreamSeries] matched fav: id='${fav.id}' tmdbId=${fav.tmdbId} type='${fav.type}' viewingLink='${fav.viewingLink}' (by=$reason)")
                    }
                    found
                }
                Log.d("DetalhesSeriesLog", "[FavCheckXtreamSeries] isFavResolved=$isFavorite")
                headerAdapter.setFavorite(isFavorite)
            }
            // Direct sources stop here and skip all the TMDB fetches below.
            return
        }

        TmdbCache.fetchContent(tmdbId, "series", SeriesDetailCallback(this, 13))
        TmdbCache.fetchContentExtras(tmdbId, "series", SeriesDetailCallback(this, 14))

        // Disponibilidade global
        fetchAllAvailability(tmdbId, DependencyFactory(6))

        // `user` here is the Firebase user from the start of onCreate. Favourite state comes from
        // the remote user document only when signed in, with a positive tmdbId and a mode other
        // than XTREAM; otherwise it comes from the local store.
        if (VodSourceConfig.read(this).mode != VodSourceConfig.Mode.XTREAM && !isDirectSource && user != null && tmdbId > 0) {
            FirebaseFirestore.getInstance().collection("users").document(user.uid).get()
                .addOnSuccessListener(SuccessDispatcher2(RepositoryCallback(this, tmdbId, 2), 11))
        } else {
            (intent.getSerializableExtra("content_item") as? ContentItem)?.let { tmpItem ->
                val itar = FavoritesStore.getFavorites(this)
                Log.d("DetalhesSeriesLog", "[FavCheckLocalSeries] totalFavs=${itar.size} item.id='${tmpItem.id}' tmdbId=${tmpItem.tmdbId} type='${tmpItem.type}' viewingLink='${tmpItem.viewingLink}'")
                itar.take(5).forEachIndexed { index, fav -> Log.d("DetalhesSeriesLog", "[FavCheckLocalSeries] fav[$index]: id='${fav.id}' tmdbId=${fav.tmdbId} type='${fav.type}' viewingLink='${fav.viewingLink}'") }
                this.isFavorite = itar.any { fav ->
                    val foundById = !fav.id.isNullOrBlank() && fav.id == tmpItem.id
                    val foundByLink = !fav.viewingLink.isNullOrBlank() && fav.viewingLink == tmpItem.viewingLink
                    // The third match rule requires tmdbId > 0, so deep-link stubs and items
                    // without an id do not all match each other. The type is compared ignoring
                    // case.
                    val foundByTmdbType = tmpItem.tmdbId > 0 && fav.tmdbId == tmpItem.tmdbId && fav.type.equals(tmpItem.type, true)
                    val found = foundById || foundByLink || foundByTmdbType
                    if (found) {
                        val reason = if (foundById) "id" else if (foundByLink) "viewingLink" else if (foundByTmdbType) "tmdb+type" else "?"
                        Log.d("DetalhesSeriesLog", "[FavCheckLocalSeries] matched fav: id='${fav.id}' tmdbId=${fav.tmdbId} type='${fav.type}' viewingLink='${fav.viewingLink}' (by=$reason)")
                    }
                    found
                }
                Log.d("DetalhesSeriesLog", "[FavCheckLocalSeries] isFavResolved=$isFavorite")
                headerAdapter.setFavorite(isFavorite)
            }
        }

        // Season list loading gets itemRef so the callback works on the same shared item.
        TmdbCache.fetchSeries(tmdbId, SeasonsCallback(this, itemRef, tmdbId))

        // Créditos + detalhes
        val creditsUrl = "https://api.themoviedb.org/3/tv/$tmdbId/credits?api_key=YOUR_TMDB_API_KEY&language=pt-BR"
        // Credits and details each run on their own thread, so the two results can arrive in
        // either order.
        Thread(HttpFetchTask(28, creditsUrl, SeriesDetailCallback(this, 1))).start()
        val detailUrl = "https://api.themoviedb.org/3/tv/$tmdbId?api_key=YOUR_TMDB_API_KEY&language=pt-BR"
        Thread(HttpFetchTask(27, detailUrl, SearchResultsCallback(this, tmdbId, 2))).start()
    }

    override fun onPause() {
        super.onPause()
        // Unregistering a receiver that is not registered throws, so this call is wrapped in a try
        // block. The poller is cancelled so nothing runs while paused.
        try { unregisterReceiver(downloadProgressReceiver); android.util.Log.d("DownloadsDebug", "details receiver: unregistered") } catch (_: Throwable) {}
        handler.removeCallbacks(progressPoller)
    }

    override fun onResume() {
        super.onResume()
        val filter = IntentFilter("com.lds.cineeplay.DOWNLOAD_PROGRESS")
        try { registerReceiver(downloadProgressReceiver, filter); android.util.Log.d("DownloadsDebug", "details receiver: registered") } catch (_: Throwable) {}
        // Removing the callback first stops repeated resumes from stacking several pending poller
        // runs. The first poll comes one second after resume.
        handler.removeCallbacks(progressPoller)
        handler.postDelayed(progressPoller, 1000)
        try {
            // If the player activity is in picture-in-picture mode, it is brought back to the
            // front instead of leaving two playback surfaces. Any failure is ignored.
            PlayerExoActivity.currentInstance?.get()?.let { if ((it as? PlayerExoActivity)?.isInPictureInPictureMode == true) {
                val returnIntent = Intent(this, PlayerExoActivity::class.java).apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) }
                startActivity(returnIntent)
            } }
        } catch (_: Throwable) { }
    }

    /**
     * Series metadata is read from the stored content_item extra; season, episode and the resolved
     * url come from the caller.
     */
    fun openPlayer(season: Int, episode: Int, url: String) {
        val item = intent.getSerializableExtra("content_item") as? ContentItem
        val intent = Intent(this, PlayerExoActivity::class.java).apply {
            putExtra("videoUrl", url)
            putExtra("content_type", "episode")
            putExtra("tmdbId", item?.tmdbId)
            putExtra("seriesTitle", item?.title)
            putExtra("posterPath", item?.posterPath)
            putExtra("season", season)
            putExtra("episode", episode)
            putExtra("baseViewingLink", item?.viewingLink)
        }
        startActivity(intent)
    }

    // Carrega episódios de uma temporada para o adapter
    fun loadSeasonEpisodes(tmdbId: Int, season: Int, adapter: EpisodeAdapter) {
        // Availability already known from the all-seasons fetch is reused. A missing season gives
        // an empty set.
        availableEpisodes = availabilityBySeason[season] ?: emptySet()
        // Episode metadata loads asynchronously and is applied on the UI thread, independent of
        // the availability branch below.
        TmdbCache.fetchSeason(tmdbId, season) { eps -> runOnUiThread(SwitchRunnable(this, eps, season, adapter, 1)) }

        // When availability is unknown, it is fetched for this season only. Otherwise the list is
        // built at once, using placeholder titles such as "Episódio 4" until metadata arrives.
        if (availableEpisodes.isEmpty()) {
            val callback = SeriesAvailabilityCallback(this, season, adapter)
            val url = "https://functions.streaming.example/getTvAvailability?tmdbId=$tmdbId&season=$season"
            Thread(app.callbacks.MergedRunnable(url, 7, this, callback)).start()
        } else {
            updateEpisodes(season, adapter)
        }
    }

    /** Selects a season of the series [seriesId] and loads its episodes ([label] is only logged). */
    fun loadEpisodes(seriesId: Int, seasonNumber: Int, label: String) {
        Log.d("DetalhesSeriesLog", "loadEpisodes: series=$seriesId season=$seasonNumber ($label)")
        selectedSeason = seasonNumber
        // The header keeps its own copy of the selected season for highlighting, so both values
        // are set and the header row is redrawn.
        headerAdapter.selectedSeasonId = seasonNumber
        headerAdapter.notifyItemChanged(0)
        loadSeasonEpisodes(seriesId, seasonNumber, episodeAdapter)
    }

    fun fetchAllAvailability(tmdbId: Int, onAllLoaded: () -> Any?) {
        val url = "https://functions.streaming.example/getTvAvailability?tmdbId=$tmdbId&allSeasons=true"
        // The runnable is given onAllLoaded to call once the all-seasons availability has been
        // processed.
        Thread(app.callbacks.MergedRunnable(url, 6, this, onAllLoaded)).start()
    }

    // Atualiza lista de episódios a partir de availabilityBySeason + episodesBySeason
    fun updateEpisodes(season: Int, adapter: EpisodeAdapter) {
        // Availability decides which episodes appear; metadata only fills in details.
        val allowed = availabilityBySeason[season].orEmpty()
        val eps = episodesBySeason[season].orEmpty()
        // With no allowed episodes the adapter is cleared, but the episodes field keeps its
        // previous list.
        if (allowed.isEmpty()) {
            adapter.episodes = emptyList(); adapter.notifyDataSetChanged(); return
        }
        val byNum = eps.associateBy { it.episodeNumber }
        // Example: allowed {3,1,2} with metadata for episodes 1 and 3 gives [ep1, "Episódio 2"
        // placeholder, ep3]. Metadata for episodes outside the allowed set is dropped.
        episodes = allowed.sorted().map { n -> byNum[n] ?: EpisodeInfo(n, "Episódio $n", null, null) }
        adapter.episodes = episodes; adapter.notifyDataSetChanged()
    }

    // Atualiza a faixa de temporadas (mantém só as que têm episódios disponíveis)
    fun refreshSeasons(tmdbId: Int, adapter: EpisodeAdapter) {
        // Seasons without available episodes are removed, so calling this before availability
        // loads empties the strip.
        seasons = seasons.filter { s ->
            val allowed = availabilityBySeason[s.seasonNumber] ?: emptySet()
            allowed.isNotEmpty()
        }.sortedBy { it.seasonNumber }

        headerAdapter.seasons = seasons.map { it.seasonNumber to it.name }
        headerAdapter.notifyItemChanged(0)

        // The lowest remaining season is selected and loaded automatically. With none left, the
        // selection and the list are cleared.
        val firstSeasonNumber = seasons.firstOrNull()?.seasonNumber
        if (firstSeasonNumber != null) {
            selectedSeason = firstSeasonNumber
            headerAdapter.selectedSeasonId = firstSeasonNumber
            headerAdapter.notifyItemChanged(0)
            loadSeasonEpisodes(tmdbId, firstSeasonNumber, adapter)
        } else {
            selectedSeason = null
            adapter.episodes = emptyList()
            adapter.notifyDataSetChanged()
        }
    }

    fun getPlayChoiceMode(): String? {
        val prefs = getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE)
        val v = prefs.getString("play_choice_mode", null)
        // Only the value "ad" is honoured. Any other stored value is deleted and treated as no
        // remembered choice.
        if (v == "ad") return v
        if (v != null) {
            getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE).edit().remove("play_choice_mode").apply()
        }
        return null
    }

    fun savePlayChoice(value: String?, remember: Boolean) {
        val prefs = getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // The choice is stored only when the user asked to remember it and it is non-blank. In
        // every other case a saved choice is cleared.
        if (remember && value != null && value.isNotBlank()) {
            editor.putString("play_choice_mode", value)
        } else {
            editor.remove("play_choice_mode")
        }
        editor.apply()
    }

    fun showPlayChoiceDialog(isDirect: Boolean, onPlayRequested: () -> Unit, onDownloadRequested: () -> Unit) {
        // Direct sources skip the dialog and go straight to the download callback.
        if (isDirect) { onDownloadRequested(); return }
        val remember = CheckBox(this).apply { text = "Lembrar minha escolha" }
        // 16dp padding converted to pixels: at a density of 2.0 that is 32 px, and the bottom
        // padding is 0.
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; val p = (16 * this@DetalhesSeriesActivity.resources.displayMetrics.density).toInt(); setPadding(p, p, p, 0); addView(remember) }
        AlertDialog.Builder(this).setTitle("você está usando um aplicativo modificado pelo canal EXEMPLO").setMessage("Entre no canal para não perder outros aplicativos").setView(layout)
            .setPositiveButton("Assistir episódio", ActionClickListener(this, 5, remember, onPlayRequested))
            .setNegativeButton("", DialogClickHandler(4, this, onDownloadRequested))
            .show()
    }

    fun downloadEpisode(item: ContentItem, season: Int, episode: Int, url: String) {
        enqueueDownload(item, season, episode, url)
    }

    fun enqueueDownload(item: ContentItem, season: Int, episode: Int, url: String) {
        // The id strips the query before hashing. For example, tmdbId 100, season 2, episode 5 and
        // "h/x.mp4?t=a" give "episode-100-s2-e5-" plus the hash of "h/x.mp4", so the same file
        // with a changed query maps to the same record.
        val newId = "episode-${item.tmdbId}-s$season-e$episode-${url.substringBefore('?').hashCode()}"
        val d = DownloadItem(newId, "episode", item.title, item.posterPath, item.tmdbId, season, episode, url, "queued")
        // The record is stored as "queued" before the work is enqueued, so it appears in Downloads
        // immediately.
        DownloadsRepository.upsert(this, d)

        val input = Data.Builder().putString("id", newId).putString("title", item.title).putString("posterPath", item.posterPath).putString("type", "episode")
            .putInt("tmdbId", item.tmdbId).putInt("season", season).putInt("episode", episode).putString("url", url).build()
        // The download id is used as the work tag so the job can be looked up by id. Plain enqueue
        // is used, so a repeated request adds another worker under the same tag.
        val request = OneTimeWorkRequest.Builder(VideoDownloadWorker::class.java).setInputData(input).addTag(newId).build()
        WorkManager.getInstance(this).enqueue(request)
        Toast.makeText(this, "Download iniciado. Veja em Downloads.", Toast.LENGTH_SHORT).show()
    }

    companion object {
        @JvmStatic
        fun logDebug(data: Map<String, Any>) {
            try {
                FirebaseFirestore.getInstance().collection("debug").add(mapOf("data" to HashMap(data)))
                    .addOnFailureListener(OrderCallback(0))
            } catch (_: Exception) {}
        }

        const val DEFAULT_INT = 0

        @JvmStatic
        fun showAdAndPlayEpisode(activity: DetalhesSeriesActivity, itemRef: Ref.ObjectRef<Int?>, episode: EpisodeInfo, item: ContentItem, isDirect: Boolean) {
            val loader = LoadingDialog(activity).apply { show("Carregando...") }
            val manager = TokenManager.getInstance(activity)
            val noTokens = !manager.hasTokens()
            manager.ensureTokens(activity, !isDirect, SeriesPlayAction(itemRef, episode, item, noTokens, isDirect, activity, loader), AdUnavailableTask(loader, activity, 1))
        }

        /** Plays an episode (the name the episode-details callbacks use for [showAdAndPlayEpisode]). */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun openEpisode(activity: DetalhesSeriesActivity, seasonRef: Ref.ObjectRef<*>, episode: EpisodeInfo, item: ContentItem, isDirect: Boolean) =
            showAdAndPlayEpisode(activity, seasonRef as Ref.ObjectRef<Int?>, episode, item, isDirect)

        @JvmStatic
        fun showAdAndOpenEpisode(activity: DetalhesSeriesActivity, tmdbIdStr: String, itemRef: Ref.ObjectRef<Int?>, episode: EpisodeInfo, isDirect: Boolean) {
            val loader = LoadingDialog(activity).apply { show("Carregando...") }
            val manager = TokenManager.getInstance(activity)
            val noTokens = !manager.hasTokens()
            manager.ensureTokens(activity, !isDirect, SeriesPlayAction(noTokens, isDirect, activity, loader, tmdbIdStr, itemRef, episode), AdUnavailableTask(loader, activity, 0))
        }

        @JvmStatic
        fun reportIssue(itemData: HashMap<String, Any?>, callback: (Boolean) -> Unit) {
            val firestore = FirebaseFirestore.getInstance()
            val document = firestore.collection("reports").document("all")
            val task = document.update("data", FieldValue.arrayUnion(itemData))
            val r1 = ResultForwarder(callback, 1)
            task.addOnSuccessListener(SuccessDispatcher2(r1, 16))
                .addOnFailureListener(OrderFailureCallback(itemData, 1, document, callback))
        }
    }
}

/*
 * Plays a film or episode from the intent's videoUrl in a Media3 ExoPlayer, with several side jobs
 * driven by main-thread handlers. onCreate first closes any other live player, then reads the
 * extras and the saved subtitle offset and builds the UI. initializePlayer then prepares the media
 * and either plays at once or asks whether to resume. The watch ticker may only start after that
 * choice is made. Subtitles are searched on a background thread, shifted by the stored offset, and
 * attached by replacing the media item at the current position. The companion holds weak
 * references to the newest instance, and onDestroy clears them only if they still point at this
 * one.
 */
package com.jalritra.plus

import android.app.Dialog
import android.app.PictureInPictureParams
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Rational
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.ads.CallbackDispatcher
import app.ads2.ContinueWatchingRepo
import app.ads2.Item
import app.ads2.OpenSubtitlesRepo
import app.callbacks.ActionClickListener
import app.callbacks.ButtonFocusListener
import app.callbacks.CastHelper
import app.callbacks.ChannelUiUpdater
import app.callbacks.DeferredActionRunnable
import app.callbacks.NextEpisodeHeadCheck
import app.callbacks.NextEpisodeTask
import app.callbacks.PlayerCastRunnable
import app.callbacks.PlayerClickListener
import app.callbacks.PlayerExoDialogListener
import app.callbacks.PlayerExoRunnable
import app.callbacks.PlayerResumeClickListener
import app.callbacks.PlayerStateListener
import app.callbacks.PlayerStatusCallback
import app.callbacks.PlayerTickRunnable
import app.callbacks.PlayerTracksListener
import app.callbacks.WatchRequestTask
import app.callbacks.WatchTickerFunction
import app.callbacks.WorkSpecQuery
import app.dispatch.TaskRunnable
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.plus.repository.VodSourceConfig
import com.jalritra.plus.repository.XtreamVodSource
import com.jalritra.plus.tv.TvPlayerActivity
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import streaming.StreamUrls
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import androidx.appcompat.app.AppCompatActivity

/**
 * Film and episode player (Media3): resumes from the saved position, saves progress and the
 * "continue watching" entry, loads subtitles (OpenSubtitles) with a sync offset, finds the next
 * episode, hands the video to a Cast device, and counts watched minutes for referred users.
 * Extras: videoUrl, content_type ("movie"/"episode"), tmdbId, title / seriesTitle, posterPath,
 * season, episode, baseViewingLink.
 */
class PlayerExoActivity : AppCompatActivity() {

    /**
     * The tag used for this activity's log lines.
     */
    @JvmField val logTag = "PlayerExoActivityLog"
    /**
     * Null before initializePlayer and after onDestroy. Every user of it returns early on null.
     */
    @JvmField var player: ExoPlayer? = null
    lateinit var playerView: PlayerView
    /**
     * Taken from the videoUrl extra. A blank value finishes the activity in onCreate.
     */
    @JvmField var videoUrl: String = ""
    /**
     * Set in initializePlayer. saveProgress stores the position under this link and does nothing
     * while it is null.
     */
    @JvmField var currentUrl: String? = null
    var contentType: String = "movie"
    /**
     * Season and episode are 0 when the extras are missing. The title only gets the T/E suffix
     * when season is above 0.
     */
    var season = 0
    var episode = 0

    // Progress and next episode
    @JvmField val progressHandler = Handler(Looper.getMainLooper())
    /**
     * A separate handler per job, so onDestroy can clear each queue.
     */
    @JvmField val nextEpisodeHandler = Handler(Looper.getMainLooper())
    /**
     * Kinds 1 and 0. initializePlayer posts the first after 5000 ms, and the second after 2000 ms
     * only for episodes.
     */
    val progressTick = PlayerTickRunnable(this, 1)
    val nextEpisodeTick = PlayerTickRunnable(this, 0)
    /**
     * Becomes true once the start position is settled, either at once or after a choice in the
     * prompt. updatePlayingState only starts the watch ticker after this.
     */
    @JvmField var resumeDone = false
    /**
     * When true, the resume prompt is skipped even if a position is saved. Nothing in this class
     * sets it.
     */
    @JvmField var skipResumePrompt = false
    /**
     * enqueueNextEpisodeIfEligible passes this link on. nextEpisodeReady decides whether the next
     * button may show.
     */
    @JvmField var nextEpisodeUrl: String? = null
    @JvmField var nextEpisodeReady = false
    // Found next episode (written by ChannelUiUpdater) and the copy the next button reads
    @JvmField var nextS = 0
    @JvmField var nextE = 0
    /**
     * Copied from nextS and nextE on the UI thread, right after ChannelUiUpdater runs.
     */
    @JvmField var nextSeason = 0
    @JvmField var nextEpisode = 0
    /**
     * Makes the next-episode search happen at most once per activity.
     */
    var nextProbeStarted = false
    /**
     * Makes the end-of-episode hand-off happen at most once.
     */
    var nextEpisodeEnqueued = false
    lateinit var btnNextEpisode: Button

    // Subtitles
    @JvmField var subtitleFile: File? = null
    /**
     * Subtitle shift in ms: positive delays the subtitles, negative brings them forward. It is
     * stored per syncKey.
     */
    @JvmField var subtitleOffsetMs: Long = 0L
    /**
     * Decides whether the attached track gets the default selection flag, and whether
     * applySubtitle runs task 27.
     */
    @JvmField var subtitlesEnabled = true

    // Watch minutes for referred users (the referrer's bonus), capped at 21 minutes a day
    @JvmField val watchHandler = Handler(Looper.getMainLooper())
    /**
     * Both names refer to the same handler, so clearing watchHandler in onDestroy covers both.
     */
    @JvmField val watchTickerHandler: Handler = watchHandler
    @JvmField val watchTickTask: Runnable = PlayerTickRunnable(this, 2)
    /**
     * startWatchTicker returns early while this is set.
     */
    @JvmField var watchTickerRunning = false
    @JvmField var watchAccumMinutes = 0.0
    @JvmField var watchBaselineMinutes = 0.0
    @JvmField var watchCapped = false
    // Set once today's watched minutes are known (or could not be had); summaryFetched follows it
    @JvmField var watchCapEnabled = false
    @JvmField var summaryFetched = false
    /**
     * referralChecked skips the users-document read. referralPending blocks a second read while
     * one is in flight.
     */
    @JvmField var referralChecked = false
    @JvmField var referralPending = false
    // Referred user whose referrer has not had the bonus yet: these minutes are recorded
    @JvmField var isReferred = false
    @JvmField var referralActive = false
    @JvmField var watchRecordingEnabled = false
    /**
     * Setting this turns all three referral flags on or off together.
     */
    var referralEligible: Boolean
        get() = isReferred
        set(value) {
            isReferred = value
            referralActive = value
            watchRecordingEnabled = value
        }
    /**
     * sendWatchMinutes posts to recordWatchUrl.
     */
    @JvmField val recordWatchUrl = "https://functions.example/recordWatch"
    @JvmField val watchSummaryUrl = "https://functions.example/getWatchSummary"

    // Cast
    var castSessionListener: SessionManagerListener<CastSession>? = null
    lateinit var castOverlay: View
    lateinit var castStatusText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only one player at a time: an older instance is closed.
        try {
            val old = currentActivityRef?.get()
            if (old != null && old !== this && !old.isFinishing) old.runOnUiThread(PlayerExoRunnable(old, 4))
        } catch (_: Throwable) {}
        // All four companion fields hold the same WeakReference.
        currentActivityRef = WeakReference(this)
        activeInstance = currentActivityRef
        instanceRef = currentActivityRef
        currentInstance = currentActivityRef

        videoUrl = intent.getStringExtra("videoUrl") ?: ""
        // A blank link shows a toast and closes the screen before any view or player is built.
        if (videoUrl.isBlank()) {
            Toast.makeText(this, "Vídeo indisponível", Toast.LENGTH_SHORT).show()
            finish(); return
        }
        contentType = intent.getStringExtra("content_type") ?: "movie"
        season = intent.getIntExtra("season", 0)
        episode = intent.getIntExtra("episode", 0)
        // Read before the player exists, so the first attach already uses it. Example key: tmdbId
        // 1399, season 1, episode 3 gives "offset_1399_1_3". Without a tmdbId, the hash of the
        // link minus its query is used instead.
        subtitleOffsetMs = getSharedPreferences("subtitle_sync", 0).getLong(syncKey(), 0L)

        // Forces sensor landscape, keeps the screen on and hides the system bars, all before the
        // layout is set.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        applyImmersiveMode()
        setContentView(R.layout.activity_player_exo)
        playerView = findViewById(R.id.playerView)
        btnNextEpisode = findViewById(R.id.btnNextEpisode)
        castOverlay = findViewById(R.id.castOverlay)
        castStatusText = findViewById(R.id.castStatusText)
        val title = intent.getStringExtra("title") ?: intent.getStringExtra("seriesTitle") ?: ""
        // Example: title "Show", season 2, episode 5 gives "Show  T2E5".
        findViewById<TextView>(R.id.txtTitle).text =
            if (contentType == "episode" && season > 0) "$title  T${season}E$episode" else title

        // Hidden until maybeToggleNextEpisodeButton finds a next episode near the end.
        btnNextEpisode.visibility = View.GONE
        btnNextEpisode.setOnClickListener(PlayerClickListener(this, 0))
        findViewById<View>(R.id.btnRewind).setOnClickListener(PlayerClickListener(this, 2))
        findViewById<View>(R.id.btnForward).setOnClickListener(PlayerClickListener(this, 3))
        findViewById<View>(R.id.btnPip).setOnClickListener(PlayerClickListener(this, 4))
        findViewById<View>(R.id.btnBack).setOnClickListener(PlayerClickListener(this, 5))
        findViewById<View>(R.id.btnSubtitles).setOnClickListener { showSubtitleTrackPicker() }
        findViewById<View>(R.id.btnCast).setOnClickListener(ActionClickListener(this, playerView, castStatusText, findViewById(R.id.btnCast), 5))
        // The cast overlay starts hidden.
        hideCastOverlay(castOverlay)

        // The player is created before loadSubtitles, so a subtitle found later can be attached to
        // it. applySubtitle does nothing while player is null.
        initializePlayer()
        setupCast()
        loadSubtitles()
        // Position / duration labels refresh themselves every second.
        val labelsHandler = Handler(Looper.getMainLooper())
        // Posted once. The runnable is given its handler, so it can schedule its own next run.
        labelsHandler.post(DeferredActionRunnable(labelsHandler, this, findViewById(R.id.txtPosition), findViewById(R.id.txtDuration)))
    }

    fun applyImmersiveMode() {
        try {
            // Draws edge to edge and hides the system bars, which a swipe shows briefly. Any error
            // is ignored.
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val controller = WindowInsetsControllerCompat(window, window.decorView)
            controller.hide(WindowInsetsCompat.Type.systemBars())
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } catch (_: Throwable) {}
    }

    fun initializePlayer() {
        val exo = ExoPlayer.Builder(this).build()
        player = exo
        playerView.player = exo
        // The state listener and the tracks listener get this activity.
        exo.addListener(PlayerStateListener(this as KeyEvent.Callback, exo, 0))
        exo.addListener(PlayerTracksListener(this))
        exo.addListener(object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                // When the media ends, the next episode goes to "continue watching".
                if (state == Player.STATE_ENDED) enqueueNextEpisodeIfEligible()
            }
            override fun onPlayerError(error: PlaybackException) {
                Log.e(logTag, "playback error", error)
                // Playback errors are logged and shown as a toast. The screen stays open.
                Toast.makeText(this@PlayerExoActivity, "Erro ao reproduzir o vídeo", Toast.LENGTH_LONG).show()
            }
        })
        // Set before the media item, so saveProgress can run as soon as the first tick fires.
        currentUrl = videoUrl
        // subtitleFile is normally still null here, because the search in loadSubtitles has not
        // finished yet.
        exo.setMediaItem(buildMediaItem(subtitleFile))
        exo.prepare()

        // A saved position above 5000 ms opens the prompt with the player paused. Example: 600000
        // shows "Continuar de 10:00?", while 3000 plays from the start right away.
        val saved = getPrefs().getLong(progressKey(videoUrl), 0L)
        if (saved > 5000L && !skipResumePrompt) {
            exo.playWhenReady = false
            showResumePrompt(exo, saved)
        } else {
            resumeDone = true
            exo.playWhenReady = true
            startWatchTicker()
        }
        // Periodic ticks begin here whether or not the prompt is open.
        progressHandler.postDelayed(progressTick, 5000L)
        if (contentType == "episode") nextEpisodeHandler.postDelayed(nextEpisodeTick, 2000L)
    }

    fun buildMediaItem(subtitles: File?): MediaItem {
        val builder = MediaItem.Builder().setUri(Uri.parse(videoUrl))
        // The subtitle is added only if the file exists on disk. It is added as SubRip in
        // Portuguese, marked default only while subtitles are enabled.
        if (subtitles != null && subtitles.exists()) {
            val config = MediaItem.SubtitleConfiguration.Builder(Uri.fromFile(subtitles))
                .setMimeType(MimeTypes.APPLICATION_SUBRIP)
                .setLanguage("pt")
                .setSelectionFlags(if (subtitlesEnabled) C.SELECTION_FLAG_DEFAULT else 0)
                .build()
            builder.setSubtitleConfigurations(listOf(config))
        }
        return builder.build()
    }

    /** "Continue where you stopped?" — continue seeks, restart plays from 0. */
    fun showResumePrompt(exo: ExoPlayer, position: Long) {
        // The dialog cannot be cancelled, so the user must choose. PlayerResumeClickListener
        // handles "Continuar" with the saved position.
        val dialog = Dialog(this)
        val box = LinearLayout(this)
        box.orientation = LinearLayout.VERTICAL
        box.setPadding(48, 48, 48, 48)
        val text = TextView(this)
        text.text = "Continuar de ${formatDuration(position)}?"
        val resume = Button(this)
        resume.text = "Continuar"
        val restart = Button(this)
        restart.text = "Do início"
        box.addView(text); box.addView(resume); box.addView(restart)
        dialog.setContentView(box)
        dialog.setCancelable(false)
        resume.setOnClickListener(PlayerResumeClickListener(position, exo, this, dialog))
        // Starting over seeks to 0, plays, marks the start settled, starts the watch ticker and
        // closes the dialog.
        restart.setOnClickListener {
            Log.d("PlayerExoProgress", "Usuário escolheu COMEÇAR do início")
            exo.seekTo(0L)
            exo.playWhenReady = true
            resumeDone = true
            startWatchTicker()
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Mode 0 is MODE_PRIVATE.
     */
    fun getPrefs(): SharedPreferences = getSharedPreferences("player_progress", 0)

    /**
     * A missing, zero or negative tmdbId gives null.
     */
    fun tmdbId(): Int? = intent.getIntExtra("tmdbId", 0).takeIf { it > 0 }

    /** Continue-watching entry for this film or episode at the current position. */
    fun updateContinueWatchingPeriodic() {
        // Runs every 5 s: the watch ticker sends minutes only once the summary is known.
        summaryFetched = watchCapEnabled
        val p = player ?: return
        val duration = p.duration
        // An unknown duration (negative, such as C.TIME_UNSET) or zero writes no entry.
        if (duration <= 0L) return
        val position = p.currentPosition
        // An episode gets a season/episode item. A film's id comes from videoUrl. Both are stamped
        // with the current time.
        val item = if (contentType == "episode") buildEpisodeItem(season, episode, videoUrl, position, duration)
        else Item(ContinueWatchingRepo.buildIdForMovie2(videoUrl), tmdbId(), intent.getStringExtra("title"),
            intent.getStringExtra("posterPath"), videoUrl, intent.getStringExtra("baseViewingLink"), position, duration,
            System.currentTimeMillis())
        // The entry is upserted, replacing any entry with the same id.
        ContinueWatchingRepo.Instance.upsert3(this, item)
    }

    /**
     * Builds an item with position and duration set to 0.
     */
    fun buildEpisodeItem(season: Int, episode: Int, url: String): Item = buildEpisodeItem(season, episode, url, 0L, 0L)

    fun buildEpisodeItem(season: Int, episode: Int, url: String, position: Long, duration: Long): Item =
        Item(ContinueWatchingRepo.buildIdForEpisode2(url, tmdbId(), season, episode), "episode", tmdbId(),
            intent.getStringExtra("seriesTitle") ?: intent.getStringExtra("title"), intent.getStringExtra("posterPath"),
            url, season, episode, intent.getStringExtra("baseViewingLink"), position, duration, System.currentTimeMillis())

    fun saveProgress() {
        val p = player ?: return
        val url = currentUrl ?: return
        // The position is saved first, under progressKey. A failure while updating "continue
        // watching" is ignored and does not undo it.
        getPrefs().edit().putLong(progressKey(url), p.currentPosition).apply()
        try { updateContinueWatchingPeriodic() } catch (_: Throwable) {}
    }

    fun updatePlayingState(isPlaying: Boolean) {
        // Keeps the screen on only while playing.
        updateKeepScreenOn2(isPlaying)
        // Playback that starts before the resume choice does not start the ticker.
        if (isPlaying && resumeDone) startWatchTicker()
    }

    fun updateKeepScreenOn2(isPlaying: Boolean) {
        if (isPlaying) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        else window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    // ---- Next episode -------------------------------------------------------------------

    /** Near the end of an episode, looks for the next one once; the button shows when found. */
    fun maybeToggleNextEpisodeButton() {
        val p = player ?: return
        if (contentType != "episode") return
        val duration = p.duration
        if (duration <= 0L) return
        // Near the end means the last 2 minutes or past 90%, whichever comes first. Example: in a
        // 45-minute episode (2,700,000 ms), 90% (2,430,000) comes before the 2-minute mark
        // (2,580,000). In a 10-minute episode, the 2-minute mark (480,000) comes first.
        val nearEnd = p.currentPosition >= duration - 120_000L || p.currentPosition >= duration * 9 / 10
        if (nearEnd && !nextProbeStarted) {
            nextProbeStarted = true
            val id = intent.getStringExtra("baseViewingLink") ?: videoUrl
            if (id.startsWith("xtream://series/", true)) findXtreamNext(id.substringAfterLast('/'))
            else probeEpisodeCandidate(nextCandidate(), this, id, season, episode)
        }
        // Recomputed on every call, so the button hides again after a seek back out of the end
        // zone.
        btnNextEpisode.visibility = if (nextEpisodeReady && nearEnd) View.VISIBLE else View.GONE
    }

    /** Xtream series: the next episode comes from the series info, as on the TV player. */
    fun findXtreamNext(seriesId: String) {
        val src = VodSourceConfig.read(this)
        // Missing credentials become empty strings.
        val host = src.xtreamHost?.trim().orEmpty()
        val user = src.xtreamUser?.trim().orEmpty()
        val pass = src.xtreamPass?.trim().orEmpty()
        val found = nextCandidate()
        // A successful series fetch resolves the next episode into found. A failed fetch reports
        // (null, 0, 0).
        XtreamVodSource.fetchSeriesInfo(host, user, pass, seriesId, { info ->
            TvPlayerActivity.resolveNextEpisode({ url, s, e -> found.invoke(url, s, e) }, season, host, user, pass, episode, info)
        }, { found.invoke(null, 0, 0) })
    }

    /** Receives (url, season, episode) of a found episode, or (null, 0, 0). */
    fun nextCandidate(): Function3<Any?, Any?, Any?, Any?> = { url, s, e ->
        runOnUiThread {
            ChannelUiUpdater(url as String?, this, (s as? Int) ?: 0, (e as? Int) ?: 0, btnNextEpisode, playerView).run()
            nextSeason = nextS
            nextEpisode = nextE
        }
        Unit
    }

    fun tryNextSeason(id: String, season: Int, candidate: Function3<*, *, *, *>) {
        @Suppress("UNCHECKED_CAST")
        val found = candidate as Function3<Any?, Any?, Any?, Any?>
        // Only the season right after the current one is tried.
        if (season > this.season + 1) { found.invoke(null, 0, 0); return }
        // A link for episode 1 is checked with a HEAD request. NextEpisodeHeadCheck kind 1 takes
        // the result.
        episodeUrl(id, season, 1) { url ->
            if (url == null) found.invoke(null, 0, 0)
            else headExists(url, NextEpisodeHeadCheck(this, url, candidate, season, 1, id, 1))
        }
    }

    /**
     * Hands on the link of an episode: for a series on the content bucket its own signed link, asked
     * for as the series details ask for an episode's (else the fallback link, as on the TV player), or
     * the series' proxy link.
     */
    fun episodeUrl(id: String, season: Int, episode: Int, onUrl: (String?) -> Unit) {
        // Matches a path ending in /tv/<id>/<s>/<e>.<ext>, with an optional query. Example:
        // "…/tv/1399/1/3.mp4?x" gives id 1399, so S2E1 becomes "/tv/1399/2/1.mp4". With no match,
        // StreamUrls builds the link from id.
        val match = Regex("/tv/(\\d+)/\\d+/\\d+\\.[A-Za-z0-9]+(\\?.*)?$").find(videoUrl)
        if (match == null) { onUrl(StreamUrls.episodePath(season, episode, id)); return }
        val path = "/tv/${match.groupValues[1]}/$season/$episode.mp4"
        // One callback passes the signed link. The other passes the StreamUrls.generate link for
        // the same path.
        app.ads2.TokenManager.getInstance(this).getSignedDownloadUrl(path, { onUrl(StreamUrls.generate(path)) }, { onUrl(it) })
    }

    fun headExists(url: String, onResult: Function1<Any?, Any?>) {
        Thread {
            // The HEAD request runs off the main thread with OpenSubtitlesRepo's shared client. A
            // 2xx status gives true, and any exception gives false. use closes the response.
            val exists = try {
                OpenSubtitlesRepo.getHttpClient().newCall(Request.Builder().url(url).head().build()).execute().use { it.isSuccessful }
            } catch (_: Exception) { false }
            // The result is always delivered on the UI thread.
            runOnUiThread { onResult.invoke(exists) }
        }.start()
    }

    /** End of the episode: the next one (if found) goes to "continue watching". */
    fun enqueueNextEpisodeIfEligible() {
        // Only for episodes, and only once per activity.
        if (contentType != "episode" || nextEpisodeEnqueued) return
        nextEpisodeEnqueued = true
        // The link may still be null if no next episode was found.
        NextEpisodeTask(nextEpisodeUrl, nextS, nextE, this, 1).run()
    }

    // ---- Subtitles ----------------------------------------------------------------------

    fun syncKey(): String = "offset_" + (tmdbId() ?: videoUrl.substringBefore('?').hashCode()) + "_" + season + "_" + episode

    /** Looks for a Portuguese subtitle in the background and attaches it. */
    fun loadSubtitles() {
        // With neither title extra, no search runs.
        val title = intent.getStringExtra("seriesTitle") ?: intent.getStringExtra("title") ?: return
        val id = tmdbId()
        Thread {
            val file = try {
                // Season and episode are passed only when above 0, so films search by title and id
                // alone.
                OpenSubtitlesRepo.searchSubtitle(this, title, id, season.takeIf { it > 0 }, episode.takeIf { it > 0 },
                    OPENSUBTITLES_API_KEY, null)
            } catch (e: Exception) { Log.w(logTag, "[subs] search failed", e); null }
            // The file is ignored if the screen is already closing. Otherwise it is kept as the
            // original and attached with the current offset.
            if (file != null) runOnUiThread {
                if (!isFinishing) {
                    subtitleFile = file
                    reattachSubtitles(file)
                }
            }
        }.start()
    }

    fun setSubtitlesEnabled(enabled: Boolean) {
        subtitlesEnabled = enabled
        // The choice is also saved in player_prefs.
        getSharedPreferences("player_prefs", 0).edit().putBoolean("subtitles_enabled", enabled).apply()
    }

    /** Subtitles menu: off / on / sync. */
    fun showSubtitleTrackPicker() {
        val exo = player ?: return
        val items = arrayOf("Desativar legendas", "Português", "Ajustar sincronia")
        AlertDialogBuilder(this)
            .setTitle("Legendas")
            .setItems(items) { dialog, which ->
                when (which) {
                    0 -> {
                        // Turning subtitles off disables the text track type in the player and
                        // saves false.
                        exo.trackSelectionParameters = exo.trackSelectionParameters.buildUpon()
                            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true).build()
                        setSubtitlesEnabled(false)
                    }
                    1 -> {
                        // Turning subtitles on re-enables text tracks with Portuguese preferred. A
                        // toast appears if the search has found nothing yet.
                        exo.trackSelectionParameters = exo.trackSelectionParameters.buildUpon()
                            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).setPreferredTextLanguage("pt").build()
                        setSubtitlesEnabled(true)
                        if (subtitleFile == null) Toast.makeText(this, "Nenhuma legenda encontrada ainda", Toast.LENGTH_SHORT).show()
                    }
                    else -> showSyncDialog()
                }
                // The dialog closes after any choice.
                dialog.dismiss()
            }
            .show()
    }

    fun showSyncDialog() {
        val offset = subtitleOffsetMs
        // Example: 1500 gives "+1.5s", -500 gives "-0.5s", and 0 gives "0s (original)".
        val label = if (offset == 0L) "0s (original)" else (if (offset > 0L) "+" else "") + offset / 1000.0 + "s"
        val options = arrayOf("+1s (atrasar 1 segundo)", "+0.5s (atrasar meio segundo)",
            "-0.5s (adiantar meio segundo)", "-1s (adiantar 1 segundo)", "\ud83d\udd04 Resetar")
        AlertDialogBuilder(this)
            .setTitle("\u23f1 Ajustar Sincronia - Offset: $label")
            .setItems(options, PlayerExoDialogListener(this, 5))
            .setNegativeButton("Voltar", null)
            .show()
    }

    fun adjustSubtitleSync(deltaMs: Long) {
        // Offsets add up, and the total is saved under syncKey. The shift is always applied to the
        // original subtitleFile, so each new total replaces the last one and shifts are not
        // stacked on each other.
        subtitleOffsetMs += deltaMs
        saveSyncOffset(subtitleOffsetMs)
        subtitleFile?.let { reattachSubtitles(it) }
    }

    fun saveSyncOffset(offsetMs: Long) {
        getSharedPreferences("subtitle_sync", 0).edit().putLong(syncKey(), offsetMs).apply()
    }

    /** Shifts the original file by the offset and attaches the result. */
    fun reattachSubtitles(file: File) {
        TaskRunnable(26, this, file).run()
    }

    /** Copy of an SRT with every timing line shifted by [offsetMs] (the file itself at 0). */
    fun adjustSubtitleFile(source: File, offsetMs: Long): File? {
        // At offset 0 the original is used and no copy is made.
        if (offsetMs == 0L) return source
        return try {
            // Only lines containing "-->" (SRT timing lines) are shifted. A null result keeps the
            // line as it was.
            val shift = WorkSpecQuery(offsetMs, this)
            val lines = source.readLines(Charsets.UTF_8).map { line ->
                if (line.contains("-->")) (shift.invoke(line)?.toString() ?: line) else line
            }
            // The output goes to the cache directory and is overwritten on every adjustment.
            val out = File(cacheDir, "sub_shifted_" + source.name)
            out.writeText(lines.joinToString("\n"), Charsets.UTF_8)
            out
        } catch (e: Exception) {
            Log.e(logTag, "[subs] adjust failed", e)
            // On an error nothing is attached, and null is returned.
            null
        }
    }

    /** Attaches [file] to the current media, keeping position and play state. */
    fun applySubtitle(file: File) {
        val exo = player ?: return
        val position = exo.currentPosition
        val playing = exo.playWhenReady
        // Replacing the item with a start position, then preparing and restoring playWhenReady,
        // keeps the playback spot and the play/pause state.
        exo.setMediaItem(buildMediaItem(file), position)
        exo.prepare()
        exo.playWhenReady = playing
        // Task 27 runs only while subtitles are enabled.
        if (subtitlesEnabled) TaskRunnable(27, exo, this).run()
    }

    // ---- Watch minutes -----------------------------------------------------------------

    /** Starts the 30 s ticker once the referral state of the user is known. */
    fun startWatchTicker() {
        // Returns if the ticker already runs or a referral read is in flight.
        if (watchTickerRunning || referralPending) return
        val user = FirebaseAuth.getInstance().currentUser ?: return
        val onChecked = WatchTickerFunction(this, 1)
        // Once the referral state is known, the follow-up runs directly with no new read.
        if (referralChecked) { onChecked.invoke(); return }
        // Set before the read so that calls made meanwhile return early. A successful read clears
        // it before dispatching.
        referralPending = true
        FirebaseFirestore.getInstance().collection("users").document(user.uid).get()
            .addOnSuccessListener { snapshot ->
                referralPending = false
                CallbackDispatcher(22, this, onChecked).invoke(snapshot)
            }
            .addOnFailureListener(ButtonFocusListener(10, this, onChecked))
    }

    fun sendWatchMinutes(minutes: Double) {
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        // Body: {"uid": <uid>, "minutes": <minutes>}. Nothing is sent when signed out.
        val json = JSONObject().put("uid", uid).put("minutes", minutes)
        val request = Request.Builder().url(recordWatchUrl)
            .post(json.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        // The request runs on its own thread with a new OkHttpClient. WatchRequestTask kind 0
        // handles the answer.
        Thread(WatchRequestTask(OkHttpClient(), request, this, 0)).start()
    }

    // ---- Cast / PiP ---------------------------------------------------------------------

    fun setupCast() {
        try {
            // Three callbacks are registered: the title to show via WatchTickerFunction kind 0,
            // connection changes, and status text.
            castSessionListener = CastHelper.registerSessionListener(
                this,
                { WatchTickerFunction(this, 0).invoke() as String? },
                { connected: Any? -> CallbackDispatcher(21, this, castOverlay).invoke(connected) },
                { status: Any? -> PlayerStatusCallback(this, castStatusText, castOverlay, 1).invoke(status.toString()) }
            )
            // Posted, so it runs after onCreate has finished.
            Handler(Looper.getMainLooper()).post(PlayerCastRunnable(this, castStatusText, castOverlay, 1))
        } catch (t: Throwable) {
            // If Cast fails to set up, that is logged and local playback goes on.
            Log.w(logTag, "Cast indisponível", t)
        }
    }

    /**
     * Picture-in-picture needs API 26 and the device feature.
     */
    fun isPipSupported(): Boolean =
        Build.VERSION.SDK_INT >= 26 && packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)

    fun buildPipParams(): PictureInPictureParams? {
        if (Build.VERSION.SDK_INT < 26) return null
        val format = player?.videoFormat
        // The ratio comes from the video size, e.g. 1920×1080. If the size is unknown it falls
        // back to 16:9.
        val ratio = if (format != null && format.width > 0 && format.height > 0) Rational(format.width, format.height) else Rational(16, 9)
        return PictureInPictureParams.Builder().setAspectRatio(ratio).build()
    }

    override fun onPictureInPictureModeChanged(isInPictureInPictureMode: Boolean, newConfig: Configuration) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig)
        // Player controls are hidden while in picture-in-picture.
        playerView.useController = !isInPictureInPictureMode
    }

    override fun onPause() {
        super.onPause()
        saveProgress()
        // Playback pauses on pause unless the screen is in picture-in-picture, which needs API 24.
        if (!(Build.VERSION.SDK_INT >= 24 && isInPictureInPictureMode)) player?.playWhenReady = false
    }

    override fun onDestroy() {
        // Progress is saved before the player is released, because saveProgress needs it. The
        // handlers are cleared so no tick touches a released player.
        saveProgress()
        progressHandler.removeCallbacksAndMessages(null)
        nextEpisodeHandler.removeCallbacksAndMessages(null)
        watchHandler.removeCallbacksAndMessages(null)
        watchTickerRunning = false
        try { CastHelper.unregisterSessionListener(this, castSessionListener) } catch (_: Throwable) {}
        player?.release()
        player = null
        // The references are cleared only if they still point here, so a newer player's references
        // are kept.
        if (currentActivityRef?.get() === this) {
            currentActivityRef = null
            activeInstance = null
            instanceRef = null
            currentInstance = null
        }
        super.onDestroy()
    }

    companion object {
        const val OPENSUBTITLES_API_KEY = "YOUR_OPENSUBTITLES_API_KEY"

        /**
         * onCreate writes the same reference to all four of these fields.
         */
        @JvmField var currentActivityRef: WeakReference<PlayerExoActivity>? = null
        @JvmField var activeInstance: WeakReference<PlayerExoActivity>? = null
        @JvmField var instanceRef: WeakReference<PlayerExoActivity>? = null
        @JvmField var currentInstance: WeakReference<PlayerExoActivity>? = null

        /** Key of the saved position: the link without its (signed) query. */
        @JvmStatic
        fun progressKey(url: String): String = "pos_" + url.substringBefore('?')

        /** 3725000 -> "1:02:05", 65000 -> "01:05". */
        @JvmStatic
        fun formatDuration(ms: Long): String {
            // A negative value counts as 0, and leftover ms are dropped. Example: 59999 gives
            // "00:59".
            val total = (if (ms < 0) 0 else ms) / 1000
            val h = total / 3600
            val m = (total % 3600) / 60
            val s = total % 60
            return if (h > 0) String.format(Locale.ROOT, "%d:%02d:%02d", h, m, s) else String.format(Locale.ROOT, "%02d:%02d", m, s)
        }

        /** SRT time: 3725042 -> "01:02:05,042". */
        @JvmStatic
        fun formatSrtTimestamp(ms: Long): String {
            val v = if (ms < 0) 0 else ms
            // Hours are not wrapped: 90000000 gives "25:00:00,000".
            return String.format(Locale.ROOT, "%02d:%02d:%02d,%03d", v / 3600000, (v % 3600000) / 60000, (v % 60000) / 1000, v % 1000)
        }

        /** Checks the episode after [episode] in [season]; if absent, the next season. */
        @JvmStatic
        fun probeEpisodeCandidate(candidate: Function3<*, *, *, *>, activity: PlayerExoActivity, id: String, season: Int, episode: Int) {
            // Checks episode + 1 in the same season. A null link reports not found. Otherwise a
            // HEAD check runs with NextEpisodeHeadCheck kind 0.
            activity.episodeUrl(id, season, episode + 1) { url ->
                if (url == null) {
                    @Suppress("UNCHECKED_CAST")
                    (candidate as Function3<Any?, Any?, Any?, Any?>).invoke(null, 0, 0)
                } else {
                    Log.d(activity.logTag, "[next] probing S${season}E${episode + 1}")
                    activity.headExists(url, NextEpisodeHeadCheck(activity, url, candidate, season, episode, id, 0))
                }
            }
        }

        @JvmStatic
        fun showTitleOverlay(textView: TextView, text: String, overlay: View) {
            textView.text = text
            overlay.visibility = View.VISIBLE
        }

        @JvmStatic
        fun hideView(view: View) {
            view.visibility = View.GONE
        }

        @JvmStatic
        fun hideCastOverlay(overlay: View?) {
            // A null view is ignored.
            overlay?.visibility = View.GONE
        }
    }
}

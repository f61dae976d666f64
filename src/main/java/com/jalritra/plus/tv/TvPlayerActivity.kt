/*
 * Plays one movie, episode or live channel from a URL passed in the launching intent, and
 * remembers where playback stopped. onCreate reads the extras and runs the optional premium check.
 * It then resolves the URL, signing "/..." paths first, and hands it to startWithUrl, which builds
 * a fresh ExoPlayer, offers to resume from a saved position and, for Xtream episodes, looks up the
 * next episode. Errors get one delayed retry before a blocking dialog. onStop writes the position
 * to SharedPreferences and to the continue-watching list. The next-episode button or the end of
 * playback relaunches this activity with the next episode's extras.
 */
package com.jalritra.plus.tv

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import app.ads2.ContinueWatchingRepo
import app.ads2.Item
import app.ads2.TokenManager
import com.jalritra.app.R
import com.jalritra.plus.repository.VodSourceConfig
import com.jalritra.plus.repository.XtreamVodSource
import streaming.StreamUrls

/**
 * TV player. Extras: "play_url" (a full URL, or a "/..." path that is signed first; unsigned
 * fallback StreamUrls.generate), "content_type"
 * ("movie", "episode" or "channel"), "title", "seriesTitle", "season", "episode", "posterPath",
 * "baseViewingLink", "tmdbId", "series_id" (Xtream series id) and "is_premium". Premium content
 * plays only after TvPremiumGate confirms the signed-in user's premium status.
 */
class TvPlayerActivity : AppCompatActivity() {

    /**
     * Replaced on every startWithUrl call; released and set to null in onDestroy.
     */
    var player: ExoPlayer? = null
    lateinit var playerView: PlayerView
    lateinit var textTitle: TextView
    lateinit var textSubtitle: TextView
    lateinit var infoOverlay: View
    lateinit var btnNextEpisode: Button

    /**
     * Last URL given to startWithUrl; saveContinueWatching needs it and skips saving while it is
     * null.
     */
    var currentUrl: String? = null
    var contentType: String = "movie"
    var season: Int = 0
    var episode: Int = 0
    /**
     * Set after the first non-live-window error and never cleared, so each activity instance
     * retries at most once.
     */
    var retried = false
    /**
     * Filled by enqueueEpisodeItem when a following episode exists; null means no auto-advance and
     * no next button.
     */
    var nextUrl: String? = null
    var nextSeason: Int = 0
    var nextEpisode: Int = 0
    val handler = Handler(Looper.getMainLooper())
    /**
     * Posted with a 4 s delay by updatePlayerOverlay and removed before each repost.
     */
    private val hideOverlay = Runnable { infoOverlay.visibility = View.GONE }
    /**
     * Kept so savePosition can tell whether the resume prompt is still open.
     */
    private var resumeDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tv_activity_player)
        playerView = findViewById(R.id.playerView)
        textTitle = findViewById(R.id.textTitle)
        textSubtitle = findViewById(R.id.textSubtitle)
        infoOverlay = findViewById(R.id.infoOverlay)
        btnNextEpisode = findViewById(R.id.btnNextEpisode)

        contentType = intent.getStringExtra("content_type") ?: "movie"
        season = intent.getIntExtra("season", 0)
        episode = intent.getIntExtra("episode", 0)
        // Stays hidden until findNextEpisode reports a following episode.
        btnNextEpisode.visibility = View.GONE
        btnNextEpisode.setOnClickListener(TvClickHandler(this, 1))
        btnNextEpisode.onFocusChangeListener = FocusChangeDispatcher(4)
        updateInfoViews(this, textTitle, textSubtitle, playerView, infoOverlay)

        val url = intent.getStringExtra("play_url")
        // A missing or blank URL ends the activity with a toast before any player is created.
        if (url.isNullOrBlank()) {
            showBlockedAndExit(this, "Link de reprodução indisponível")
            return
        }
        // "/..." is a server path that must be signed first, with StreamUrls.generate as the
        // unsigned fallback; anything else is played as given.
        val start = {
            if (url.startsWith("/")) resolveSignedUrl(url, StreamUrls.generate(url), this, playerView)
            else handleSignedUrl(this, playerView, url)
        }
        // Premium items start only through TvPremiumGate; the blocked path gets a callback instead
        // of start.
        if (intent.getBooleanExtra("is_premium", false)) {
            TvPremiumGate.check(start, AdapterCallback(this, 4))
        } else {
            start()
        }
    }

    fun startWithUrl(view: PlayerView, url: String) {
        currentUrl = url
        // Releases any earlier player, for example after a retry or a restart, so only one decoder
        // holds the view.
        player?.release()
        val exo = ExoPlayer.Builder(this).build()
        player = exo
        view.player = exo
        exo.addListener(object : Player.Listener {
            override fun onPlayerError(error: PlaybackException) {
                Log.e("TvPlayer", "playback error", error)
                // Falling behind a live window is handled on its own path and does not use up the
                // single retry.
                if (error.errorCode == PlaybackException.ERROR_CODE_BEHIND_LIVE_WINDOW) {
                    handler.post(MultiTaskRunnable(4, this@TvPlayerActivity, exo))
                } else if (!retried) {
                    retried = true
                    // First failure: retry the same URL after 1.5 s. A second failure leads to the
                    // non-cancelable error dialog below.
                    handler.postDelayed(TvPlayerTask(this@TvPlayerActivity, url, view, 0), 1500)
                } else {
                    AlertDialog.Builder(this@TvPlayerActivity)
                        .setTitle("Erro na reprodução")
                        .setMessage("Não foi possível reproduzir este conteúdo.")
                        .setPositiveButton("OK", DialogClickListener(this@TvPlayerActivity, 1))
                        .setCancelable(false)
                        .show()
                }
            }

            override fun onPlaybackStateChanged(playbackState: Int) {
                // Auto-advance only happens when a next episode was found.
                if (playbackState == Player.STATE_ENDED && nextUrl != null) onNextEpisodeClicked(this@TvPlayerActivity, btnNextEpisode)
            }
        })
        exo.setMediaItem(MediaItem.fromUri(url))
        exo.prepare()
        // Read after prepare; for example, a saved 600000 ms (over 5 s) on a movie pauses playback
        // and asks "Continuar de 10:00?".
        val saved = savedPosition()
        if (contentType != "channel" && saved > 5_000L) {
            exo.playWhenReady = false
            showResumeDialog(exo, saved, url)
        } else {
            exo.playWhenReady = true
        }
        updatePlayerOverlay(this, textTitle, textSubtitle, view, infoOverlay)
        // Runs on every start, including the retry, so the next-episode lookup can be repeated.
        if (contentType == "episode") findNextEpisode()
    }

    private fun showResumeDialog(exo: ExoPlayer, position: Long, url: String) {
        val dialog = Dialog(this)
        resumeDialog = dialog
        dialog.setContentView(R.layout.tv_dialog_resume)
        dialog.findViewById<TextView>(R.id.textResume).text = "Continuar de " + formatTime(position) + "?"
        val resume = dialog.findViewById<Button>(R.id.btnResume)
        val restart = dialog.findViewById<Button>(R.id.btnRestart)
        resume.setOnClickListener { v -> resumeFromSavedPosition(exo, position, this, dialog, v) }
        restart.setOnClickListener { v -> onRestartClicked(this, url, exo, dialog, v) }
        resume.onFocusChangeListener = FocusChangeDispatcher(5)
        restart.onFocusChangeListener = FocusChangeDispatcher(5)
        // Dismissing with back starts playback from the beginning, without seeking.
        dialog.setOnCancelListener { exo.playWhenReady = true }
        dialog.show()
        resume.requestFocus()
    }

    /** Xtream episodes only: looks up the following episode from the series info. */
    private fun findNextEpisode() {
        // Every value is trimmed, and a missing series id or any blank Xtream credential skips the
        // lookup, so the next button stays hidden.
        val seriesId = intent.getStringExtra("series_id")?.trim().orEmpty()
        val src = VodSourceConfig.read(this)
        val host = src.xtreamHost?.trim().orEmpty()
        val user = src.xtreamUser?.trim().orEmpty()
        val pass = src.xtreamPass?.trim().orEmpty()
        if (seriesId.isEmpty() || host.isEmpty() || user.isEmpty() || pass.isEmpty()) return
        val onResult: (String?, Int, Int) -> Unit = { url, s, e ->
            if (url != null) runOnUiThread { enqueueEpisodeItem(this, url, s, e) }
        }
        XtreamVodSource.fetchSeriesInfo(host, user, pass, seriesId, { info ->
            resolveNextEpisode(onResult, season, host, user, pass, episode, info)
        }, { e -> AdapterCallback(onResult, 3).invoke(e) })
    }

    /**
     * Example: episode "Série" S1 E2 from "/tv/10/1/2.mp4?t=abc" gives
     * "episode:Série:1:2:/tv/10/1/2.mp4". The query is cut so a freshly signed URL maps to the
     * same key. "title" is used before "seriesTitle".
     */
    private fun positionKey(): String =
        contentType + ":" + (intent.getStringExtra("title") ?: intent.getStringExtra("seriesTitle") ?: "") + ":" +
            season + ":" + episode + ":" + (intent.getStringExtra("baseViewingLink") ?: intent.getStringExtra("play_url") ?: "").substringBefore('?')

    private fun savedPosition(): Long =
        getSharedPreferences("tv_player_positions", Context.MODE_PRIVATE).getLong(positionKey(), 0L)

    private fun savePosition() {
        val exo = player ?: return
        if (contentType == "channel") return
        // While the resume prompt is open the player has not yet been seeked, so saving now would
        // overwrite the stored position with a value near 0.
        if (resumeDialog?.isShowing == true) return
        val pos = exo.currentPosition
        val dur = exo.duration
        // Near the end counts as watched, so the next start is from the beginning.
        val value = if (dur > 0 && pos > dur - 30_000L) 0L else pos
        getSharedPreferences("tv_player_positions", Context.MODE_PRIVATE).edit().putLong(positionKey(), value).apply()
        saveContinueWatching(value, dur)
    }

    /** Films and episodes in progress go to the continue-watching list that the home rows show. */
    private fun saveContinueWatching(position: Long, duration: Long) {
        val url = currentUrl ?: return
        val isEpisode = contentType == "episode"
        // A tmdbId of 0 or less, including an absent one, is passed on as null.
        val tmdbId = intent.getIntExtra("tmdbId", 0).takeIf { it > 0 }
        val id = if (isEpisode) ContinueWatchingRepo.buildIdForEpisode2(url, tmdbId, season, episode) else ContinueWatchingRepo.buildIdForMovie2(url)
        try {
            // A position of 0, including the near-end case from savePosition, removes the entry
            // instead of storing it.
            if (position <= 0L) {
                ContinueWatchingRepo.Instance.remove2(this, id)
                return
            }
            val title = if (isEpisode) intent.getStringExtra("seriesTitle") ?: intent.getStringExtra("title") else intent.getStringExtra("title")
            ContinueWatchingRepo.Instance.upsert3(
                this,
                Item(
                    id, if (isEpisode) "episode" else "movie", tmdbId, title, intent.getStringExtra("posterPath"), url,
                    if (isEpisode) season else null, if (isEpisode) episode else null, intent.getStringExtra("baseViewingLink"),
                    position, duration, System.currentTimeMillis()
                )
            )
        } catch (e: Exception) {
            // A repository failure is only logged, so leaving the player never crashes on it.
            Log.w("TvPlayer", "continue-watching save failed", e)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Center and down re-show the title overlay, and the key still reaches super for the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            updatePlayerOverlay(this, textTitle, textSubtitle, playerView, infoOverlay)
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStop() {
        super.onStop()
        // Saves before pausing, so the stored position is the one at which the activity left the
        // screen.
        savePosition()
        player?.playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending retries and overlay hides so none of them run against a released player.
        handler.removeCallbacksAndMessages(null)
        player?.release()
        player = null
    }

    companion object {
        private fun formatTime(ms: Long): String {
            // Example: 3725000 ms gives total 3725, h 1, m 2, s 5, formatted as "1:02:05"; 65000
            // ms gives "01:05".
            val total = ms / 1000
            val h = total / 3600
            val m = (total % 3600) / 60
            val s = total % 60
            return if (h > 0) String.format("%d:%02d:%02d", h, m, s) else String.format("%02d:%02d", m, s)
        }

        /** Shows the title lines for a few seconds. */
        @JvmStatic
        fun updatePlayerOverlay(activity: TvPlayerActivity, title: TextView, subtitle: TextView, playerView: PlayerView, overlay: View) {
            updateInfoViews(activity, title, subtitle, playerView, overlay)
            overlay.visibility = View.VISIBLE
            // Removing first restarts the 4 s timer on each call instead of stacking hide
            // callbacks.
            activity.handler.removeCallbacks(activity.hideOverlay)
            activity.handler.postDelayed(activity.hideOverlay, 4000)
            playerView.showController()
        }

        @JvmStatic
        fun updateInfoViews(activity: TvPlayerActivity, title: TextView, subtitle: TextView, playerView: PlayerView, overlay: View) {
            val i = activity.intent
            when (activity.contentType) {
                "episode" -> {
                    title.text = i.getStringExtra("seriesTitle") ?: i.getStringExtra("title") ?: ""
                    // Example: season 1 and episode 2 give "T1 • E2"; if either is 0 the generic
                    // "Episódio" is shown.
                    subtitle.text = if (activity.season > 0 && activity.episode > 0) "T" + activity.season + " • E" + activity.episode else "Episódio"
                }
                "channel" -> {
                    title.text = i.getStringExtra("title") ?: ""
                    subtitle.text = "Ao vivo"
                }
                else -> {
                    title.text = i.getStringExtra("title") ?: ""
                    subtitle.text = "Filme"
                }
            }
            // Keeps the TV screen awake for as long as this view is attached.
            playerView.keepScreenOn = true
        }

        /** Signs a "/..." path; when signing fails the unsigned direct URL is played. */
        @JvmStatic
        fun resolveSignedUrl(path: String, fallbackUrl: String, activity: TvPlayerActivity, playerView: PlayerView): Any {
            TokenManager(activity.applicationContext).getSignedDownloadUrl(path, {
                // This first callback plays fallbackUrl; the second plays the signed URL.
                handleSignedUrl(activity, playerView, fallbackUrl)
            }, { signed -> handleSignedUrl(activity, playerView, signed) })
            return Unit
        }

        @JvmStatic
        fun handleSignedUrl(activity: TvPlayerActivity, playerView: PlayerView, url: String): Any {
            // Goes through runOnUiThread so callers on any thread can start playback.
            activity.runOnUiThread(TvPlayerTask(activity, url, playerView, 1))
            return Unit
        }

        @JvmStatic
        fun startWithUrlIfActive(activity: TvPlayerActivity, playerView: PlayerView, url: String) {
            // These entry points run after async or delayed work, when the activity may already be
            // closing.
            if (activity.isFinishing || activity.isDestroyed) return
            activity.startWithUrl(playerView, url)
        }

        @JvmStatic
        fun startPlaybackAfterRetry(activity: TvPlayerActivity, playerView: PlayerView, url: String) {
            if (activity.isFinishing || activity.isDestroyed) return
            Log.d("TvPlayer", "retrying playback once")
            activity.startWithUrl(playerView, url)
        }

        /** A live stream that fell behind its window restarts at the live edge. */
        @JvmStatic
        fun reconnectAtPosition(activity: TvPlayerActivity, player: ExoPlayer) {
            if (activity.isFinishing) return
            player.seekToDefaultPosition()
            // prepare is needed again because a playback error leaves the player idle.
            player.prepare()
            player.playWhenReady = true
        }

        @JvmStatic
        fun exitAfterError(activity: TvPlayerActivity, dialog: DialogInterface, which: Int) {
            dialog.dismiss()
            activity.finish()
        }

        @JvmStatic
        fun resumeFromSavedPosition(player: ExoPlayer, position: Long, activity: TvPlayerActivity, dialog: Dialog, view: View) {
            dialog.dismiss()
            player.seekTo(position)
            player.playWhenReady = true
            // Moves focus back to the player so the D-pad controls playback.
            activity.playerView.requestFocus()
        }

        @JvmStatic
        fun onRestartClicked(activity: TvPlayerActivity, url: String, player: ExoPlayer?, dialog: Dialog, view: View) {
            dialog.dismiss()
            // With no player, the URL is started from scratch instead of seeking.
            if (player == null) {
                activity.startWithUrl(activity.playerView, url)
                return
            }
            player.seekTo(0L)
            player.playWhenReady = true
            activity.playerView.requestFocus()
        }

        @JvmStatic
        fun onPremiumBlocked(activity: TvPlayerActivity, message: String): Any {
            activity.runOnUiThread(MultiTaskRunnable(3, activity, message))
            return Unit
        }

        @JvmStatic
        fun showBlockedAndExit(activity: TvPlayerActivity, message: String) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
            activity.finish()
        }

        /** The series info could not be read: report that there is no next episode. */
        @JvmStatic
        fun onProbeFailed(onResult: Function3<String?, Int, Int, Unit>, error: Throwable): Any {
            Log.w("TvPlayer", "next episode lookup failed", error)
            // Reports null with 0 and 0, the same result as "no next episode".
            onResult.invoke(null, 0, 0)
            return Unit
        }

        /**
         * The episode after the current one in the same season, else the first episode of the
         * next season; a null URL with 0 and 0 means there is none.
         */
        @JvmStatic
        fun resolveNextEpisode(
            onResult: (String?, Int, Int) -> Unit,
            season: Int,
            host: String,
            username: String,
            password: String,
            episode: Int,
            info: XtreamVodSource.SeriesInfo
        ): Any {
            val baseUrl = VodSourceConfig.normalizeHost(host)
            // Example: S1 E5 picks S1 E6 if present, else the lowest-numbered episode of S2. Only
            // the next season is checked, so a missing S2 ends the chain.
            val same = info.episodesBySeason[season].orEmpty().firstOrNull { it.episode == episode + 1 }
            val next = same ?: info.episodesBySeason[season + 1].orEmpty().minByOrNull { it.episode }
            if (next == null) {
                onResult(null, 0, 0)
            } else {
                // A blank container extension falls back to "mp4"; the URL has the form
                // host/series/user/pass/id.ext.
                val ext = next.containerExtension.orEmpty().trim().ifBlank { "mp4" }
                onResult("$baseUrl/series/$username/$password/${next.id}.$ext", next.season, next.episode)
            }
            return Unit
        }

        @JvmStatic
        fun enqueueEpisodeItem(activity: TvPlayerActivity, url: String, season: Int, episode: Int) {
            activity.nextUrl = url
            activity.nextSeason = season
            activity.nextEpisode = episode
            applyNextEpisodeReady(activity, activity.btnNextEpisode, activity.intent.getStringExtra("posterPath") ?: "", season, episode)
        }

        @JvmStatic
        fun applyNextEpisodeReady(activity: TvPlayerActivity, button: Button, poster: String, season: Int, episode: Int) {
            button.text = "Próximo: T" + season + " • E" + episode
            button.visibility = View.VISIBLE
        }

        @JvmStatic
        fun onNextEpisodeClicked(activity: TvPlayerActivity, view: View) {
            val url = activity.nextUrl ?: return
            // Saves the current episode's progress before this instance finishes.
            activity.savePosition()
            val next = Intent(activity, TvPlayerActivity::class.java).apply {
                // All original extras, including is_premium, series_id and the titles, are copied;
                // only the URL, season and episode are replaced. The new instance then runs its
                // own next-episode lookup.
                putExtras(activity.intent)
                putExtra("play_url", url)
                putExtra("season", activity.nextSeason)
                putExtra("episode", activity.nextEpisode)
            }
            activity.startActivity(next)
            // Finishing keeps a single player on the back stack.
            activity.finish()
        }

        @JvmStatic
        fun applyNextButtonFocus(v: View, hasFocus: Boolean) {
            val scale = if (hasFocus) 1.08f else 1f
            v.animate().scaleX(scale).scaleY(scale).setDuration(120).start()
        }

        @JvmStatic
        fun applyFocusHighlight(v: View, hasFocus: Boolean) {
            // Unfocused views are dimmed to 0.7 alpha and focused ones shown at full alpha with a
            // 5% scale-up.
            v.alpha = if (hasFocus) 1f else 0.7f
            val scale = if (hasFocus) 1.05f else 1f
            v.animate().scaleX(scale).scaleY(scale).setDuration(100).start()
        }
    }
}

/*
 * Plays a live channel full-screen in landscape, either with Media3 ExoPlayer over a list of
 * candidate stream URLs or, when the USAR_EXOPLAYER extra is false, in a WebView loading one page.
 * onCreate reads the intent extras, builds the controls (and, in zapping mode, a channel list
 * filtered by premium and adult flags with category chips), appends the current token to every URL
 * and then starts playback. onNewIntent switches channels in place; while in picture-in-picture
 * the switch is parked in pendingStreamUrls and applied by onPictureInPictureModeChanged when PiP
 * ends. A main-thread watchdog adds 5 minutes per tick while a watch session is active and the
 * player is playing, and onStop flushes the whole minutes, optionally capped, through
 * postWatchMinutes. A static weak reference to the running instance lets a newly created screen
 * close the older one so only one player exists.
 */
package com.jalritra.plus

import android.app.PictureInPictureParams
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.util.Rational
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.MediaItem
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import androidx.mediarouter.app.MediaRouteButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.util.RecoverPasswordAction

import app.callbacks.ActionClickListener
import app.callbacks.StatusUiCallback
import app.callbacks.PanelToggleClickListener
import app.callbacks.PlayerExoRunnable
import app.callbacks.PlayPauseClickListener
import app.callbacks.ClickHandler2
import app.callbacks.VisibilityToggleListener
import app.callbacks.PipEnterClickListener
import app.callbacks.PlayerTask
import app.callbacks.ChannelCategoryClickListener
import app.callbacks.WatchRecordPoster
import app.callbacks.WatchTicker
import app.callbacks.ChannelSwitchHandler
import app.callbacks.BackPressCallback
import app.callbacks.VolumeBrightnessSeekListener
import app.callbacks.ServerSpinnerListener
import app.callbacks.CastHelper
import app.callbacks.PlayerWebViewClient
import app.callbacks.PlayerChannelListener

import com.google.android.gms.cast.framework.CastButtonFactory
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.firebase.auth.FirebaseAuth
import com.jalritra.app.R
import com.jalritra.plus.model.Channel
import com.jalritra.plus.tv.ChannelBus
import com.jalritra.plus.tv.ZappingChannelsAdapter

import app.feed.SpinnerItemAdapter

import java.lang.ref.WeakReference

import app.ads.DispatchAction
import app.ads.CallbackDispatcher
import app.dispatch.TaskRunnable
import app.ads2.TokenManager

import kotlin.jvm.internal.Ref
import kotlin.math.floor

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

class PlayerChannelActivity : AppCompatActivity() {

    /**
     * Assigned only on the ExoPlayer path of onCreate; the WebView path never sets it, which is
     * why onUserLeaveHint and onPictureInPictureModeChanged check isInitialized before touching
     * it.
     */
    lateinit var playerView: PlayerView
    /**
     * The single local player; playStream replaces it on every call and releasePlayer sets it to
     * null, so null means nothing is loaded.
     */
    @JvmField var player: ExoPlayer? = null
    /**
     * Candidate URLs for the current channel, already carrying the token; replaced wholesale on a
     * channel switch, never edited in place.
     */
    lateinit var streamUrls: ArrayList<String>
    /**
     * Start position for playback and for the wrap-around search in findPlayableStreamUrl.
     */
    var currentStreamIndex = 0
    var retryCount = 0
    val maxRetries = 2
    /**
     * Set by onNewIntent when a request arrives during PiP; onPictureInPictureModeChanged reads it
     * to tell a PiP exit caused by a channel switch from one the user caused, and clears it.
     */
    var channelSwitchPending = false
    /**
     * Channel queued while in PiP, copied into streamUrls and currentStreamIndex when PiP ends;
     * null means nothing is queued.
     */
    var pendingStreamUrls: ArrayList<String>? = null
    var pendingStreamIndex: Int = 0
    @JvmField val logTag = "PlayerChannelActivityLog"
    // Watch tracking
    var accumulatedMinutes: Double = 0.0
    /**
     * The watchdog is posted and removed through this same handler, so removeCallbacks on it is
     * what stops the loop.
     */
    val mainHandler = Handler(Looper.getMainLooper())
    val recordWatchUrl = "https://functions.example/recordWatch"
    val watchSummaryUrl = "https://functions.example/getWatchSummary"
    /**
     * Set when the PiP window was closed without window focus; onStop then releases everything and
     * skips the watch-time flush.
     */
    var pipDismissedByUser = false
    /**
     * With watchCapEnabled, a flush sends at most 21.0 minus this value; at 21.0 or more nothing
     * is sent.
     */
    @JvmField var watchBaselineMinutes: Double = 0.0
    @JvmField var watchCapEnabled: Boolean = false
    @JvmField var minutesCapped: Boolean = false
    /**
     * Gates both the watchdog accumulation and postWatchMinutes; while false no minutes are
     * counted or sent.
     */
    var trackingEnabled: Boolean = false
    // Referral watch-bonus state, set by the referral check callbacks.
    var referralEligible: Boolean = false
    var referralChecked: Boolean = false
    var referralPending: Boolean = false
    /**
     * While true the watchdog keeps rescheduling itself; once false the next tick does not repost,
     * so the loop ends by itself.
     */
    var watchSessionActive: Boolean = false
    /**
     * Counts time in coarse 5-minute ticks: three ticks with playback running give 15.0, while a
     * tick during pause or with tracking off adds nothing but still reschedules as long as the
     * session flag holds.
     */
    val watchdogRunnable: Runnable = Runnable {
        // Periodic 5-minute tick while a watch session is active
        if (watchSessionActive && trackingEnabled && (player?.isPlaying == true)) {
            accumulatedMinutes += 5.0
            Log.d(logTag, "[watch] watchdog tick: sessionAccum=" + accumulatedMinutes)
        }
        if (watchSessionActive) {
            // 5 * 60 * 1000 = 300000 ms, the interval between ticks.
            mainHandler.postDelayed(watchdogRunnable, 5 * 60 * 1000L)
        }
    }

    // Controle / UI
    var serverAdapter: SpinnerItemAdapter? = null
    /**
     * Pair read by cancelScheduledTask; the task can only be removed from the handler it was
     * posted on.
     */
    var scheduledHandler: Handler? = null
    var scheduledTask: RecoverPasswordAction? = null
    // Cast session listener (kept so we can unregister and avoid leaks)
    var castSessionListener: SessionManagerListener<CastSession>? = null
    /**
     * Refreshed from TokenManager before every applyTokenToStreamUrls call; null makes that call
     * leave the URLs unchanged.
     */
    var currentToken: String? = null
    /**
     * Snapshot taken on entering PiP; when the user returns from PiP with focus, playback resumes
     * only if this was true.
     */
    var playWhenResumed: Boolean = false

    /**
     * Lets content draw behind the system bars and hides them, with a swipe showing them only
     * briefly. It is called again from onResume and on regaining focus because the system can
     * bring the bars back; any failure is ignored.
     */
    fun applyImmersiveMode() {
        try {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            val controller = WindowInsetsControllerCompat(window, window.decorView)
            controller.hide(WindowInsetsCompat.Type.systemBars())
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } catch (_: Throwable) {}
    }

    /**
     * Removes scheduledTask from scheduledHandler if both exist; with either null it does nothing.
     */
    fun cancelScheduledTask() {
        try {
            val task = scheduledTask
            if (task != null) {
                scheduledHandler?.removeCallbacks(task)
            }
        } catch (_: Throwable) {}
    }

    /**
     * Does nothing for zero or negative minutes, with tracking off, without an active session, or
     * with no signed-in Firebase user. Otherwise it builds a JSON body with uid and minutes and
     * hands the request to WatchRecordPoster on a new thread, keeping network I/O off the main
     * thread; a fresh OkHttpClient is created for each call.
     */
    fun postWatchMinutes(minutes: Double) {
        if (minutes <= 0.0 || !trackingEnabled || !watchSessionActive) return
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        val client = OkHttpClient()
        val json = JSONObject()
        json.put("uid", uid)
        json.put("minutes", minutes)
        val body = json.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder()
            .url(recordWatchUrl)
            .post(body)
            .addHeader("Content-Type", "application/json")
            .build()
        Log.d(logTag, "[watch] postWatchMinutes queued: uid=$uid minutes=$minutes")
        Thread(WatchRecordPoster(client, request, this, minutes)).start()
    }

    /**
     * Order matters here: other player screens are asked to close before this one registers as
     * currentInstance, and the premium check runs before any layout is set, so a blocked user
     * never sees player views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // close compact PlayerExoActivity if it's open to avoid duplicate players
        try {
            // Reads the compact player's static reference and only touches it when it is still
            // alive, running PlayerExoRunnable on that activity's own UI thread.
            val other = PlayerExoActivity.currentActivityRef?.get()
            if (other != null && !other.isFinishing && !other.isDestroyed) {
                other.runOnUiThread(PlayerExoRunnable(other, 4))
            }
        } catch (_: Throwable) {}
        // close any previous instance of PlayerChannelActivity to avoid duplicates
        try {
            val old = currentInstance?.get()
            // The old != this test skips the case where the static reference already points at
            // this object.
            if (old != null && old != this && !old.isFinishing && !old.isDestroyed) {
                old.runOnUiThread(PlayerTask(old, 7))
            }
        } catch (_: Throwable) {}

        // Registered only after both checks, so the check above compared against the previous
        // instance rather than this one.
        currentInstance = WeakReference(this)

        // Landscape e imersivo
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        applyImmersiveMode()

        // A missing extra counts as true, so the ExoPlayer path is the default and the WebView
        // path needs an explicit false.
        val usar = intent.getBooleanExtra("USAR_EXOPLAYER", true)
        val zappingMode = intent.getBooleanExtra("ZAPPING_MODE", false)
        val isPremiumExtra = intent.getBooleanExtra("IS_PREMIUM_USER", false)
        val adultConfirmedExtra = intent.getBooleanExtra("ADULT_CONFIRMED", false)

        // Premium channels are blocked for non-premium users
        val channelIsPremium = intent.getBooleanExtra("CHANNEL_IS_PREMIUM", false)
        // For example, CHANNEL_IS_PREMIUM true with IS_PREMIUM_USER absent shows the toast,
        // finishes and returns before setContentView.
        if (channelIsPremium && !isPremiumExtra) {
            try {
                Toast.makeText(this, "Apenas usuários premium podem acessar este canal.", Toast.LENGTH_LONG).show()
            } catch (_: Throwable) {}
            finish()
            return
        }

        if (usar) {
            if (zappingMode) {
                setContentView(R.layout.activity_channel_zapping_mobile)
                playerView = findViewById(R.id.playerView)
                try {
                    // read all channels from shared bus
                    var channels: List<Channel> = ChannelBus.getChannels()
                    // filter out premium channels for non-premium users
                    if (!isPremiumExtra) {
                        // A non-premium user loses both premium and adult channels; a premium user
                        // without ADULT_CONFIRMED loses only the adult ones.
                        channels = channels.filter { !it.isPremium }
                    }
                    // adult channels only for premium users who confirmed
                    if (!(isPremiumExtra && adultConfirmedExtra)) {
                        channels = channels.filter { !it.isAdult }
                    }
                    val channelsList = findViewById<RecyclerView>(R.id.channelsList)
                    val guide = findViewById<Guideline>(R.id.guide)
                    val categoriesBar = findViewById<View>(R.id.categoriesBar)
                    val categoriesContainer = findViewById<LinearLayout>(R.id.categoriesContainer)
                    channelsList.layoutManager = LinearLayoutManager(this)
                    // Ref boxes act as shared mutable cells, so the toggle listeners, the
                    // back-press callback and ChannelSwitchHandler all see the same
                    // panel-visibility flag.
                    val visible = Ref.BooleanRef()
                    visible.element = true

                    // initially visible
                    setChannelsPanelVisible(visible, channelsList, categoriesBar, guide, true)

                    // build categories list
                    val categoriesSet = channels.mapNotNull { it.categoryName?.ifBlank { null } }.toSet().toList()
                    val categories = ArrayList<String>().apply { add("Todos"); addAll(categoriesSet) }

                    val currentChannels = Ref.ObjectRef<List<Channel>>()
                    currentChannels.element = channels
                    // selected index: extra 'index' clamped to the list
                    val providedIndex = intent.getIntExtra("index", 0)
                    val lastIndex = currentChannels.element.size - 1
                    // With 10 channels, index 15 becomes 9 and -3 becomes 0; an empty list clamps
                    // to 0 and getOrNull below then yields a null id.
                    val initialIndex = providedIndex.coerceIn(0, if (lastIndex < 0) 0 else lastIndex)
                    val selectedIndex = Ref.IntRef()
                    selectedIndex.element = initialIndex
                    val currentChannelId = Ref.ObjectRef<String?>()
                    currentChannelId.element = currentChannels.element.getOrNull(initialIndex)?.id

                    val selectedCategory = Ref.IntRef()
                    // The box is filled after the adapter is built, because the handler given to
                    // the adapter needs to reach that same adapter.
                    val adapterRef = Ref.ObjectRef<ZappingChannelsAdapter?>()
                    // The adapter starts with the filtered list; switching channels and changing
                    // category go through the shared Ref boxes rather than new arguments.
                    val adapter = ZappingChannelsAdapter(
                        currentChannels.element,
                        ChannelSwitchHandler(currentChannels, selectedIndex, visible, isPremiumExtra, this, channelsList, categoriesBar, guide, adapterRef, currentChannelId)
                    )
                    adapterRef.element = adapter
                    channelsList.adapter = adapter

                    // If current channel exists, scroll to it and set adapter selection
                    if (currentChannels.element.isNotEmpty()) {
                        adapterRef.element?.setSelectedIndex(selectedIndex.element)
                        try { channelsList.post(TaskRunnable(24, channelsList, selectedIndex)) } catch (_: Throwable) {}
                    }

                    // build category chips
                    buildCategoryChips(categoriesContainer, categories, this@PlayerChannelActivity, selectedCategory, currentChannels, channels, selectedIndex, adapterRef, channelsList, currentChannelId)

                    // toggle button
                    try {
                        val toggleButton = playerView.findViewById<ImageButton>(R.id.btnToggleChannels)
                        toggleButton?.visibility = View.VISIBLE
                        toggleButton?.setOnClickListener(PanelToggleClickListener(visible, channelsList, categoriesBar, guide, 0))
                    } catch (_: Throwable) {}

                    // toggle panel when user taps on player
                    try {
                        playerView.setOnClickListener(PanelToggleClickListener(visible, channelsList, categoriesBar, guide, 1))
                    } catch (_: Throwable) {}

                    // toggle panel when user taps the channel title
                    try {
                        val titleView = playerView.findViewById<TextView>(R.id.txt_channel_title)
                        titleView?.setOnClickListener(PanelToggleClickListener(visible, channelsList, categoriesBar, guide, 2))
                    } catch (_: Throwable) {}

                    // handle back press to hide panel if visible
                    try {
                        onBackPressedDispatcher.addCallback(this, BackPressCallback(visible, this, channelsList, categoriesBar, guide))
                    } catch (_: Throwable) {}
                } catch (_: Throwable) {
                }
            } else {
                // Non-zapping mode uses the plain layout, with no channel panel.
                setContentView(R.layout.player_view)
                playerView = findViewById(R.id.playerView)
            }

            try {
                playerView.apply {
                    useController = true
                    controllerAutoShow = true
                    // The controller shows on its own and hides again after 3 s without
                    // interaction.
                    controllerShowTimeoutMs = 3000
                    setUseArtwork(false)
                    // The buffering indicator appears only while playback is requested, not while
                    // paused.
                    setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING)
                    keepScreenOn = true
                }
                Log.d(logTag, "playerView controller configured (auto-hide)")
            } catch (e: Throwable) {
                Log.w(logTag, "Failed to configure PlayerView controller", e)
            }

            // Custom buffering spinner
            try {
                val bufferingSpinner = playerView.findViewById<ProgressBar>(R.id.exo_buffering)
                val spinnerDrawable = ContextCompat.getDrawable(this@PlayerChannelActivity, R.drawable.custom_spinner)
                // The custom drawable is used only when both the view and the drawable exist;
                // clearing the tint keeps the drawable's own colours, and disabling state saving
                // stops a restored state from overriding it.
                if (bufferingSpinner != null && spinnerDrawable != null) {
                    bufferingSpinner.indeterminateDrawable = spinnerDrawable
                    try { bufferingSpinner.indeterminateTintList = null } catch (_: Throwable) {}
                    try { bufferingSpinner.isSaveEnabled = false } catch (_: Throwable) {}
                    bufferingSpinner.isSaveFromParentEnabled = false
                }
            } catch (_: Throwable) {}
            try {
                // FILL stretches the video to the view, ignoring its aspect ratio; resizeState
                // below starts from the same mode so the first tap cycles from here.
                playerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
            } catch (_: Throwable) {}

            val playContainer = playerView.findViewById<ImageButton>(R.id.exo_play)
            val pauseContainer = playerView.findViewById<ImageButton>(R.id.exo_pause)
            Log.d(logTag, "[controls] binding play/pause; initial vis play=${playContainer?.visibility} pause=${pauseContainer?.visibility}")

            // Both play and pause listeners receive both buttons, so each can swap which one is
            // visible.
            playContainer?.setOnClickListener(PlayPauseClickListener(this, playContainer, pauseContainer, 0))

            pauseContainer?.setOnClickListener(PlayPauseClickListener(this, playContainer, pauseContainer, 1))

            // Channel title (extras "channelName" with fallback "title")
            try {
                val channelNameView = playerView.findViewById<TextView?>(R.id.txt_channel_title)
                val channelName = intent.getStringExtra("channelName") ?: intent.getStringExtra("title")
                // A blank or missing name keeps whatever text the layout already has.
                if (!channelName.isNullOrBlank()) channelNameView?.text = channelName
            } catch (_: Throwable) {}

            // Screen lock: overlay hidden, button semi-transparent until toggled
            try {
                val lockButton = playerView.findViewById<ImageButton?>(R.id.btn_lock)
                val lockOverlay = playerView.findViewById<View?>(R.id.lock_overlay)
                lockOverlay?.visibility = View.GONE
                lockButton?.setImageResource(android.R.drawable.ic_lock_lock)
                // 128 out of 255 draws the lock icon at about half opacity until it is toggled.
                lockButton?.imageAlpha = 128

                // The lock state starts false, matching the hidden overlay.
                val btnLockState = Ref.BooleanRef()
                lockButton?.setOnClickListener(VisibilityToggleListener(btnLockState, lockOverlay, lockButton, 0))
            } catch (_: Throwable) {}

            val castStatusOverlay = findViewById<View>(R.id.castStatusOverlay)
            val castStatusText = findViewById<TextView>(R.id.castStatusText)
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

            // --- Top-level control buttons (close, resize, pip) ---
            val closeBtnTop = findViewById<ImageButton?>(R.id.btn_close_player)
            closeBtnTop?.setOnClickListener(PipEnterClickListener(this, 0))

            val resizeBtnTop = findViewById<ImageButton?>(R.id.btn_resize_mode)
            // local state for resize mode cycling
            val resizeState = Ref.IntRef()
            resizeState.element = AspectRatioFrameLayout.RESIZE_MODE_FILL
            resizeBtnTop?.setOnClickListener(ClickHandler2(resizeState, 8, this@PlayerChannelActivity, resizeBtnTop))

            findViewById<ImageButton>(R.id.btn_pip).setOnClickListener(PipEnterClickListener(this, 1))

            // Volume and brightness sliders
            val seekVolume = findViewById<SeekBar>(R.id.seek_volume)
            val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // The bar range is 0 to the device's maximum music-stream index, so progress maps
            // straight to a volume step.
            seekVolume.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
            seekVolume.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
            seekVolume.setOnSeekBarChangeListener(VolumeBrightnessSeekListener(audioManager, 0))
            currentInstance = WeakReference(this)
            val seekBrightness = findViewById<SeekBar>(R.id.seek_brightness)
            val screenBrightness = window.attributes.screenBrightness
            // A negative screenBrightness means the window has no override and follows the system,
            // so the bar starts at 128; an override of 0.5 starts it at 127.
            seekBrightness.progress = if (screenBrightness >= 0f) (screenBrightness * 255).toInt() else 128
            seekBrightness.setOnSeekBarChangeListener(VolumeBrightnessSeekListener(this, 2))

            // A missing extra gives an empty list rather than null, which keeps the later size
            // checks valid.
            val streamList = intent.getStringArrayListExtra("STREAM_URLS") ?: arrayListOf()
            streamUrls = streamList
            Log.d("PlayerActivityLog", "STREAM_URLS recebidos: $streamList")

            // Cast button
            val castBtnInUi = findViewById<MediaRouteButton?>(R.id.btn_cast)
            if (castBtnInUi != null) {
                try {
                    CastButtonFactory.setUpMediaRouteButton(this@PlayerChannelActivity, castBtnInUi)
                } catch (_: Throwable) {}
            }

            val tokenAction = DispatchAction(this, 6, castStatusText, castStatusOverlay)
            try {
                currentToken = TokenManager.getInstance(this).getToken()
            } catch (_: Throwable) { currentToken = null }
            tokenAction.invoke()

            // Optional send button inside the player controls, looked up by name
            val sendId = resources.getIdentifier("btn_send", "id", packageName)
            val sendView = if (sendId != 0) playerView.findViewById<View>(sendId) else null
            // Cast setup applies only when the view is a MediaRouteButton, but the click listener
            // is attached to any view found.
            if (sendView is MediaRouteButton) {
                try {
                    CastButtonFactory.setUpMediaRouteButton(this, sendView)
                } catch (_: Throwable) {}
            }
            sendView?.setOnClickListener(ActionClickListener(this, this, castStatusText, castStatusOverlay, 4))

            // --- Determine current Cast session state and set initial player/UI states ---
            try {
                val ctx = CastContext.getSharedInstance(this)
                val hasSession = ctx.sessionManager.currentCastSession != null
                Log.d(logTag, "onCreate: Cast session ativa? $hasSession")
                // With an active Cast session, the overlay shows the sending message while the
                // local player is told not to play.
                if (hasSession) {
                    // stop local playback while casting and show cast status UI
                    Log.d(logTag, "onCreate: Pausando player local pois há Cast ativo")
                    player?.playWhenReady = false
                    showCastStatus(castStatusText, "Conectado. Enviando vídeo\u2026", castStatusOverlay)
                }
            } catch (e: Throwable) {
                Log.e(logTag, "onCreate: erro ao checar sessão Cast", e)
            }

            currentStreamIndex = 0

            // --- Spinner server select ---
            val serverSpinner = findViewById<Spinner>(R.id.spinner_server_select)
            // Entry 0 is the automatic choice and entry i + 1 stands for streamUrls[i]; 3 URLs
            // give 4 entries.
            val serverLabels = arrayListOf<Any>("Servidor Automático")
            streamUrls.forEachIndexed { i, _ -> serverLabels.add("Servidor ${i + 1}") }
            serverAdapter = SpinnerItemAdapter(this, serverLabels)
            serverSpinner.adapter = serverAdapter

            val selectedServerType = Ref.ObjectRef<String>()
            // "auto" matches the spinner starting at position 0.
            selectedServerType.element = "auto"
            val selectedServerIndex = Ref.IntRef()
            serverSpinner.setSelection(0)
            serverSpinner.onItemSelectedListener = ServerSpinnerListener(selectedServerType, selectedServerIndex, this)

            // Apply token to the loaded stream URLs
            try {
                // The token is read again just before use, so the URLs get the latest value.
                currentToken = TokenManager.getInstance(this).getToken()
            } catch (_: Throwable) {
                currentToken = null
            }
            try {
                // Changing URL text does not change their count, so the spinner labels built above
                // stay valid.
                applyTokenToStreamUrls()
            } catch (e: Throwable) {
                Log.w(logTag, "Falha ao aplicar token nas URLs", e)
            }

            // start playback with updated URLs
            runOnUiThread(PlayerTask(this, 0))

            // Register Cast session listener to handle session lifetime and pause local player
            castSessionListener = CastHelper.registerSessionListener(this, WatchTicker(this, 1), CallbackDispatcher(19, this, castStatusOverlay), StatusUiCallback(this, castStatusText, castStatusOverlay, 0))
        } else {
            Log.d("PlayerActivityLog", "Entrando no modo WebView para iframe/página")
            // Suporte para iframe/WebView
            val streamList = intent.getStringArrayListExtra("STREAM_URLS") ?: arrayListOf()
            val index = intent.getIntExtra("index", 0)
            val urlRef = Ref.ObjectRef<String?>()
            // An index outside the list leaves the URL null, which ends in the error log below and
            // an empty WebView.
            urlRef.element = if (index in streamList.indices) streamList[index] else null
            Log.d("PlayerActivityLog", "URL a ser carregada no WebView: ${urlRef.element}")
            val webView = WebView(this)
            webView.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            setContentView(webView)

            // currentToken is loaded after this action is built but before it is invoked.
            val tokenAction = DispatchAction(this, 5, urlRef, webView)
            try {
                currentToken = TokenManager.getInstance(this).getToken()
            } catch (_: Throwable) { currentToken = null }
            tokenAction.invoke()

            // JavaScript and DOM storage are switched on for the page being loaded.
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            webView.webChromeClient = WebChromeClient()
            webView.webViewClient = PlayerWebViewClient()

            val url = urlRef.element
            if (url != null) {
                webView.loadUrl(url)
                Log.d("PlayerActivityLog", "WebView: loadUrl chamado para $url")
            } else {
                Log.e("PlayerActivityLog", "Nenhuma URL válida para abrir no WebView!")
            }
        }
    }

    /**
     * Stops remote playback and ends the Cast session with stopCasting set to true, then releases
     * the local player. The static reference is cleared only if it still points here, so a newer
     * screen's registration is left alone.
     */
    override fun onDestroy() {
        super.onDestroy()
        Log.d(logTag, "onDestroy: garantindo finalização de sessão Cast, se existir")
        try {
            val ctx = CastContext.getSharedInstance(this)
            val sess = ctx.sessionManager.currentCastSession
            sess?.remoteMediaClient?.stop()
            ctx.sessionManager.endCurrentSession(true)
            Log.d(logTag, "onDestroy: Cast stop() e endCurrentSession(true) chamados")
        } catch (e: Throwable) {
            Log.e(logTag, "onDestroy: erro ao finalizar sessão Cast", e)
        }
        releasePlayer("onDestroy")

        // clear currentInstance reference if it's us
        try {
            if (currentInstance?.get() == this) currentInstance = null
        } catch (_: Throwable) {}
    }

    /**
     * Detaches the view first and clears the field before releasing a local copy, so nothing can
     * reach a released player through the field. Any exception is logged, not rethrown.
     */
    fun releasePlayer(reason: String) {
        try {
            Log.d(logTag, "releasePlayer: reason=$reason")
            val p = player
            playerView.player = null
            player = null
            p?.release()
        } catch (e: Throwable) {
            Log.e(logTag, "releasePlayer: error", e)
        }
    }

    /**
     * Two paths: after a PiP dismissal everything is stopped and released; otherwise watch time is
     * flushed, the player is only paused, and Cast is ended only when the activity is finishing.
     */
    override fun onStop() {
        super.onStop()
        Log.d(logTag, "onStop: iniciando liberação do player e unbind de Cast listener")
        // If user dismissed PiP, fully stop and release player
        if (pipDismissedByUser) {
            // The dismissed path returns before the flush, so minutes gathered in this session are
            // not posted from here.
            try { mainHandler.removeCallbacks(watchdogRunnable) } catch (_: Throwable) {}
            try { player?.playWhenReady = false } catch (_: Throwable) {}
            try { player?.stop() } catch (_: Throwable) {}
            releasePlayer("onStop:pipDismissed")
            CastHelper.unregisterSessionListener(this, castSessionListener)
            Log.d(logTag, "onStop: pipDismissedByUser -> player parado/liberado e listener removido")
            return
        }

        // Stop the watchdog and post accumulated watch time (apply cap if enabled)
        try {
            mainHandler.removeCallbacks(watchdogRunnable)

            // Only whole minutes are sent
            val wholeAccum = floor(accumulatedMinutes).toInt()
            var toSend = wholeAccum.toDouble()
            Log.d(logTag, "[watch] flush requested: accum=${accumulatedMinutes} (min) baseline=${watchBaselineMinutes} capped=${minutesCapped}")
            if (watchCapEnabled) {
                val remaining = 21.0 - watchBaselineMinutes
                if (remaining <= 0.0) {
                    toSend = 0.0
                } else {
                    toSend = minOf(toSend, remaining)
                }
            }
            if (toSend > 0) {
                Log.d(logTag, "[watch] posting whole minutes=$toSend (capped flush)")
                postWatchMinutes(toSend)
                // Reset only after a post, so a blocked flush keeps the minutes for a later one.
                accumulatedMinutes = 0.0
            } else {
                Log.d(logTag, "[watch] nothing to post (toSend=0)")
            }
        } catch (e: Exception) {
        }

        try {
            // Pausar o player local
            player?.playWhenReady = false
            Log.d(logTag, "onStop: player pausado (não liberado)")
        } catch (e: Throwable) {
            Log.e(logTag, "onStop: erro ao pausar player", e)
        }

        // Unregister Cast session listener to avoid leaks
        CastHelper.unregisterSessionListener(this, castSessionListener)
        Log.d(logTag, "onStop: castSessionListener desregistrado")

        // When finishing, also stop Cast playback and end the session
        if (isFinishing) {
            Log.d(logTag, "onStop: Activity finalizando, tentando parar Cast e encerrar sessão")
            try {
                val ctx = CastContext.getSharedInstance(this)
                val sess = ctx.sessionManager.currentCastSession
                sess?.remoteMediaClient?.stop()
                ctx.sessionManager.endCurrentSession(true)
                Log.d(logTag, "onStop: Cast stop() e endCurrentSession(true) chamados")
            } catch (e: Throwable) {
                Log.e(logTag, "onStop: erro ao finalizar sessão Cast", e)
            }
        } else {
            Log.d(logTag, "onStop: Activity não está finalizando (isFinishing=false)")
        }
    }

    /**
     * Runs when the user leaves with the home action and turns the player into PiP instead of
     * letting it go to the background.
     */
    override fun onUserLeaveHint() {
        // enter picture-in-picture when the user leaves, if supported
        super.onUserLeaveHint()
        // If the playerView hasn't been initialized yet, skip entering PiP
        if (!this::playerView.isInitialized) return
        try {
            // PiP needs API 26 or later and the device feature; without either the method returns
            // without changing anything.
            val canPip = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                packageManager?.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) == true
            if (!canPip) return

            // If already in PiP, do nothing
            val already = try { isInPictureInPictureMode } catch (_: Throwable) { false }
            if (already) return

            // Remember whether playback should resume when returning from PiP
            playWhenResumed = try { player?.isPlaying == true || player?.playWhenReady == true } catch (_: Throwable) { false }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val paramsBuilder = PictureInPictureParams.Builder()
                // use the player view's aspect ratio if available
                try {
                    val w = playerView.width
                    val h = playerView.height
                    // The ratio is set only after layout has given the view a size; 1920 by 1080
                    // gives 1920:1080, that is 16:9.
                    if (w > 0 && h > 0) {
                        paramsBuilder.setAspectRatio(Rational(w, h))
                    }
                } catch (_: Throwable) {}
                enterPictureInPictureMode(paramsBuilder.build())
            } else {
                @Suppress("DEPRECATION")
                enterPictureInPictureMode()
            }
            Log.d(logTag, "onUserLeaveHint: auto-enter PiP solicitado")
        } catch (e: Throwable) {
            Log.w(logTag, "onUserLeaveHint: falha ao entrar em PiP", e)
        }
    }

    /**
     * Handles a new play request delivered to this existing instance, replacing its channel
     * instead of creating a new screen.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        try {
            Log.d(logTag, "onNewIntent: recebido novo pedido de reprodução")
            // Stores the new intent so later getIntent calls read the new extras.
            setIntent(intent)
            try {
                if (isInPictureInPictureMode) {
                    // Marks the coming PiP exit as caused by a switch, so
                    // onPictureInPictureModeChanged does not treat it as the user closing PiP.
                    channelSwitchPending = true
                }
            } catch (_: Throwable) {}

            val usarWebView = !intent.getBooleanExtra("USAR_EXOPLAYER", true)
            if (!usarWebView) {
                val streamList = intent.getStringArrayListExtra("STREAM_URLS") ?: arrayListOf()
                val requestedIdx = intent.getIntExtra("index", 0)
                // An out-of-range index falls back to 0: with 2 URLs, index 5 plays the first one.
                val idx = if (requestedIdx >= 0 && requestedIdx < streamList.size) requestedIdx else 0
                if (streamList.isNotEmpty()) {
                    val inPip = try { isInPictureInPictureMode } catch (_: Throwable) { false }
                    if (inPip) {
                        // A copy is queued, so later changes to the intent's list do not reach it.
                        pendingStreamUrls = ArrayList(streamList)
                        pendingStreamIndex = idx
                        Log.d(logTag, "onNewIntent: em PiP -> agendando troca de canal para após sair do PiP")
                    } else {
                        streamUrls = streamList
                        currentStreamIndex = idx
                        // Reaplicar token se houver
                        try { currentToken = TokenManager.getInstance(this).getToken() } catch (_: Throwable) { currentToken = null }
                        try { applyTokenToStreamUrls() } catch (_: Throwable) {}
                        runOnUiThread(PlayerTask(this, 1))
                    }
                } else {
                    Log.w(logTag, "onNewIntent: STREAM_URLS vazio ao tentar trocar canal")
                }
            } else {
                // A WebView request cannot be served by this player instance, so it is released
                // and the activity finishes.
                Log.d(logTag, "onNewIntent: pedido sem ExoPlayer; finalizando para rota WebView")
                try {
                    releasePlayer("onNewIntent:webviewRoute")
                    finish()
                } catch (_: Throwable) {}
            }
        } catch (e: Throwable) {
            Log.e(logTag, "onNewIntent: erro ao processar novo canal", e)
        }
    }

    /**
     * Without a token the list stays as it is; otherwise each URL passes through appendTokenToUrl
     * into a new list. Running it twice with the same token changes nothing, because a URL that
     * already carries that token is returned unchanged.
     */
    fun applyTokenToStreamUrls() {
        val tk = currentToken ?: return
        streamUrls = ArrayList(streamUrls.map { u -> appendTokenToUrl(u, tk) })
        Log.d(logTag, "URLs após aplicar token: $streamUrls")
    }

    /**
     * Builds a new ExoPlayer for streamUrls[index] and starts it; an index outside the list,
     * including any index on an empty list, shows a toast and finishes the activity.
     */
    fun playStream(index: Int) {
        if (index < 0 || index >= streamUrls.size) {
            Toast.makeText(this, "Não foi possível reproduzir nenhum link.", Toast.LENGTH_LONG).show()
            finish()
            return
        }
        val rawUrl = streamUrls[index]
        Log.d("PlayerActivityLog", "Tentando reproduzir link[$index]: $rawUrl")

        // An iframe-like link is only logged; playback is still attempted.
        if (rawUrl.contains("<iframe") || rawUrl.contains("iframe")) {
            Log.e("PlayerActivityLog", "Link parece ser iframe e não é suportado pelo ExoPlayer!")
        }

        // User-Agent built from the package versionName when available
        var appVer = "unknown"
        try {
            // API 33 and later use the PackageInfoFlags overload; older versions use the int-flag
            // call.
            val versionName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0)).versionName
            } else {
                packageManager.getPackageInfo(packageName, 0).versionName
            }
            if (versionName != null) appVer = versionName
        } catch (_: Throwable) {}
        val userAgent = "PlayerApp/$appVer (Media3 ExoPlayer)"
        // Connections time out after 15 s and reads after 20 s; cross-protocol redirects allow
        // moving between http and https.
        val dataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(userAgent)
            .setAllowCrossProtocolRedirects(true)
            .setConnectTimeoutMs(15000)
            .setReadTimeoutMs(20000)

        // Release the existing player before creating a new one
        player?.release()
        player = null
        try {
            val exo = ExoPlayer.Builder(this)
                .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory))
                .build()
            val ext = rawUrl.lowercase()
            val isHls = ext.contains(".m3u8")
            val isDash = ext.contains(".mpd")

            // mimeType hint for the media item
            val mime = when {
                isHls -> "application/x-mpegURL"
                isDash -> "application/dash+xml"
                else -> null
            }

            val mediaItem = MediaItem.Builder()
                .setUri(Uri.parse(rawUrl))
                .setMimeType(mime)
                .build()

            exo.setMediaItem(mediaItem)
            exo.prepare()
            // Playback starts as soon as the item is prepared.
            exo.playWhenReady = true
            player = exo
            playerView.player = exo

            try {
                playerView.requestFocus()
            } catch (_: Throwable) {}

            // sync play/pause buttons with the auto-play state
            try {
                val willPlay = player?.playWhenReady == true

                val playContainer = playerView.findViewById<ImageButton?>(R.id.exo_play)
                val pauseContainer = playerView.findViewById<ImageButton?>(R.id.exo_pause)
                // Because the player auto-plays, pause is shown and play hidden.
                playContainer?.visibility = if (willPlay) View.GONE else View.VISIBLE
                pauseContainer?.visibility = if (willPlay) View.VISIBLE else View.GONE
                Log.d(logTag, "[controls] init willAutoPlay=${willPlay} -> playVis=${playContainer?.visibility} pauseVis=${pauseContainer?.visibility}")
            } catch (_: Throwable) {}
        } catch (e: Exception) {
            Log.e("PlayerActivityLog", "Exceção ao tentar setar mediaItem: ${e.message}", e)
        }
        // Added after the try, so if building failed, player is null and no listener is attached;
        // the listener is given the index of the URL it belongs to.
        player?.addListener(PlayerChannelListener(this, index))
    }

    /**
     * Reapplies immersive mode whenever focus returns, since the bars can reappear after dialogs
     * or system UI.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) applyImmersiveMode()
    }

    override fun onResume() {
        super.onResume()
        applyImmersiveMode()
    }

    /**
     * Three outcomes on leaving PiP: a channel switch is applied, a user dismissal finishes the
     * activity, or playback resumes in full screen.
     */
    override fun onPictureInPictureModeChanged(inPictureInPictureMode: Boolean) {
        super.onPictureInPictureModeChanged(inPictureInPictureMode)
        Log.d(logTag, "onPictureInPictureModeChanged: inPiP=$inPictureInPictureMode")
        if (!inPictureInPictureMode) {
            try {
                // Reattaches the current player to the view if the view lost it.
                if (this::playerView.isInitialized && playerView.player == null) {
                    player?.let { playerView.player = it }
                }
            } catch (_: Throwable) {}
            // A switch is applied only if one was queued; the flag is cleared either way.
            if (channelSwitchPending) {
                channelSwitchPending = false
                Log.d(logTag, "PiP saiu por troca de canal; mantendo Activity ativa e aplicando troca pendente se houver")
                val pending = pendingStreamUrls
                if (pending != null) {
                    val pidx = pendingStreamIndex
                    pendingStreamUrls = null
                    streamUrls = pending
                    currentStreamIndex = pidx
                    try { currentToken = TokenManager.getInstance(this).getToken() } catch (_: Throwable) { currentToken = null }
                    try { applyTokenToStreamUrls() } catch (_: Throwable) {}
                    runOnUiThread(PlayerTask(this, 2))
                }
            } else {
                // Lacking window focus when PiP ends is taken to mean the PiP window was closed;
                // expanding it back gives the activity focus.
                val hadFocus = try { hasWindowFocus() } catch (_: Throwable) { false }
                if (!hadFocus) {
                    try {
                        Log.d(logTag, "PiP fechado pelo usuário; parando e liberando player")
                        try { player?.playWhenReady = false } catch (_: Throwable) {}
                        try { player?.stop() } catch (_: Throwable) {}
                        releasePlayer("exitPiPByUser")
                    } catch (_: Throwable) {}
                    // Set so the onStop that follows takes its release-everything branch.
                    pipDismissedByUser = true
                    try { finish() } catch (_: Throwable) {}
                } else {
                    // PiP closed while the Activity kept focus: resume playback if it was active
                    try {
                        // Playback resumes only if it was active when PiP was entered.
                        if (playWhenResumed) {
                            player?.playWhenReady = true
                            player?.play()
                        }
                    } catch (_: Throwable) {}
                    Log.d(logTag, "Saiu do PiP; Activity permanece ativa, player reatribuído e retomado=$playWhenResumed")
                }
            }
        }
    }

    companion object {
        @JvmField
        @Volatile
        var currentActivityRef: WeakReference<PlayerChannelActivity>? = null
        @JvmField
        var instanceRef: WeakReference<PlayerChannelActivity>? = null
        /** The running player screen; the two fields above are the names other callers read. */
        var currentInstance: WeakReference<PlayerChannelActivity>?
            get() = currentActivityRef
            set(value) { currentActivityRef = value; instanceRef = value }

        /**
         * Builds category chips and adds them to the categories container.
         */
        @JvmStatic
        fun buildCategoryChips(
            categoriesContainer: LinearLayout,
            categories: ArrayList<String>,
            activity: PlayerChannelActivity,
            selectedCategory: Ref.IntRef,
            currentChannels: Ref.ObjectRef<List<Channel>>,
            channels: List<Channel>,
            selectedIndex: Ref.IntRef,
            adapterRef: Ref.ObjectRef<ZappingChannelsAdapter?>,
            channelsList: RecyclerView,
            currentChannelId: Ref.ObjectRef<String?>
        ) {
            // Clearing first means a repeat call replaces the chips instead of adding a second
            // row.
            categoriesContainer.removeAllViews()
            categories.forEachIndexed { idx, cat ->
                val btn = TextView(activity).apply {
                    text = cat
                    setTextColor(Color.WHITE)
                    textSize = 14f
                    // Padding and the right margin below are raw pixels, not dp.
                    setPadding(32, 12, 32, 12)
                    val bg = GradientDrawable().apply {
                        cornerRadius = 48f
                        // Only the chip whose index equals selectedCategory gets the highlight
                        // colour; all others get the base colour.
                        setColor(if (idx == selectedCategory.element) Color.parseColor("#00695C") else Color.parseColor("#303030"))
                    }
                    background = bg
                    // Each chip's listener receives the container and the whole category list
                    // besides its own index and name.
                    setOnClickListener(ChannelCategoryClickListener(selectedCategory, idx, currentChannels, cat, channels, selectedIndex, adapterRef, channelsList, currentChannelId, categoriesContainer, categories, activity))
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { rightMargin = 16 }
                }
                categoriesContainer.addView(btn)
            }
        }

        /**
         * Finds the first playable stream URL, starting at the current index and wrapping around.
         */
        @JvmStatic
        fun findPlayableStreamUrl(activity: PlayerChannelActivity): String? {
            // Search order for 4 URLs starting at 2 is 2, 3, 0, 1. The first URL whose text
            // contains .m3u8, .mpd or .mp4 anywhere is returned, else null; a start past the end
            // gives an empty first range, and getOrNull skips indices beyond the list.
            val startIndex = activity.currentStreamIndex
            val urlsList = activity.streamUrls
            val indexes = (startIndex until urlsList.size) + (0 until startIndex)
            for (index in indexes) {
                val url = urlsList.getOrNull(index)
                if (url != null) {
                    val lower = url.lowercase()
                    if (lower.contains(".m3u8") || lower.contains(".mpd") || lower.contains(".mp4")) {
                        return urlsList[index]
                    }
                }
            }
            return null
        }

        /**
         * Sets the visibility of the channels panel and updates guideline percent.
         */
        @JvmStatic
        fun setChannelsPanelVisible(
            channelsPanelVisibleRef: Ref.BooleanRef,
            channelsList: RecyclerView,
            categoriesBar: View,
            guide: Guideline,
            visible: Boolean
        ) {
            // The shared flag is updated before the views, so readers of the box agree with what
            // is shown.
            channelsPanelVisibleRef.element = visible
            channelsList.visibility = if (visible) View.VISIBLE else View.GONE
            categoriesBar.visibility = if (visible) View.VISIBLE else View.GONE
            try {
                val lp = guide.layoutParams as ConstraintLayout.LayoutParams
                // The guideline sits at 35% of the parent while the panel is shown and at 0 when
                // it is hidden.
                lp.guidePercent = if (visible) 0.35f else 0f
                guide.layoutParams = lp
            } catch (_: Throwable) {}
        }

        /**
         * Shows a cast status message on the shared cast overlay.
         */
        @JvmStatic
        fun showCastStatus(castStatusText: TextView?, msgQueued: String, castStatusOverlay: View?) {
            // Either view may be null; a missing one is simply skipped.
            castStatusText?.text = msgQueued
            castStatusOverlay?.visibility = View.VISIBLE
        }

        /**
         * Sets the "token" query parameter, keeping the other parameters and the fragment.
         */
        @JvmStatic
        fun appendTokenToUrl(url: String, token: String): String {
            return try {
                val uri = Uri.parse(url)
                val existing = uri.getQueryParameter("token")
                if (existing == token) return url
                // buildUpon keeps scheme, path and fragment; only the query is rebuilt.
                val builder = uri.buildUpon().clearQuery()
                for (name in uri.queryParameterNames) {
                    if (name == "token") continue
                    for (v in uri.getQueryParameters(name)) builder.appendQueryParameter(name, v)
                }
                builder.appendQueryParameter("token", token)
                builder.build().toString()
            } catch (_: Throwable) {
                // Fallback: plain string handling of the query, fragment kept as is
                val base = url.substringBefore("#")
                val frag = url.substringAfter("#", "")
                val path = base.substringBefore("?")
                val query = base.substringAfter("?", "")
                val params = query.split("&").filter { it.isNotBlank() && !it.startsWith("token=") }
                val newQuery = (params + "token=$token").joinToString("&")
                val newBase = if (newQuery.isNotEmpty()) "$path?$newQuery" else "$path?token=$token"
                if (frag.isNotEmpty()) "$newBase#$frag" else newBase
            }
        }
    }
}

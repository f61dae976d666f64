/*
 * Shows a TV channel browser with a category column, a channel column and an embedded Media3
 * player, and filters what the current user may see. Channels come from ChannelsRepository and
 * user flags from a Firestore user document; each source, once loaded, calls rebuildAll, which
 * filters the channels by availability, adult and premium rules, rebuilds the visible categories
 * and then the channel list for the selected category. Picking a channel goes through
 * onChannelSelected, which may first obtain a token from TokenManager, and then playChannel, which
 * lazily creates one shared ExoPlayer. Buffering progress, stall recovery, error retries,
 * fullscreen zapping and a self-hiding info bar all read and write the same player and index
 * fields.
 */
package com.jalritra.plus.tv

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.plus.model.Channel
import com.jalritra.plus.model.ChannelCategory
import com.jalritra.plus.repository.ChannelsRepository
import app.ads2.TokenManager
import app.util.AppHelpers.fetchUserDocument
import util.getFavoriteChannelIds

/**
 * Implements TvBackHandler so the hosting activity can offer BACK to the fragment before handling
 * it itself.
 */
class TvCanaisFragment : Fragment(), TvBackHandler {

    /**
     * Returns true only when fullscreen was active, so the first BACK leaves fullscreen and a
     * second BACK falls through to the host.
     */
    override fun onBackPressed(): Boolean {
        if (fullscreen) {
            toggleFullscreen()
            return true
        }
        return false
    }

    // UI elements
    private lateinit var categoriesList: RecyclerView
    private lateinit var channelsList: RecyclerView
    private lateinit var channelInfoBar: View

    // Zapping
    private var currentChannelList: List<com.jalritra.plus.model.Channel> = emptyList()

    /**
     * Index into currentChannelList of the selected channel; -1 until rebuildChannels finds a
     * non-empty list, and then reset to 0 on every rebuild.
     */
    private var currentChannelIndex: Int = -1
    private lateinit var channelsAdapter: ZappingChannelsAdapter
    private lateinit var categoriesAdapter: CategoriesAdapter
    // Buffering overlay
    private lateinit var bufferingOverlay: View
    private lateinit var bufferingPercent: TextView
    private lateinit var bufferingSpeed: TextView
    /**
     * Wall-clock start of the current buffering spell, used by updateBufferingUi to detect a
     * stall; 0 means no spell is being timed.
     */
    private var bufferingStartTimeMs: Long = 0
    /**
     * Number of stall recoveries spent on the current buffering spell, capped at 2 in
     * updateBufferingUi.
     */
    private var bufferingRecoverAttempts: Int = 0
    /**
     * Player error retries since the last playChannel call, capped at 3 in onPlayerError.
     */
    private var errorRetryCount: Int = 0
    /**
     * Time of the last error retry; a new error within 5000 ms of it is not retried.
     */
    private var lastErrorRetryTimeMs: Long = 0

    private lateinit var playerView: PlayerView
    private var player: ExoPlayer? = null

    /**
     * Flipped only by toggleFullscreen; it changes the meaning of DPAD up/down, BACK and
     * re-selecting the playing channel.
     */
    private var fullscreen: Boolean = false

    // Info bar
    private val infoBarHandler: Handler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Runs on the main looper 3000 ms after showChannelInfoBarTemporarily; the isInitialized check
     * and catch keep a late run from failing.
     */
    private val hideInfoBarRunnable = Runnable {
        try {
            if (::channelInfoBar.isInitialized) channelInfoBar.visibility = View.GONE
        } catch (_: Throwable) {}
    }

    // Data
    private var allChannels: List<Channel> = emptyList()
    private var categories: List<ChannelCategory> = emptyList()
    /**
     * Channels left after availability, adult and premium filtering; every category view is
     * derived from this list, never from allChannels.
     */
    private var gatedChannels: List<Channel> = emptyList()

    data class CategoryUi(val id: String?, val name: String)
    private var visibleCategories: List<CategoryUi> = emptyList()

    // Premium
    private var isPremiumUser = false
    private var adultConfirmed = false
    /**
     * Defaults to true, unlike the other two flags, so a missing field in the user document does
     * not by itself hide adult channels.
     */
    private var adultEnabledTv = true
    private var currentCategoryId: String? = null
    private val FAVORITES_CATEGORY_ID = "__FAVORITES__"
    private val TAG = "TvCanaisFragment"
    private var currentPlayingChannelId: String? = null
    /**
     * Token cached across channel switches; once set, onChannelSelected skips TokenManager and
     * playChannel appends it to every stream URL.
     */
    private var globalToken: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_tv_channels, container, false)
        return view
    }

    /**
     * Binds the views, wires the adapters and key handling, then starts both data loads; each load
     * ends in rebuildAll, which only proceeds once channels and categories are both present.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        categoriesList = view.findViewById(R.id.categoriesList)
        channelsList = view.findViewById(R.id.channelsList)
        playerView = view.findViewById(R.id.playerView)
        channelInfoBar = view.findViewById(R.id.channelInfoBar)
        channelInfoBar.visibility = View.GONE
        // Bind buffering overlay
        bufferingOverlay = view.findViewById(R.id.bufferingOverlay)
        bufferingPercent = view.findViewById(R.id.bufferingPercent)
        bufferingSpeed = view.findViewById(R.id.bufferingSpeed)
        bufferingOverlay.visibility = View.GONE

        categoriesList.layoutManager = LinearLayoutManager(requireContext())
        channelsList.layoutManager = LinearLayoutManager(requireContext())

        categoriesAdapter = CategoriesAdapter(emptyList()) { cat -> onCategorySelected(cat) }
        categoriesList.adapter = categoriesAdapter

        // Scrolls first so the holder exists, then focuses it; findViewHolderForAdapterPosition
        // returns null for rows not yet laid out.
        fun scrollCategoryTo(position: Int) {
            categoriesList.scrollToPosition(position)
            categoriesList.findViewHolderForAdapterPosition(position)?.itemView?.requestFocus()
        }
        channelsAdapter = ZappingChannelsAdapter(emptyList()) { index -> onChannelSelected(index) }
        channelsList.adapter = channelsAdapter

        // DPAD_LEFT: return from the channels list to the current category
        channelsList.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                try {
                    // Falls back to the first row when the current category is not among the
                    // visible ones.
                    val index = visibleCategories.indexOfFirst { it.id == currentCategoryId }.let { if (it < 0) 0 else it }
                    categoriesList.requestFocus()
                    // Posted so the scroll and focus happen after categoriesList has taken focus
                    // and laid out.
                    categoriesList.post { scrollCategoryTo(index) }
                } catch (_: Throwable) {}
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }

        // Ensure player focusable for key handling in fullscreen
        playerView.apply {
            // The player needs focus to receive the DPAD keys routed to handleFullscreenKey,
            // including through touch mode.
            isFocusable = true
            isFocusableInTouchMode = true
            setOnKeyListener { _, keyCode, event ->
                return@setOnKeyListener handleFullscreenKey(keyCode, event)
            }
        }

        Log.d(TAG, "onViewCreated: init, isPremiumUser=${isPremiumUser}, adultConfirmed=${adultConfirmed}")
        // The two loads run independently and may finish in either order; rebuildAll is re-run
        // after each with whatever flags are current.
        loadCategoriesThenChannels()
        loadUserFlags()
    }

    /**
     * Only pauses; the player and its media item survive so the view can resume, and release
     * happens in onDestroyView.
     */
    override fun onStop() {
        try {
            player?.setPlayWhenReady(false)
            player?.pause()
        } catch (_: Throwable) {}
        super.onStop()
    }

    /**
     * Clearing currentPlayingChannelId lets rebuildChannels autoplay again when a new view is
     * created.
     */
    override fun onDestroyView() {
        try { player?.release() } catch (_: Throwable) {}
        player = null
        currentPlayingChannelId = null
        super.onDestroyView()
    }

    /**
     * Consumes only ACTION_DOWN; up/down zap in fullscreen and are passed on otherwise, while
     * ENTER or DPAD_CENTER toggle fullscreen in either mode.
     */
    private fun handleFullscreenKey(keyCode: Int, event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) return false
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (!fullscreen) return false
                if (currentChannelList.isEmpty()) return true
                // The index is clamped rather than wrapped: at index 0, UP yields 0, which equals
                // the current index, so the key is consumed and nothing changes.
                val newIndex = (currentChannelIndex - 1).coerceAtLeast(0)
                if (newIndex == currentChannelIndex || newIndex !in currentChannelList.indices) return true
                channelsAdapter.setSelectedIndex(newIndex)
                currentChannelIndex = newIndex
                onChannelSelected(newIndex)
                true
            }

            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (!fullscreen) return false
                if (currentChannelList.isEmpty()) return true
                val lastIndex = currentChannelList.lastIndex
                // With 5 channels at index 4, DOWN clamps to lastIndex 4 and is consumed without a
                // channel change.
                val newIndex = (currentChannelIndex + 1).coerceAtMost(lastIndex)
                if (newIndex == currentChannelIndex || newIndex !in currentChannelList.indices) return true
                channelsAdapter.setSelectedIndex(newIndex)
                currentChannelIndex = newIndex
                onChannelSelected(newIndex)
                true
            }
            KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                toggleFullscreen()
                true
            }

            else -> false
        }
    }

    /**
     * Resubmits the categories so the highlight follows the choice, then rebuilds the channel
     * list, which may autoplay its first entry.
     */
    private fun onCategorySelected(cat: CategoryUi) {
        currentCategoryId = cat.id
        categoriesAdapter.submit(visibleCategories, currentCategoryId)
        rebuildChannels(autoplay = true)
    }

    /**
     * Builds gatedChannels and visibleCategories from the loaded data and flags, keeps or resets
     * the selected category, then rebuilds the channel list.
     */
    private fun rebuildAll(autoplay: Boolean) {
        if (!isAdded) return
        // Stays a no-op until both repository results have arrived, so whichever of the two loads
        // finishes first is ignored here.
        if (allChannels.isEmpty() || categories.isEmpty()) return

        // Base: apenas canais disponíveis
        val availableChannels = allChannels.filter { it.isAvailable }
        var channels = availableChannels
        // Categorias adultas conhecidas
        val adultCategoryIds = categories.filter { it.isAdult }.map { it.id }.toSet()

        // Regras adultas: bloquear sem premium, sem confirmação adulta ou quando adultEnabledTv=false
        val shouldFilterAdult = (!isPremiumUser) || (!adultConfirmed) || (!adultEnabledTv)
        val beforeCount = channels.size
        // A channel counts as adult when flagged itself or when its category is flagged, so an
        // unflagged channel in an adult category is also removed.
        if (shouldFilterAdult) {
            channels = channels.filter { ch ->
                val isAdultChannel = ch.isAdult || adultCategoryIds.contains(ch.categoryId)
                if (isAdultChannel) {
                    Log.d(TAG, "rebuildAll: removing adult channel id=${ch.id}, name=${ch.name}, categoryId=${ch.categoryId}, isAdult=${ch.isAdult}")
                }
                !isAdultChannel
            }
        }
        val afterAdultCount = channels.size

        // Regras premium: não-premium não acessa canais premium
        if (!isPremiumUser) {
            // Applied after the adult filter; a non-premium user therefore also loses every adult
            // channel, since shouldFilterAdult is true for them.
            channels = channels.filter { ch -> !ch.isPremium }
        }

        Log.d(TAG, "rebuildAll: total=${allChannels.size}, available=${availableChannels.size}, adultCats=${adultCategoryIds.size}, premium=${isPremiumUser}, adultConfirmed=${adultConfirmed}, adultEnabledTv=${adultEnabledTv}, beforeAdult=$beforeCount, afterAdult=$afterAdultCount, afterPremium=${channels.size}")

        // Categories below are built from this filtered list, so a category whose channels were
        // all removed disappears from the column.
        gatedChannels = channels

        // Categorias visíveis: "Todos", "Favoritos" e categorias que possuem ao menos 1 canal liberado
        val categoryIdsWithChannels = channels.map { it.categoryId }.toSet()
        val cats = ArrayList<CategoryUi>()
        cats.add(CategoryUi(null, "Todos"))
        cats.add(CategoryUi(FAVORITES_CATEGORY_ID, "Favoritos"))
        for (c in categories) {
            if (categoryIdsWithChannels.contains(c.id)) {
                cats.add(CategoryUi(c.id, c.name))
            }
        }
        visibleCategories = cats
        if (currentCategoryId == null && cats.isNotEmpty()) {
            currentCategoryId = visibleCategories.first().id
        } else {
            // manter a categoria se ainda estiver visível; senão cair pra primeira
            if (!visibleCategories.any { it.id == currentCategoryId }) {
                currentCategoryId = visibleCategories.firstOrNull()?.id
            }
        }

        categoriesAdapter.submit(visibleCategories, currentCategoryId)
        rebuildChannels(autoplay = autoplay)
    }

    /**
     * Replaces the channel list for the current category and selects and focuses row 0; an empty
     * result leaves currentChannelIndex unchanged.
     */
    private fun rebuildChannels(autoplay: Boolean) {
        val filtered = gatedChannelsForCurrentCategory()
        currentChannelList = filtered
        channelsAdapter.submit(filtered)
        if (filtered.isEmpty()) return

        currentChannelIndex = 0
        channelsAdapter.setSelectedIndex(0)
        // Posted because the new rows are not laid out until after submit, so focusing immediately
        // would find no view.
        channelsList.post {
            try {
                channelsList.scrollToPosition(0)
                channelsList.layoutManager?.findViewByPosition(0)?.requestFocus()
            } catch (_: Throwable) {}
        }

        // Autoplays only when nothing is playing yet and the user is premium, so later rebuilds
        // from the second load or a category change do not interrupt playback.
        if (autoplay && currentPlayingChannelId == null && isPremiumUser) {
            onChannelSelected(0)
        }
    }

    /**
     * Out-of-range indices are ignored; a premium channel is refused for non-premium users with a
     * toast before any token or player work.
     */
    private fun onChannelSelected(index: Int) {
        if (index !in currentChannelList.indices) return
        val channel = currentChannelList[index]

        val tvModeForAllUsers = true
        if (!tvModeForAllUsers) {
            context?.let {
                android.widget.Toast.makeText(it, "O modo TV dos canais é exclusivo para usuários premium.", android.widget.Toast.LENGTH_LONG).show()
            }
            return
        }

        if (channel.isPremium && !isPremiumUser) {
            context?.let {
                android.widget.Toast.makeText(it, "Apenas usuários premium podem acessar este canal.", android.widget.Toast.LENGTH_LONG).show()
            }
            return
        }

        // Choosing the channel that is already playing opens it in the full-screen zapping player
        // instead of restarting the stream (OK on the player still toggles fullscreen here).
        if (currentPlayingChannelId == channel.id && !fullscreen) {
            startActivity(android.content.Intent(requireContext(), TvChannelZappingActivity::class.java).putExtra("channel_id", channel.id))
            return
        }
        // Updated only after the checks above, so a refused channel keeps the previous index.
        currentChannelIndex = index

        val ctx = context ?: return
        val activity = activity ?: return
        // The third argument stores the channel token and plays; the fourth clears any token and
        // plays the bare URL.
        if (globalToken == null) {
            val tokenManager = TokenManager.getInstance(ctx)
            tokenManager.ensureTokens(activity, false, { fetchTokenAndPlay(ctx, channel) }, { playChannelWithoutToken(channel) })
        } else {
            playChannel(channel)
        }
    }

    /**
     * Both callbacks check isAdded because they may run after the fragment has left its activity.
     */
    private fun fetchTokenAndPlay(ctx: Context, channel: Channel) {
        if (!isAdded) return
        globalToken = TokenManager.getInstance(ctx).getChannelToken()
        playChannel(channel)
    }

    private fun playChannelWithoutToken(channel: Channel) {
        if (!isAdded) return
        globalToken = null
        playChannel(channel)
    }

    /**
     * Without a cached token the URL is used exactly as stored.
     */
    private fun applyTokenIfNeeded(url: String): String {
        val token = globalToken ?: return url
        return normalizeUrlWithToken(url, token)
    }

    private fun normalizeUrlWithToken(raw: String, token: String): String {
        return try {
            val uri = android.net.Uri.parse(raw)
            // Returns the original string untouched when it already carries the same token,
            // avoiding any re-encoding of the other parameters.
            if (uri.getQueryParameter("token") == token) return raw
            // buildUpon keeps scheme, path and fragment, so only the query is rebuilt.
            val builder = uri.buildUpon().clearQuery()
            for (name in uri.queryParameterNames) {
                if (name == "token") continue
                for (v in uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, v)
                }
            }
            builder.appendQueryParameter("token", token)
            builder.build().toString()
        } catch (_: Throwable) {
            // String-based path used if Uri parsing throws: "h/a?x=1&token=old#f" splits into base
            // "h/a", query "x=1&token=old" and fragment "f", keeps "x=1" and yields
            // "h/a?x=1&token=T#f".
            var s = raw
            val fragment = s.substringAfter("#", "")
            s = s.substringBefore("#")
            val base = s.substringBefore("?")
            val query = s.substringAfter("?", "")
            val kept = query.split("&").filter { it.isNotBlank() && !it.startsWith("token=") }
            val merged = (kept + "token=$token").joinToString("&")
            if (merged.isNotEmpty()) {
                s = "$base?$merged"
            } else {
                s = "$base?token=$token"
            }
            if (fragment.isNotEmpty()) s += "#$fragment"
            s
        }
    }

    /**
     * Resets the retry counters, builds the URL and media item, creates the player on first use,
     * restarts it with the new item and updates the info bar.
     */
    private fun playChannel(channel: Channel) {
        bufferingStartTimeMs = 0
        bufferingRecoverAttempts = 0
        errorRetryCount = 0

        // Only the first stream URL is tried; a channel without URLs returns here after the
        // counters are reset but before the player or UI change.
        val url = channel.streamUrls.firstOrNull() ?: return
        val playUrl = applyTokenIfNeeded(url)
        val lower = playUrl.lowercase()
        // Type detection is a substring check on the lowercased URL; with neither marker the MIME
        // type is left unset and Media3 infers the format.
        val isHls = lower.contains(".m3u8")
        val isDash = lower.contains(".mpd")

        // The player is created once per view and reused for every channel; onDestroyView releases
        // it and sets it back to null.
        if (player == null) {
            val ctx = requireContext()
            var version = "unknown"
            try {
                val pInfo = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    ctx.packageManager.getPackageInfo(ctx.packageName, android.content.pm.PackageManager.PackageInfoFlags.of(0))
                } else {
                    @Suppress("DEPRECATION")
                    ctx.packageManager.getPackageInfo(ctx.packageName, 0)
                }
                pInfo.versionName?.let { version = it }
            } catch (_: Throwable) {}
            val userAgent = "MegaPlay/$version (TvCanais Media3)"

            // Connection setup may take up to 15 s and each read up to 20 s; redirects between
            // http and https are followed.
            val speedFactory = DefaultHttpDataSource.Factory().setUserAgent(userAgent).setAllowCrossProtocolRedirects(true)
                .setConnectTimeoutMs(15000).setReadTimeoutMs(20000)
            // In order: at least 15 s and at most 60 s buffered, 3 s needed to start playing and 5
            // s to resume after a rebuffer.
            val loadControl = DefaultLoadControl.Builder()
                .setBufferDurationsMs(15000, 60000, 3000, 5000).build()
            val ex = ExoPlayer.Builder(ctx)
                .setMediaSourceFactory(DefaultMediaSourceFactory(speedFactory))
                .setLoadControl(loadControl).build()
            // Maps player states to the buffering overlay and keeps the screen on while buffering
            // or playing, releasing it when the stream ends.
            ex.addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        when (playbackState) {
                            Player.STATE_BUFFERING -> {
                                startBufferingUiUpdates()
                                playerView.keepScreenOn = true
                            }
                            Player.STATE_READY -> {
                                stopBufferingUi()
                                playerView.keepScreenOn = true
                            }
                            Player.STATE_ENDED -> {
                                stopBufferingUi()
                                playerView.keepScreenOn = false
                            }
                        }
                    }
                    override fun onPlayerError(error: PlaybackException) {
                        Log.e(TAG, "Player error: ${error.errorCodeName}", error)
                        val now = System.currentTimeMillis()
                        // Retries by re-preparing the same item at most 3 times per channel and
                        // not within 5000 ms of the previous retry; errors at 0 s and 6 s are
                        // retried, one at 2 s shows the toast.
                        if (now - lastErrorRetryTimeMs > 5000 && errorRetryCount < 3) {
                            lastErrorRetryTimeMs = now
                            errorRetryCount += 1
                            try {
                                startBufferingUiUpdates()
                                ex.prepare()
                            } catch (t: Throwable) {
                                Log.e(TAG, "Retry prepare failed", t)
                                stopBufferingUi()
                            }
                        } else {
                            stopBufferingUi()
                            try {
                                android.widget.Toast.makeText(ctx, "Não foi possível reproduzir este canal. Verifique sua conexão.", android.widget.Toast.LENGTH_LONG).show()
                            } catch (_: Throwable) {}
                        }
                    }
                })
            // Stored before the media item is set so the player.let block below and
            // updateBufferingUi find it.
            player = ex
            playerView.player = ex
        }

        val mediaItemBuilder = MediaItem.Builder().setUri(playUrl)
        // A URL containing both markers is treated as HLS because that branch is checked first.
        val mimeType = when { isHls -> MimeTypes.APPLICATION_M3U8; isDash -> MimeTypes.APPLICATION_MPD; else -> null }
        if (mimeType != null) mediaItemBuilder.setMimeType(mimeType)
        val mediaItem = mediaItemBuilder.build()

        startBufferingUiUpdates()
        // Stopping first drops the previous stream before the new item is set and prepared; the
        // call is skipped only if player is still null.
        player?.let {
            try { it.stop() } catch (_: Throwable) {}
            it.setMediaItem(mediaItem)
            it.prepare()
            it.playWhenReady = true
            try { it.play() } catch (_: Throwable) {}
        }

        try { playerView.keepScreenOn = true } catch (_: Throwable) {}

        try {
            view?.let { v ->
                v.findViewById<TextView?>(R.id.channelName)?.text = channel.name
                v.findViewById<TextView?>(R.id.channelCategory)?.text = channel.categoryName
                v.findViewById<android.widget.ImageView?>(R.id.channelLogo)?.let { logo ->
                    if (!channel.logoUrl.isNullOrBlank()) {
                        com.bumptech.glide.Glide.with(logo).load(channel.logoUrl).into(logo)
                    } else {
                        logo.setImageDrawable(null)
                    }
                }
            }
        } catch (_: Throwable) {}

        // Recorded last, after playback and info bar updates, so re-selecting this channel later
        // opens TvChannelZappingActivity instead of restarting it.
        currentPlayingChannelId = channel.id
        showChannelInfoBarTemporarily()
    }

    /**
     * Scrolls before focusing so the row's holder exists; focus is skipped if the row is still not
     * laid out.
     */
    private fun scrollToCurrentChannel() {
        val idx = currentChannelIndex
        channelsList.scrollToPosition(idx)
        channelsList.findViewHolderForAdapterPosition(idx)?.itemView?.requestFocus()
    }

    /**
     * Switches layouts by moving two guidelines and hiding both lists, and tells a TvHomeActivity
     * host through setTvFullscreen.
     */
    private fun toggleFullscreen() {
        // If the root is not a ConstraintLayout the call returns before flipping the flag, so
        // fullscreen state and layout stay consistent.
        val root = (view as? androidx.constraintlayout.widget.ConstraintLayout) ?: return
        val guideCategories = root.findViewById<androidx.constraintlayout.widget.Guideline>(R.id.guide_channels)
        val guideList = root.findViewById<androidx.constraintlayout.widget.Guideline>(R.id.guide_player)
        val playerContainer = root.findViewById<androidx.constraintlayout.widget.ConstraintLayout>(R.id.playerContainer)
        fullscreen = !fullscreen
        // Entering fullscreen moves both guidelines to 0, so the player spans the full width;
        // reassigning layoutParams makes the change take effect.
        if (fullscreen) {
            categoriesList.visibility = View.GONE
            channelsList.visibility = View.GONE
            // Black background behind the player in fullscreen
            try { playerContainer.setBackgroundColor(android.graphics.Color.BLACK) } catch (_: Throwable) {}
            (guideCategories.layoutParams as? ConstraintLayout.LayoutParams)?.let { lp ->
                lp.guidePercent = 0f
                guideCategories.layoutParams = lp
            }
            (guideList.layoutParams as? ConstraintLayout.LayoutParams)?.let { lp ->
                lp.guidePercent = 0f
                guideList.layoutParams = lp
            }
            (activity as? TvHomeActivity)?.setTvFullscreen(true)
            showChannelInfoBarTemporarily()
        } else {
            categoriesList.visibility = View.VISIBLE
            channelsList.visibility = View.VISIBLE
            // Restore default container background during normal layout
            try { playerContainer.setBackgroundColor(android.graphics.Color.TRANSPARENT) } catch (_: Throwable) {}
            (guideCategories.layoutParams as? ConstraintLayout.LayoutParams)?.let { lp ->
                lp.guidePercent = 0.20f
                guideCategories.layoutParams = lp
            }
            (guideList.layoutParams as? ConstraintLayout.LayoutParams)?.let { lp ->
                lp.guidePercent = 0.45f
                guideList.layoutParams = lp
            }
            // Restores the highlight and focus on the channel that was zapped to while the list
            // was hidden.
            if (currentChannelIndex in currentChannelList.indices) {
                channelsAdapter.setSelectedIndex(currentChannelIndex)
                channelsList.post { scrollToCurrentChannel() }
            }
            (activity as? TvHomeActivity)?.setTvFullscreen(false)
            showChannelInfoBarTemporarily()
        }
    }

    /**
     * Each call cancels the pending hide before posting a new one, so the bar stays up 3000 ms
     * after the most recent call.
     */
    private fun showChannelInfoBarTemporarily() {
        if (!::channelInfoBar.isInitialized) return
        channelInfoBar.visibility = View.VISIBLE
        infoBarHandler.removeCallbacks(hideInfoBarRunnable)
        infoBarHandler.postDelayed(hideInfoBarRunnable, 3000)
    }

    /**
     * Restarts the stall timer and starts the 250 ms polling loop in updateBufferingUi.
     */
    private fun startBufferingUiUpdates() {
        if (!::bufferingOverlay.isInitialized) return
        bufferingOverlay.visibility = View.VISIBLE
        bufferingStartTimeMs = System.currentTimeMillis()
        updateBufferingUi()
    }

    /**
     * Clearing every callback on bufferHandler ends the polling loop; the recovery budget is reset
     * along with the timer.
     */
    private fun stopBufferingUi() {
        if (!::bufferingOverlay.isInitialized) return
        bufferHandler.removeCallbacksAndMessages(null)
        bufferingOverlay.visibility = View.GONE
        bufferingStartTimeMs = 0
        bufferingRecoverAttempts = 0
    }

    /**
     * Dedicated handler so removeCallbacksAndMessages(null) cancels only buffering polls and not
     * the info bar hide.
     */
    private val bufferHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Polls the player every 250 ms while it is buffering and stops the overlay as soon as it is
     * not; with no player it returns without rescheduling.
     */
    private fun updateBufferingUi() {
        val p = player ?: return
        if (!::bufferingOverlay.isInitialized) return
        if (p.playbackState != Player.STATE_BUFFERING) {
            stopBufferingUi()
            return
        }
        // Shown as "Carregando N%", with the value clamped to 0 to 100.
        val percent = p.bufferedPercentage.coerceIn(0, 100)
        bufferingPercent.text = "Carregando ${percent}%"

        // -1 matches Media3's unset format value; a bitrate of 2500000 shows as "2500 kb/s".
        val bitrate = p.videoFormat?.bitrate ?: -1
        if (bitrate != -1) {
            val kbps = kotlin.math.max(0, bitrate / 1000)
            bufferingSpeed.text = "$kbps kb/s"
        } else {
            bufferingSpeed.text = "-- kb/s"
        }

        val now = System.currentTimeMillis()
        // Stuck buffering for over 20s: re-seek and prepare again (at most twice)
        if (bufferingStartTimeMs > 0 && (now - bufferingStartTimeMs) > 20000) {
            // A spell starting at 0 s triggers recovery at about 20.25 s and, with the timer
            // reset, again near 40.5 s; after two attempts only the display keeps updating.
            if (bufferingRecoverAttempts < 2) {
                bufferingRecoverAttempts += 1
                try {
                    bufferingStartTimeMs = now
                    val pos = p.currentPosition
                    p.seekTo(if (pos >= 0) pos else 0L)
                    p.prepare()
                } catch (_: Throwable) {}
            }
        }

        // Reschedules itself; the loop ends only through stopBufferingUi or when the player is
        // gone.
        bufferHandler.postDelayed({ updateBufferingUi() }, 250)
    }

    /**
     * The callback may run more than once as the repository refreshes; each run replaces the data
     * and re-applies the gating.
     */
    private fun loadCategoriesThenChannels() {
        ChannelsRepository.getChannelsWithBackgroundRefresh { channels, cats ->
            allChannels = channels
            categories = cats
            Log.d(TAG, "loadCategoriesThenChannels: channels=${channels.size}, categories=${cats.size}, isPremiumUser=${isPremiumUser}, adultConfirmed=${adultConfirmed}")
            // Hops to the UI thread because rebuildAll touches adapters and views.
            if (isAdded) {
                val act = activity
                act?.runOnUiThread {
                    // Reaplica gating com os flags atuais
                    rebuildAll(autoplay = true)
                }
            }
        }
    }

    /**
     * Without a signed-in user the flags are forced to false, leaving adultEnabledTv as is, and
     * the lists are rebuilt at once.
     */
    private fun loadUserFlags() {
        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            isPremiumUser = false
            adultConfirmed = false
            Log.d(TAG, "loadUserFlags: user=null, default isPremiumUser=${isPremiumUser}, adultConfirmed=${adultConfirmed}")
            rebuildAll(autoplay = true)
            return
        }
        val usersRef = FirebaseFirestore.getInstance().collection("users")
        // Flags live in a "data" map inside the user document; a missing map or a non-Boolean
        // value falls back to the default.
        fetchUserDocument(user, usersRef)
            .addOnSuccessListener { doc: DocumentSnapshot ->
                val rawData = doc.get("data")
                val data = rawData as? Map<*, *>
                val premiumAny = data?.get("premium")
                val adultAny = data?.get("adult_confirmed")
                val adultEnabledTvAny = data?.get("adult_enabled_tv")
                isPremiumUser = premiumAny as? Boolean ?: false
                adultConfirmed = adultAny as? Boolean ?: false
                // A missing adult_enabled_tv field counts as enabled; filtering still applies
                // without premium or adult confirmation.
                adultEnabledTv = adultEnabledTvAny as? Boolean ?: true
                Log.d(TAG, "loadUserFlags: success, rawData=$data, premiumAny=$premiumAny, adultAny=$adultAny, adultEnabledTv=$adultEnabledTv, isPremiumUser=${isPremiumUser}, adultConfirmed=${adultConfirmed}")
                rebuildAll(autoplay = true)
            }
            .addOnFailureListener { e: Exception ->
                Log.d(TAG, "loadUserFlags: failure, keeping defaults isPremiumUser=${isPremiumUser}, adultConfirmed=${adultConfirmed}", e)
                // On failure the current flag values stay, so a fresh fragment keeps non-premium
                // defaults and adult channels stay filtered.
                rebuildAll(autoplay = true)
            }
    }

    /**
     * Returns the list for the current category from gatedChannels, sorted case-insensitively by
     * name, with favourites in their stored order.
     */
    private fun gatedChannelsForCurrentCategory(): List<com.jalritra.plus.model.Channel> {
        if (currentCategoryId == null) {
            // Todos: ordena por nome sem agrupar categorias
            return gatedChannels.sortedBy { it.name.lowercase() }
        }
        if (currentCategoryId == FAVORITES_CATEGORY_ID) {
            val ctx = requireContext()
            val favoriteIds = getFavoriteChannelIds(ctx)
            // requireContext throws if detached; the guard in rebuildAll keeps that from happening
            // on the rebuild path.
            if (favoriteIds.isEmpty()) return emptyList()
            // Ordem de inserção: usar mapa id->indice para preservar ordem, depois nome
            val order = favoriteIds.mapIndexed { idx, id -> id to idx }.toMap()
            return gatedChannels.filter { order.containsKey(it.id) }
                .sortedWith(compareBy<Channel>({ order[it.id] ?: Int.MAX_VALUE }, { it.name.lowercase() }))
        }
        // Categoria específica: filtra por categoryId e ordena por nome
        return gatedChannels.filter { it.categoryId == currentCategoryId }.sortedBy { it.name.lowercase() }
    }
    /**
     * Static wrappers that forward to the fragment's private members so they can be called without
     * an instance receiver.
     */
    companion object {
        // Static entry points of the merged lambda classes (TvCanaisFunction, TvCanaisTask,
        // TvCanaisKeyListener, TvFailureHandler, SuccessDispatcher, TvChannelMapHandler,
        // FragmentValueSupplier, DispatchAction).

        @JvmStatic
        fun onCategorySelected(fragment: TvCanaisFragment, cat: CategoryUi): Any {
            fragment.onCategorySelected(cat)
            return Unit
        }

        @JvmStatic
        fun selectChannelAt(fragment: TvCanaisFragment, index: Int): Any {
            fragment.onChannelSelected(index)
            return Unit
        }

        /** User flags from the account document, then the lists are rebuilt. */
        @JvmStatic
        fun applyUserFlags(fragment: TvCanaisFragment, doc: DocumentSnapshot): Any {
            // Same reading as the success listener in loadUserFlags, with the same defaults of
            // false, false and true.
            val data = doc.get("data") as? Map<*, *>
            fragment.isPremiumUser = data?.get("premium") as? Boolean ?: false
            fragment.adultConfirmed = data?.get("adult_confirmed") as? Boolean ?: false
            fragment.adultEnabledTv = data?.get("adult_enabled_tv") as? Boolean ?: true
            fragment.rebuildAll(autoplay = true)
            return Unit
        }

        @JvmStatic
        fun onUserFlagsFailure(fragment: TvCanaisFragment, e: Exception) = fragment.rebuildAll(autoplay = true)

        @JvmStatic
        fun invokeListener(callback: TvCanaisFunction, value: Any?) {
            // Forwards the value unchanged to the callback.
            callback.invoke(value)
        }

        @JvmStatic
        fun rebuildAllOnUi(fragment: TvCanaisFragment) = fragment.rebuildAll(autoplay = true)

        @JvmStatic
        fun hideChannelInfoBar(fragment: TvCanaisFragment) {
            // Reads the lateinit field directly, so it must only run after onViewCreated has bound
            // the view.
            fragment.channelInfoBar.visibility = View.GONE
        }

        @JvmStatic
        fun scrollToCurrentChannel(fragment: TvCanaisFragment) = fragment.scrollToCurrentChannel()

        @JvmStatic
        fun focusFirstChannel(fragment: TvCanaisFragment) {
            // Focuses row 0 only if it is laid out; nothing is scrolled first.
            fragment.channelsList.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
        }

        @JvmStatic
        fun refreshBufferingUi(fragment: TvCanaisFragment) = fragment.updateBufferingUi()

        /** DPAD_LEFT on the channels list returns to the current category. */
        @JvmStatic
        fun handleCategoriesKey(fragment: TvCanaisFragment, view: View, keyCode: Int, event: KeyEvent): Boolean {
            if (event.action != KeyEvent.ACTION_DOWN || keyCode != KeyEvent.KEYCODE_DPAD_LEFT) return false
            // Same logic as the channelsList key listener: an unknown category falls back to row
            // 0, and focus is applied after layout.
            val index = fragment.visibleCategories.indexOfFirst { it.id == fragment.currentCategoryId }.let { if (it < 0) 0 else it }
            fragment.categoriesList.requestFocus()
            fragment.categoriesList.post {
                fragment.categoriesList.scrollToPosition(index)
                fragment.categoriesList.findViewHolderForAdapterPosition(index)?.itemView?.requestFocus()
            }
            return true
        }

        @JvmStatic
        fun handleFullscreenKey(fragment: TvCanaisFragment, view: View, keyCode: Int, event: KeyEvent): Boolean =
            fragment.handleFullscreenKey(keyCode, event)

        /** Favourites keep the stored order; unknown ids go last. */
        @JvmStatic
        fun favoriteOrderOf(order: Map<String, Int>, channel: Channel): Any = order[channel.id] ?: Int.MAX_VALUE

        @JvmStatic
        fun playChannelWithoutToken(fragment: TvCanaisFragment, channel: Channel): Any {
            fragment.playChannelWithoutToken(channel)
            return Unit
        }

        @JvmStatic
        fun openChannel(fragment: TvCanaisFragment, context: Context, channel: Channel) {
            // The context parameter is not used; only the isAdded check guards the call.
            if (!fragment.isAdded) return
            fragment.playChannel(channel)
        }
    }

    /**
     * Single-column list of category labels; rows are TextViews built in code, and selection and
     * focus are both shown through the background drawable.
     */
    class CategoriesAdapter(
        private var items: List<CategoryUi>,
        private val onSelect: (CategoryUi) -> Unit
    ) : RecyclerView.Adapter<CategoriesAdapter.VH>() {
        private var selectedId: String? = null
        override fun getItemCount(): Int = items.size
        /**
         * Replaces the list and the selected id together and redraws every row, since both the
         * items and the highlight may change.
         */
        fun submit(list: List<CategoryUi>, selectedCategoryId: String?) {
            items = list
            selectedId = selectedCategoryId
            notifyDataSetChanged()
        }
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val tv = TextView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setPadding(24,10,24,10)
                textSize = 16f
                isFocusable = true
                isClickable = true
            }
            return VH(tv)
        }
        override fun onBindViewHolder(holder: VH, position: Int) {
            holder.bind(items[position], items[position].id == selectedId)
        }
        companion object {
            // Static entry points of CategoryFocusListener and DispatchClickListener.
            /** Selection sets the fill, focus a 4 px yellow border. */
            @JvmStatic
            fun bindFocusVisual(isSelected: Boolean, holder: VH, view: View, focused: Boolean) {
                // Standalone version of applyVisual in VH: selection picks fill and text color,
                // focus adds or removes the stroke.
                val tv = holder.itemView as TextView
                val bg = if (isSelected) 0xFF404659.toInt() else 0x002A303F
                val strokeColor = if (focused) 0xFFF9D45A.toInt() else 0x00000000
                tv.background = android.graphics.drawable.GradientDrawable().apply {
                    cornerRadius = 12f
                    setColor(bg)
                    if (focused) setStroke(4, strokeColor) else setStroke(0, 0)
                }
                tv.setTextColor(if (isSelected) 0xFFFFFFFF.toInt() else 0xF0FFFFFF.toInt())
                tv.setPadding(24, 10, 24, 10)
            }

            @JvmStatic
            fun invokeSelect(adapter: CategoriesAdapter, item: CategoryUi, view: View) {
                // Calls the adapter's selection callback with the clicked item.
                adapter.onSelect(item)
            }
        }

        /**
         * Inner class so bind can reach the adapter's onSelect callback.
         */
        inner class VH(itemView: View): RecyclerView.ViewHolder(itemView) {
            private val tv = itemView as TextView
            fun bind(item: CategoryUi, isSelected: Boolean) {
                tv.text = item.name
                fun applyVisual(focused: Boolean) {
                    val bg = if (isSelected) 0xFF404659.toInt() else 0x002A303F
                    val strokeColor = if (focused) 0xFFF9D45A.toInt() else 0x00000000
                    val shape = android.graphics.drawable.GradientDrawable().apply {
                        cornerRadius = 12f
                        setColor(bg)
                        if (focused) setStroke(4, strokeColor) else setStroke(0, 0)
                    }
                    tv.background = shape
                    tv.setTextColor(if (isSelected) 0xFFFFFFFF.toInt() else 0xF0FFFFFF.toInt())
                    tv.setPadding(24,10,24,10)
                }
                // Applies the current focus state at once, since a recycled row may already hold
                // focus when rebound.
                applyVisual(itemView.isFocused)
                // Listeners are replaced on every bind, so a recycled row always reacts for its
                // current item and selection state.
                itemView.setOnFocusChangeListener { _, hasFocus ->
                    applyVisual(hasFocus)
                }
                // Selection goes through the adapter callback; the highlight changes only when the
                // fragment resubmits the list.
                itemView.setOnClickListener { onSelect(item) }
            }
        }
    }
}

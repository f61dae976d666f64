package com.jalritra.plus

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.callbacks.AdminSessionsAdapter
import app.callbacks.SortOrder
import app.callbacks.SpinnerSelectionListener2
import app.chips.SortComparator

import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.jalritra.app.databinding.ActivityAdminSessionsMonitorBinding

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import java.util.Locale

/**
 * Admin monitor of the live playback sessions: totals, one card per channel (sorted by the sort
 * spinner) and a token filter. SessionsStatsLoader fetches and aggregates; this screen keeps the
 * state it fills in.
 */
class AdminSessionsMonitorActivity : AppCompatActivity() {

    lateinit var binding: ActivityAdminSessionsMonitorBinding
    lateinit var adapter: AdminSessionsAdapter

    /** Every session of the last load, unfiltered. */
    var sessions: List<SessionRecord> = emptyList()
    /** Per-channel aggregates of the sessions that pass the token filter. */
    var channels: List<ChannelAgg> = emptyList()
    /** Token picked in the token spinner; null means "Todos". */
    var selectedToken: String? = null
    var selectedFilter: String?
        get() = selectedToken
        set(value) { selectedToken = value }
    var sortOrder: SortOrder = SortOrder.MOST_WATCHED

    val baseUrl = "https://functions.example"
    val httpClient = OkHttpClient()
    private val scope: CoroutineScope = MainScope()

    /**
     * One viewer session as the server reports it. Missing numbers count as 0 and missing texts
     * as null, except channel and user, which fall back to "-".
     */
    class SessionRecord(
        @JvmField val channel: String,
        @JvmField val user: String,
        @JvmField val token: String?,
        @JvmField val ip: String,
        @JvmField val country: String?,
        @JvmField val durationSec: Long,
        @JvmField val bitrate: Double,
        @JvmField val bytes: Long?,
        @JvmField val userAgent: String?,
        @JvmField val lastSeenAt: Long?
    ) {
        fun channel(): String = channel
        fun user(): String = user
        fun token(): String? = token
        fun bitrate(): Double = bitrate
        fun bytes(): Long? = bytes
    }

    /** Result of one sessions fetch. */
    class SessionsResult(private val list: List<SessionRecord>) {
        fun sessions(): List<SessionRecord> = list
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminSessionsMonitorBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.title = "Monitor de sessões"

        adapter = AdminSessionsAdapter(this)
        binding.recyclerChannels.layoutManager = LinearLayoutManager(this)
        binding.recyclerChannels.adapter = adapter

        // The item order must match the positions SpinnerSelectionListener2 maps to SortOrder.
        binding.sortSpinner.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            listOf("Mais assistidos", "A-Z", "Z-A")
        )
        binding.sortSpinner.onItemSelectedListener = SpinnerSelectionListener2(this, 0)
        binding.tokenSpinner.onItemSelectedListener = SpinnerSelectionListener2(this, 1)

        binding.swipeRefresh.setOnRefreshListener { reload() }
        binding.swipeRefresh.isRefreshing = true
        reload()
    }

    /** The sessions of one channel card, newest activity first. */
    fun showChannelDetails(channel: ChannelAgg) {
        val list = channel.sessions.filterNotNull().sortedWith(SortComparator(6))
        val recycler = RecyclerView(this)
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = SessionDetailAdapter(this, list)
        AlertDialog.Builder(this)
            .setTitle(channel.name + " · " + list.size + " sessões")
            .setView(recycler)
            .setPositiveButton("Fechar", null)
            .show()
    }

    fun reload() {
        scope.launch { SessionsStatsLoader(this@AdminSessionsMonitorActivity).load() }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {

        /**
         * Fetches the sessions with the signed-in admin's ID token. Blocks, so it runs off the main
         * thread. Any failure (no user, HTTP error, bad JSON) gives null.
         */
        @JvmStatic
        fun loadSessions(activity: AdminSessionsMonitorActivity): SessionsResult? {
            return try {
                val user = FirebaseAuth.getInstance().currentUser ?: return null
                val token = Tasks.await(user.getIdToken(false)).token ?: return null
                val body = JSONObject().toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                val request = Request.Builder()
                    .url(activity.baseUrl + "/adminListSessions")
                    .post(body)
                    .addHeader("Authorization", "Bearer $token")
                    .build()
                activity.httpClient.newCall(request).execute().use { response ->
                    val text = response.body?.string() ?: ""
                    if (!response.isSuccessful) return null
                    val items = JSONObject(text).optJSONArray("sessions") ?: return SessionsResult(emptyList())
                    val list = ArrayList<SessionRecord>()
                    for (i in 0 until items.length()) {
                        val o = items.optJSONObject(i) ?: continue
                        list.add(
                            SessionRecord(
                                o.optString("channel", "-"),
                                o.optString("user", "-"),
                                if (o.isNull("token")) null else o.optString("token"),
                                o.optString("ip", ""),
                                if (o.isNull("country")) null else o.optString("country"),
                                o.optLong("durationSec", 0L),
                                o.optDouble("bitrate", 0.0),
                                if (o.has("bytes")) o.optLong("bytes", 0L) else null,
                                if (o.isNull("userAgent")) null else o.optString("userAgent"),
                                if (o.has("lastSeenAt")) o.optLong("lastSeenAt", 0L) else null
                            )
                        )
                    }
                    SessionsResult(list)
                }
            } catch (e: Exception) {
                null
            }
        }

        /**
         * Rebuilds the per-channel aggregates from the stored sessions with the current token
         * filter, then redraws.
         */
        @JvmStatic
        fun applyFilters(activity: AdminSessionsMonitorActivity) {
            val token = activity.selectedToken
            val filtered = if (token.isNullOrBlank()) activity.sessions else activity.sessions.filter { it.token() == token }
            activity.channels = filtered.groupBy { it.channel() }.map { (name, list) ->
                ChannelAgg(
                    name,
                    list.toMutableList<SessionRecord?>(),
                    list.map { it.bitrate() }.filter { it > 0.0 }.average(),
                    list.mapNotNull { it.token() }.toSet().size
                )
            }
            refreshUi(activity)
        }

        /** Sorts the channel cards by the chosen order and shows them. */
        @JvmStatic
        fun refreshUi(activity: AdminSessionsMonitorActivity) {
            val kind = when (activity.sortOrder) {
                SortOrder.MOST_WATCHED -> 3
                SortOrder.AZ -> 4
                SortOrder.ZA -> 5
            }
            activity.adapter.sessions = activity.channels.sortedWith(SortComparator(kind))
            activity.adapter.notifyDataSetChanged()
            activity.binding.emptyText.visibility = if (activity.channels.isEmpty()) View.VISIBLE else View.GONE
        }

        /** Bits per second as text: "-" when unknown (0, negative or NaN). */
        @JvmStatic
        fun formatBitrate(bps: Double): String {
            if (bps.isNaN() || bps <= 0.0) return "-"
            return if (bps >= 1_000_000.0) {
                String.format(Locale.getDefault(), "%.2f Mbps", bps / 1_000_000.0)
            } else {
                String.format(Locale.getDefault(), "%.0f kbps", bps / 1_000.0)
            }
        }
    }
}

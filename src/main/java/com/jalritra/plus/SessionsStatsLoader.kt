/*
 * Fetches session records off the main thread and fills the admin monitor screen with summary
 * counts, a readable data total, the busiest channel and user, per-channel aggregates and a token
 * spinner. It reads and writes shared state on the activity (sessions, channels, selectedToken,
 * binding), and calls refreshUi last so the views pick up the new channel list.
 */
package com.jalritra.plus

import android.widget.ArrayAdapter
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Locale
import kotlin.math.pow

class SessionsStatsLoader(
    private val activity: AdminSessionsMonitorActivity
) {
    suspend fun load() {
        val result = withContext(Dispatchers.IO) { AdminSessionsMonitorActivity.loadSessions(activity) }
        val b = activity.binding
        // The refresh indicator is cleared before the null check so a failed fetch does not leave
        // it spinning.
        b.swipeRefresh.isRefreshing = false

        if (result == null) {
            Snackbar.make(
                b.root,
                "Falha ao buscar sessões",
                0
            ).show()
            // On failure the earlier sessions and channels stay as they were.
            return
        }

        activity.sessions = result.sessions()
        val all = activity.sessions

        // Stats
        val totalConn = all.size
        val totalChannels = all.map { it.channel() }.toSet().size
        val totalUsers = all.map { it.user() }.toSet().size
        val totalData = all.sumOf { it.bytes() ?: 0L }
        // If no session has a positive bitrate, average() yields NaN, which goes straight to
        // formatBitrate.
        val avgBitrate = all.map { it.bitrate() }.filter { it > 0.0 }.average()
        // On a tie, the first group with the highest count wins, and "-" is shown when there are
        // no sessions.
        val maxByChannel = all.groupingBy { it.channel() }.eachCount().maxByOrNull { it.value }?.key ?: "-"
        val maxByUser = all.groupingBy { it.user() }.eachCount().maxByOrNull { it.value }?.key ?: "-"

        b.sessionsCount.text = totalConn.toString()
        b.channelsCount.text = totalChannels.toString()
        b.usersCount.text = totalUsers.toString()
        // Human-readable size with binary (1024-based) units
        b.dataText.text = if (totalData < 1024L) {
            "$totalData B"
        } else {
            // The exponent is the highest set bit divided by 10. For 5,000,000 bytes the highest
            // bit is 22, so exp is 2 and the text reads "4.8 MB".
            val exp = (63 - totalData.countLeadingZeroBits()) / 10
            String.format(
                Locale.getDefault(),
                "%.1f %sB",
                totalData / 1024.0.pow(exp),
                "KMGTPE"[exp - 1]
            )
        }
        b.avgBitrateText.text = AdminSessionsMonitorActivity.formatBitrate(avgBitrate)
        b.topChannelText.text = maxByChannel
        b.topUserText.text = maxByUser

        // Apply Token Filter
        val activeToken = activity.selectedToken
        // A null or blank token means no filtering.
        val filtered = if (activeToken.isNullOrBlank()) all else all.filter { it.token() == activeToken }

        // Aggregate per channel
        activity.channels = filtered.groupBy { it.channel() }.map { (name, list) ->
            ChannelAgg(
                name,
                list.toMutableList<AdminSessionsMonitorActivity.SessionRecord?>(),
                list.map { it.bitrate() }.filter { it > 0.0 }.average(),
                list.mapNotNull { it.token() }.toSet().size
            )
        }

        // Setup Token Spinner
        val tokens = all.mapNotNull { it.token() }.toSet().sorted()
        val tokenList = listOf("Todos") + tokens
        activity.binding.tokenSpinner.adapter = ArrayAdapter(
            activity,
            android.R.layout.simple_spinner_dropdown_item,
            tokenList
        )
        val selectedPos = if (activeToken == null) 0 else tokenList.indexOf(activeToken).coerceAtLeast(0)
        activity.binding.tokenSpinner.setSelection(selectedPos, false)

        AdminSessionsMonitorActivity.refreshUi(activity)
    }
}

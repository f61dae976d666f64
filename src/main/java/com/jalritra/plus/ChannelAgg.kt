/*
 * Holds one channel's sessions with their average bitrate and token count.
 */
package com.jalritra.plus

data class ChannelAgg(val name: String, val sessions: MutableList<AdminSessionsMonitorActivity.SessionRecord?>, val avgBitrate: Double, val tokenCount: Int)

/*
 * Immutable value for one message in a room, with a default for every field.
 */
package com.jalritra.plus.repository

/**
 * Because every field has a default, a no-argument instance exists, and createdAt takes the clock
 * time at construction.
 */
data class ChatMessage(
    val id: String = "",
    val roomId: String = "",
    val senderUid: String = "",
    val senderName: String? = null,
    val text: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val deliveredTo: List<String> = emptyList(),
    val readBy: Map<String, Long?> = emptyMap()
)

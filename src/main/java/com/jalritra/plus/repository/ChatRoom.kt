/*
 * Immutable value describing a chat room and its latest message.
 */
package com.jalritra.plus.repository

/**
 * createdAt defaults to construction time, and photoUrl and both last-message fields default to
 * null.
 */
data class ChatRoom(
    val id: String = "",
    val title: String = "",
    val createdBy: String = "",
    val createdAt: Long = System.currentTimeMillis(),
    val photoUrl: String? = null,
    val lastMessage: String? = null,
    val lastMessageAt: Long? = null
)

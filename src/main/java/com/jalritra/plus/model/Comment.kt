package com.jalritra.plus.model

import com.google.firebase.Timestamp
import java.io.Serializable

/**
 * Every parameter has a default, so a no-argument constructor exists for reflection-based
 * deserializers. Timestamp is not Serializable, so createdAt is left out of a serialized copy,
 * which then has it null.
 */
data class Comment(
    val id: String = "",
    val postId: String = "",
    val authorId: String = "",
    val authorName: String = "",
    val text: String = "",
    @Transient val createdAt: Timestamp? = null,
    val parentId: String? = null,
    val likesCount: Long = 0,
    val likedByMe: Boolean = false,
    val edited: Boolean = false
) : Serializable

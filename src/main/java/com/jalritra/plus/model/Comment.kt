package com.jalritra.plus.model

import com.google.firebase.Timestamp
import java.io.Serializable

/**
 * Every parameter has a default, so a no-argument constructor exists for reflection-based
 * deserializers.
 */
data class Comment(
    val id: String = "",
    val postId: String = "",
    val authorId: String = "",
    val authorName: String = "",
    val text: String = "",
    val createdAt: Timestamp? = null,
    val parentId: String? = null,
    val likesCount: Long = 0,
    val likedByMe: Boolean = false,
    val edited: Boolean = false
) : Serializable

package com.jalritra.plus.model

import com.google.firebase.Timestamp
import java.io.Serializable

/**
 * Every property has a default, so Kotlin also generates a no-argument constructor; a missing
 * field keeps its empty, null, zero or false default. Timestamp is not Serializable, so the two
 * times are left out of a serialized copy, which then has them null.
 */
data class Post(
    val id: String = "",
    val authorId: String = "",
    val authorName: String = "",
    val caption: String = "",
    val imageUrl: String? = null,
    val mediaType: String? = null,
    val videoUrl: String? = null,
    @Transient val createdAt: Timestamp? = null,
    @Transient val updatedAt: Timestamp? = null,
    val likesCount: Long = 0,
    val commentsCount: Long = 0,
    val likedByMe: Boolean = false,
    val edited: Boolean = false,
    val mentionType: String? = null,
    val mentionId: String? = null,
    val mentionTitle: String? = null,
    val mentionPosterUrl: String? = null,
    val isNotice: Boolean = false
) : Serializable

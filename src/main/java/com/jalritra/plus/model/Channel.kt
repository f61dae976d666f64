package com.jalritra.plus.model

import java.io.Serializable

/**
 * Java-serializable; the streamUrls list object must also be serializable, or writing fails.
 */
data class Channel(
    val id: String,
    val name: String,
    val logoUrl: String,
    val streamUrls: List<String>,
    val categoryId: String,
    val categoryName: String,
    val isPremium: Boolean,
    val isAvailable: Boolean,
    val isAdult: Boolean = false
) : Serializable

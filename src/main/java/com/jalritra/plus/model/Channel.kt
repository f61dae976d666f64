package com.jalritra.plus.model

import java.io.Serializable

/**
 * Java-serializable; the streamUrls list object must also be serializable, or writing fails.
 */
data class Channel @JvmOverloads constructor(
    val id: String,
    val name: String,
    val logoUrl: String,
    val streamUrls: List<String>,
    val categoryId: String,
    val categoryName: String,
    val isPremium: Boolean,
    val isAvailable: Boolean,
    val isAdult: Boolean = false,
    /** The admin's "Usar ExoPlayer" choice; false plays the link as a page (PlayerWebViewActivity). */
    val usarExoplayer: Boolean = true
) : Serializable

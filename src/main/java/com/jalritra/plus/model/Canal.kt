package com.jalritra.plus.model

import com.google.gson.annotations.SerializedName

/**
 * All fields have defaults (adicionadoEm is the creation time in epoch millis), so missing JSON keys keep these values; JSON key "available" fills
 * isAvailable.
 */
data class Canal(
    val id: String = "",
    val idApi: String? = null,
    val name: String = "",
    val logoUrl: String = "",
    val streamUrls: List<String> = emptyList(),
    val categoryId: String = "",
    val categoryName: String = "",
    val isPremium: Boolean = false,
    @SerializedName("available")
    val isAvailable: Boolean = true,
    val usarExoplayer: Boolean = false,
    var isFavorito: Boolean = false,
    val iframeHtml: String? = null,
    val isAdult: Boolean = false,
    val adicionadoEm: Long = 0L
)

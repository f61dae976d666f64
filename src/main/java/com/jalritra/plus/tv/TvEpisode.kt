package com.jalritra.plus.tv

// Episode model for TV series
data class TvEpisode(
    val number: Int,
    val name: String,
    val overview: String? = null,
    val stillPath: String? = null
)

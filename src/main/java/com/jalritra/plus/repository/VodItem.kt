/*
 * Immutable catalog entry in which only source, type, id and title are required.
 */
package com.jalritra.plus.repository

data class VodItem(
    val source: String,
    val type: String,
    val id: String,
    val title: String,
    val posterUrl: String? = null,
    val backdropUrl: String? = null,
    val overview: String? = null,
    val tmdbId: Int? = null,
    val extra: Map<String, Any?> = emptyMap()
)

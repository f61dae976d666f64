/*
 * Holds one catalog entry that Gson can read from JSON and that can travel as a Serializable, with
 * a lower-case getter that simply returns Ano.
 */
package com.jalritra.plus.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Gson fills Ano from the key "Ano", "ano" or "year", and genres from "genres" or "gends"; if one
 * object carries several of these keys, the value read last wins.
 */
data class ContentItem(
    val id: String,
    val tmdbId: Int,
    val title: String,
    val overview: String,
    val posterPath: String,
    val backdropPath: String,
    val type: String,
    val viewingLink: String,
    val views: Int,
    val addedAt: String,
    val isPremium: Boolean,
    val isKids: Boolean,
    @SerializedName(value = "Ano", alternate = ["ano", "year"])
    val Ano: String? = null,
    @SerializedName(value = "genres", alternate = ["gends"])
    val genres: List<String>? = null,
    @SerializedName("aliases")
    val aliases: List<String>? = null
) : Serializable {
    /** Lower-case name some callers use for [Ano]. */
    val ano: String?
        @JvmName("ano") get() = Ano
}

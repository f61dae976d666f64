/*
 * Adapts a loaded result to one of three actions, chosen by kind, with a callback or activity in
 * first and an integer id in second. Kinds 0 and 1 pass the id and the loaded list to
 * ContentsRepository. Any other kind reads the user's favorites from a snapshot.
 */
package com.jalritra.plus.repository

import com.google.firebase.firestore.DocumentSnapshot
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.model.ContentItem

/** Lambda adapters dispatched by [kind]; captured values are held in [first] and [second]. */
class RepositoryCallback(
    @JvmField val first: Any?,
    @JvmField val second: Int,
    @JvmField val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(arg: Any?): Any? = when (kind) {
        0 -> ContentsRepository.findByTmdbId(first as (ContentItem?) -> Unit, second, arg as List<ContentItem>?)
        1 -> ContentsRepository.takeRecent(first as (List<ContentItem>?) -> Unit, second, arg as List<ContentItem>?)
        else -> {
            val activity = first as DetalhesSeriesActivity
            val snapshot = arg as DocumentSnapshot
            val favorites = (snapshot.get("data") as? Map<*, *>)?.get("favoritos") as? List<*>
            // An entry matches only with a numeric tmdbId equal to second, compared as Long so Int
            // and Long values agree, and type "series". A missing list or non-map entries give
            // false.
            val any = favorites?.filterIsInstance<Map<*, *>>()?.any { (it["tmdbId"] as? Number)?.toLong() == second.toLong() && it["type"] == "series" } ?: false
            activity.isFavorite = any
            activity.headerAdapter.setFavorite(any)
            Unit
        }
    }
}

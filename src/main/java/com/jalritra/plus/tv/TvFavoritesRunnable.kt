/*
 * Holds seventeen values until run time, then forwards them to one of two static adders on
 * TvFavoritosFragment. Which adder runs is fixed by the constructor used. Both constructors take
 * the same parameter types, only reordered, and Kotlin tells them apart because the first
 * parameter is a String in one and a List in the other. run passes the fields in one fixed order
 * to either adder, so the two calls differ only in their target.
 */
package com.jalritra.plus.tv

import android.widget.TextView
import com.jalritra.plus.model.ContentItem
import app.feed.FavoritesAdapter

class TvFavoritesRunnable : Runnable {
    /**
     * Branch selector set only by the constructors, never by callers: 1 from the String-first
     * constructor, 0 from the List-first one.
     */
    private val query: Int
    private val id: String
    private val count: Int
    private val name: List<Any?>
    private val ids: String
    private val type: ContentItem
    private val callback: String
    private val textView: String
    private val label: String
    private val genres: kotlin.jvm.internal.Ref.IntRef
    private val cast: Int
    private val subject: TvFavoritosFragment
    private val items: List<Any?>
    private val position: Map<String, Any?>
    private val director: List<Any?>
    private val poster: FavoritesAdapter
    private val ref: kotlin.jvm.internal.Ref.ObjectRef<*>
    private val rating: TextView

    /**
     * Sets query to 1, so run calls addSeriesFavorite.
     */
    constructor(
        id: String,
        count: Int,
        name: List<Any?>,
        ids: String,
        type: ContentItem,
        callback: String,
        textView: String,
        label: String,
        genres: kotlin.jvm.internal.Ref.IntRef,
        cast: Int,
        subject: TvFavoritosFragment,
        items: List<Any?>,
        position: Map<String, Any?>,
        director: List<Any?>,
        poster: FavoritesAdapter,
        ref: kotlin.jvm.internal.Ref.ObjectRef<*>,
        rating: TextView
    ) {
        this.query = 1
        this.id = id
        this.count = count
        this.name = name
        this.ids = ids
        this.type = type
        this.callback = callback
        this.textView = textView
        this.label = label
        this.genres = genres
        this.cast = cast
        this.subject = subject
        this.items = items
        this.position = position
        this.director = director
        this.poster = poster
        this.ref = ref
        this.rating = rating
    }

    /**
     * Takes the same values as the other constructor with name, id, type and ids reordered. It
     * sets query to 0, so run calls addFavoriteEntry.
     */
    constructor(
        name: List<Any?>,
        count: Int,
        id: String,
        type: ContentItem,
        ids: String,
        callback: String,
        textView: String,
        label: String,
        genres: kotlin.jvm.internal.Ref.IntRef,
        cast: Int,
        subject: TvFavoritosFragment,
        items: List<Any?>,
        position: Map<String, Any?>,
        director: List<Any?>,
        poster: FavoritesAdapter,
        ref: kotlin.jvm.internal.Ref.ObjectRef<*>,
        rating: TextView
    ) {
        this.query = 0
        this.name = name
        this.count = count
        this.id = id
        this.type = type
        this.ids = ids
        this.callback = callback
        this.textView = textView
        this.label = label
        this.genres = genres
        this.cast = cast
        this.subject = subject
        this.items = items
        this.position = position
        this.director = director
        this.poster = poster
        this.ref = ref
        this.rating = rating
    }

    /**
     * Both branches pass subject first and label last, although label sits in the middle of each
     * constructor. A new field has to be added to both calls.
     */
    override fun run() {
        // Any value other than 0 reaches addSeriesFavorite, though the constructors only ever
        // store 0 or 1.
        when (this.query) {
            0 -> TvFavoritosFragment.addFavoriteEntry(
                this.subject,
                this.id,
                this.count,
                this.name,
                this.ids,
                this.type,
                this.callback,
                this.textView,
                this.genres,
                this.cast,
                this.items,
                this.position,
                this.director,
                this.poster,
                this.ref,
                this.rating,
                this.label
            )
            else -> TvFavoritosFragment.addSeriesFavorite(
                this.subject,
                this.id,
                this.count,
                this.name,
                this.ids,
                this.type,
                this.callback,
                this.textView,
                this.genres,
                this.cast,
                this.items,
                this.position,
                this.director,
                this.poster,
                this.ref,
                this.rating,
                this.label
            )
        }
    }
}

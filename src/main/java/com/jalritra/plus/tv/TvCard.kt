/*
 * Display data for one TV card, with an optional click action.
 */
package com.jalritra.plus.tv

import com.jalritra.plus.model.ContentItem

data class TvCard(
    val title: String,
    val subtitle: String,
    val imageUrl: String?,
    val content: ContentItem?,
    val onClick: (() -> Unit)? = null
)

/*
 * Holds one titled horizontal row of TV cards, shown by TvRowsAdapter.
 */
package com.jalritra.plus.tv

data class TvRow(
    val title: String,
    val items: List<TvCard>
)

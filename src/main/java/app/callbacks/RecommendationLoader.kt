/*
 * Builds a recommendation row of at most 12 items and posts it to the home activity on the UI
 * thread. Kind 0 works on series (type tv or series), and any other kind works on movies (type
 * movie); both branches follow the same plan. Without favourites, items matching year come first
 * and are topped up from the non-matching rest. With favourites, a map from id to list position
 * drives IndexMapper and RankingMapper for the first pick. Any shortfall is filled from a second
 * IndexMapper's items, same-year ones before the others, and the result goes through
 * InicioActivity.buildItems and a ListUpdateAction.
 */
package app.callbacks

import com.jalritra.plus.InicioActivity
import com.jalritra.plus.model.ContentItem
import app.chips.SortComparator

// Picks up to 12 items of one type, ranked by the favourites order when given, else by year.
class RecommendationLoader(
    val items: List<ContentItem>,
    val favorites: List<Number>?,
    val activity: InicioActivity,
    val year: Int,
    val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                val filtered = ArrayList<ContentItem>()
                for (item in items) {
                    // Type matching ignores case here, unlike the movie branch, which needs
                    // exactly movie.
                    if (item.type.equals("tv", ignoreCase = true) || item.type.equals("series", ignoreCase = true)) {
                        filtered.add(item)
                    }
                }
                val picked: List<ContentItem>
                // A null favourites list and an empty one both take the year-only path.
                if (favorites == null || favorites.isEmpty()) {
                    val src = filtered.asSequence()
                    val contentFilter = ContentFilter(year, 3)
                    val filter = src.filter { contentFilter.invoke(it) as Boolean }
                    val sorter = SortComparator(23)
                    val first = filter.sortedWith(sorter).toList()
                    // Kinds 3 and 4 are complements, so the top-up never repeats an item. With 5
                    // same-year series and 20 others, picked holds those 5 followed by the first 7
                    // others in SortComparator(24) order.
                    if (first.size >= 12) {
                        picked = first.take(12)
                    } else {
                        val src2 = filtered.asSequence()
                        val contentFilter1 = ContentFilter(year, 4)
                        val filter2 = src2.filter { contentFilter1.invoke(it) as Boolean }
                        val sorter1 = SortComparator(24)
                        picked = (first + filter2.sortedWith(sorter1).toList()).take(12)
                    }
                } else {
                    // Maps each favourite id to its position in the list. Ids go through toInt, so
                    // 550.9 becomes 550, and a repeated id keeps its last position: [10, 20, 10]
                    // gives {10=2, 20=1}.
                    val indexById = HashMap<Int, Int>(favorites.size)
                    var index = 0
                    for (id in favorites) {
                        // index only turns negative by overflowing past Int.MAX_VALUE, and this
                        // check raises that as an ArithmeticException.
                        if (index < 0) throw ArithmeticException("Index overflow has happened.")
                        indexById[id.toInt()] = index
                        index++
                    }
                    val src = filtered.asSequence()
                    // The first pick is filtered and sorted by helpers built over indexById. When
                    // it reaches 12 items, only its first 12 are kept.
                    val indexMapper = IndexMapper(indexById, 2)
                    val filteredSrc = src.filter { indexMapper.invoke(it) as Boolean }
                    val ranker = RankingMapper(indexById, 1)
                    val first = filteredSrc.sortedWith(ranker).toList()
                    // With fewer than 12 items in first, the shortfall comes from remaining. Kind
                    // 9 takes its same-year items and kind 2 the rest, so these passes add no item
                    // of remaining twice.
                    if (first.size < 12) {
                        val src2 = filtered.asSequence()
                        val indexMapper2 = IndexMapper(indexById, 3)
                        val remaining = src2.filter { indexMapper2.invoke(it) as Boolean }.toList()
                        val src3 = remaining.asSequence()
                        val contentFilter = ContentFilter(year, 9)
                        val filter3 = src3.filter { contentFilter.invoke(it) as Boolean }
                        val sorter = SortComparator(21)
                        val sameYear = filter3.sortedWith(sorter).toList()
                        // first already holds under 12 items, so addAll stays within the cap, and
                        // each loop below stops once collected holds 12.
                        val collected = ArrayList<ContentItem>(12)
                        collected.addAll(first)
                        for (item in sameYear) {
                            if (collected.size >= 12) break
                            collected.add(item)
                        }
                        // Runs only when same-year items did not fill the row. For example, first
                        // with 4 and sameYear with 3 leave 5 slots for the rest.
                        if (collected.size < 12) {
                            val src4 = remaining.asSequence()
                            val contentFilter1 = ContentFilter(year, 2)
                            val filter4 = src4.filter { contentFilter1.invoke(it) as Boolean }
                            val sorter1 = SortComparator(22)
                            for (item in filter4.sortedWith(sorter1).toList()) {
                                if (collected.size >= 12) break
                                collected.add(item)
                            }
                        }
                        picked = collected
                    } else {
                        picked = first.take(12)
                    }
                }
                // The third argument is true when the activity is not compact. The update is
                // posted through runOnUiThread, tagged 0 for this series row.
                val rows = InicioActivity.buildItems(activity, picked, !activity.compact)
                activity.runOnUiThread(ListUpdateAction(activity, picked, rows, 0))
            }
            else -> {
                // Every kind other than 0 lands here. This branch mirrors the series branch, using
                // filter kinds 7/8, mapper kinds 0/1 and 5/6, and its own SortComparator codes.
                val filtered = ArrayList<ContentItem>()
                for (item in items) {
                    if (item.type == "movie") {
                        filtered.add(item)
                    }
                }
                val picked: List<ContentItem>
                if (favorites == null || favorites.isEmpty()) {
                    val src = filtered.asSequence()
                    val contentFilter = ContentFilter(year, 7)
                    val filter = src.filter { contentFilter.invoke(it) as Boolean }
                    val sorter = SortComparator(19)
                    val first = filter.sortedWith(sorter).toList()
                    if (first.size >= 12) {
                        picked = first.take(12)
                    } else {
                        val src2 = filtered.asSequence()
                        val contentFilter1 = ContentFilter(year, 8)
                        val filter2 = src2.filter { contentFilter1.invoke(it) as Boolean }
                        val sorter1 = SortComparator(20)
                        picked = (first + filter2.sortedWith(sorter1).toList()).take(12)
                    }
                } else {
                    // Same id-to-position map as the series branch, with the same overflow check
                    // and the same last-wins rule for repeated ids.
                    val indexById = HashMap<Int, Int>(favorites.size)
                    var index = 0
                    for (id in favorites) {
                        if (index < 0) throw ArithmeticException("Index overflow has happened.")
                        indexById[id.toInt()] = index
                        index++
                    }
                    val src = filtered.asSequence()
                    val indexMapper = IndexMapper(indexById, 0)
                    val filteredSrc = src.filter { indexMapper.invoke(it) as Boolean }
                    val ranker = RankingMapper(indexById, 0)
                    val first = filteredSrc.sortedWith(ranker).toList()
                    // Fills the shortfall as in the series branch: kind 5 picks the same-year
                    // items of remaining, and kind 6 the rest, until 12 are collected.
                    if (first.size < 12) {
                        val src2 = filtered.asSequence()
                        val indexMapper2 = IndexMapper(indexById, 1)
                        val remaining = src2.filter { indexMapper2.invoke(it) as Boolean }.toList()
                        val src3 = remaining.asSequence()
                        val contentFilter = ContentFilter(year, 5)
                        val filter3 = src3.filter { contentFilter.invoke(it) as Boolean }
                        val sorter = SortComparator(17)
                        val sameYear = filter3.sortedWith(sorter).toList()
                        val collected = ArrayList<ContentItem>(12)
                        collected.addAll(first)
                        for (item in sameYear) {
                            if (collected.size >= 12) break
                            collected.add(item)
                        }
                        if (collected.size < 12) {
                            val src4 = remaining.asSequence()
                            val contentFilter1 = ContentFilter(year, 6)
                            val filter4 = src4.filter { contentFilter1.invoke(it) as Boolean }
                            val sorter1 = SortComparator(18)
                            for (item in filter4.sortedWith(sorter1).toList()) {
                                if (collected.size >= 12) break
                                collected.add(item)
                            }
                        }
                        picked = collected
                    } else {
                        picked = first.take(12)
                    }
                }
                val rows = InicioActivity.buildItems(activity, picked, !activity.compact)
                // Tagged 2, where the series branch uses 0.
                activity.runOnUiThread(ListUpdateAction(activity, picked, rows, 2))
            }
        }
    }
}

/*
 * Shows the series catalogue on Android TV as a six-column grid. onCreate builds the grid and
 * TvGridAdapter, then asks ContentsRepository for all contents. It keeps only items whose type is
 * exactly "series", submits them on the UI thread and moves focus to the first card. A click opens
 * DetalhesSeriesActivity with the item and the type "series". The companion functions run the same
 * steps as static calls.
 */
package com.jalritra.plus.tv

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.ContentsRepository

/**
 * Seções de séries (Android TV) — reutiliza a mesma grade genérica.
 */
class TvSeriesActivity : AppCompatActivity() {
    /**
     * Both lateinit fields are set in onCreate before loadSeries runs, and the companion functions
     * read them directly.
     */
    private lateinit var recycler: RecyclerView
    private lateinit var adapter: TvGridAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_grid)
        findViewById<TextView>(R.id.titleText)?.text = "Séries"
        recycler = findViewById(R.id.gridRecycler)
        recycler.layoutManager = GridLayoutManager(this, 6)
        adapter = TvGridAdapter(mutableListOf()) { onCardClick(it) }
        recycler.adapter = adapter
        loadSeries()
    }

    private fun loadSeries() {
        // The callback may arrive off the main thread, so the adapter is touched only inside
        // runOnUiThread.
        ContentsRepository.getContents(this) { list ->
            runOnUiThread {
                // A null result is shown as an empty grid.
                val safe = list ?: emptyList()
                // The match is exact and case-sensitive, so "Series" or "tv" items are left out.
                val filtered = safe.filter { it.type == "series" }
                adapter.submitList(filtered)
                // Posted so it runs after layout. findViewByPosition returns null if card 0 has no
                // view yet, and then no focus moves.
                recycler.post {
                    recycler.layoutManager?.findViewByPosition(0)?.requestFocus()
                }
            }
        }
    }

    private fun onCardClick(item: ContentItem) {
        val intent = Intent(this, DetalhesSeriesActivity::class.java).apply {
            // The whole item goes in the Intent under "content_item", with the type fixed to
            // "series" alongside it.
            putExtra("content_item", item)
            putExtra("content_type", "series")
        }
        startActivity(intent)
    }

    companion object {
        // Static entry points of SeriesActivityCallback, MultiTaskRunnable and TvDispatchTask.
        @JvmStatic
        fun publishSeries(activity: TvSeriesActivity, items: List<ContentItem>?): Any {
            // A null list is replaced by an empty one before it reaches the runnable, which runs
            // on the UI thread.
            activity.runOnUiThread(MultiTaskRunnable(8, items ?: emptyList<ContentItem>(), activity))
            return Unit
        }

        /** Exact, case-sensitive match on "series"; focus goes to the first card. */
        @JvmStatic
        fun filterAndSubmitSeries(activity: TvSeriesActivity, items: List<ContentItem>) {
            // Submits only the matching items, then posts a focus task to the grid so it runs
            // after layout.
            activity.adapter.submitList(items.filter { it.type == "series" })
            activity.recycler.post(TvDispatchTask(activity, 5))
        }

        @JvmStatic
        fun focusFirstCard(activity: TvSeriesActivity) {
            activity.recycler.layoutManager?.findViewByPosition(0)?.requestFocus()
        }

        @JvmStatic
        fun openSeriesDetail(activity: TvSeriesActivity, item: ContentItem): Any {
            // Goes through the same path as a tap, so the detail screen gets the same extras.
            activity.onCardClick(item)
            return Unit
        }
    }
}

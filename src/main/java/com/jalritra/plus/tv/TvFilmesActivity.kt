/*
 * Shows a six-column TV grid of movies. It loads every content item from ContentsRepository, keeps
 * only those typed "movie", hands them to the adapter and moves focus to the first card. Picking a
 * card opens DetalhesFilmeActivity with the item and the type "movie" as extras. The companion
 * functions repeat the load, filter, focus and click steps as static calls on a given activity,
 * reaching its private adapter and recycler.
 */
package com.jalritra.plus.tv

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.ContentsRepository
import androidx.appcompat.app.AppCompatActivity as BaseActivity

class TvFilmesActivity : BaseActivity() {

    /**
     * Both lateinit fields are set in onCreate before loadMovies runs; the companion functions
     * read them too, so none of these may be called before onCreate.
     */
    private lateinit var adapter: TvGridAdapter
    private lateinit var recycler: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_grid)
        findViewById<TextView>(R.id.titleText)?.text = "Filmes"

        recycler = findViewById(R.id.gridRecycler)
        recycler.layoutManager = GridLayoutManager(this, 6)

        // The adapter starts empty; the list arrives later through submitList, once loading
        // completes.
        adapter = TvGridAdapter(mutableListOf()) { item -> onCardClick(item) }
        recycler.adapter = adapter

        loadMovies()
    }

    private fun loadMovies() {
        ContentsRepository.getContents(this) { items ->
            runOnUiThread {
                // A null result shows an empty grid; the match is exact, so items typed "Movie" or
                // "series" are left out.
                val list = (items ?: emptyList()).filter { it.type == "movie" }
                adapter.submitList(list)
                // Give focus to the first card once the grid is laid out
                recycler.post { recycler.layoutManager?.findViewByPosition(0)?.requestFocus() }
            }
        }
    }

    private fun onCardClick(item: ContentItem) {
        startActivity(
            Intent(this, DetalhesFilmeActivity::class.java).apply {
                putExtra("content_item", item)
                putExtra("content_type", "movie")
            }
        )
    }

    companion object {
        // Static entry points of FilmesActivityCallback, MultiTaskRunnable and TvDispatchTask.
        @JvmStatic
        fun onMoviesLoaded(activity: TvFilmesActivity, items: List<ContentItem>?): Any {
            // A null list is replaced by an empty one before the work goes to the UI thread.
            activity.runOnUiThread(MultiTaskRunnable(2, items ?: emptyList<ContentItem>(), activity))
            return Unit
        }

        /** Only items typed exactly "movie" are shown; focus goes to the first card. */
        @JvmStatic
        fun filterAndSubmitMovies(activity: TvFilmesActivity, items: List<ContentItem>) {
            activity.adapter.submitList(items.filter { it.type == "movie" })
            activity.recycler.post(TvDispatchTask(activity, 2))
        }

        @JvmStatic
        fun focusFirstItem(activity: TvFilmesActivity) {
            activity.recycler.layoutManager?.findViewByPosition(0)?.requestFocus()
        }

        @JvmStatic
        fun onCardSelected(activity: TvFilmesActivity, item: ContentItem): Any {
            activity.onCardClick(item)
            return Unit
        }
    }
}

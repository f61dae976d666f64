/*
 * Shows a list of favourite ContentItems, each with a title, a type label and a poster loaded with
 * Glide. Rows are created as FavoriteViewHolder, and each bind sets a click listener built from
 * the holder's adapter and the bound item.
 */
package app.feed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ClickActionListener
import com.bumptech.glide.Glide
import com.jalritra.app.R
import com.jalritra.plus.model.ContentItem
import kotlin.Function1
import java.util.ArrayList

class FavoritesAdapter(
    val items: ArrayList<ContentItem>,
    val listener: Function1<Any?, Any?>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_favorito, parent, false)
        return FavoriteViewHolder(this, view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val favoriteHolder = holder as FavoriteViewHolder
        val item = items[position]
        val posterImage = favoriteHolder.posterImage

        favoriteHolder.titleText.text = item.title
        // Only the exact value "movie" shows Filme; any other type, including null or a different
        // casing, shows Série.
        favoriteHolder.typeText.text = if (item.type == "movie") "Filme" else "Série"

        // The path is trimmed first, so a value with surrounding spaces still matches the blank or
        // "null" checks, compared without regard to case.
        val rawPoster = item.posterPath.orEmpty().trim()
        if (rawPoster.isBlank() || rawPoster.equals("null", ignoreCase = true)) {
            posterImage.setImageResource(R.drawable.ic_movie_tv)
        } else {
            // Relative paths get the fixed w200 image base; a path already starting with "http" is
            // loaded unchanged.
            val posterUrl = if (rawPoster.startsWith("http")) {
                rawPoster
            } else {
                "https://image.tmdb.org/t/p/w200$rawPoster"
            }

            Glide.with(posterImage.context)
                .load(posterUrl)
                .placeholder(R.drawable.ic_movie_tv)
                .error(R.drawable.ic_movie_tv)
                .centerCrop()
                .into(posterImage)
        }

        // Set on each bind so the listener refers to the item now shown in this recycled row.
        favoriteHolder.itemView.setOnClickListener(ClickActionListener(18, favoriteHolder.adapter, item))
    }
}

/*
 * Holds a favourite row's poster, title and type label, found by id once, plus the
 * FavoritesAdapter whose bind uses it for the row's click listener.
 */
package app.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

class FavoriteViewHolder(
    @JvmField val adapter: FavoritesAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    @JvmField val posterImage: ImageView = itemView.findViewById(R.id.imagePoster)
    @JvmField val titleText: TextView = itemView.findViewById(R.id.textTitle)
    @JvmField val typeText: TextView = itemView.findViewById(R.id.textTypeBar)
}

package app.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

/**
 * Holds its adapter so the row click listener can be built from the holder alone.
 */
class FavoriteViewHolder(
    val adapter: FavoritesAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    val posterImage: ImageView = itemView.findViewById(R.id.imagePoster)
    val titleText: TextView = itemView.findViewById(R.id.textTitle)
    val typeText: TextView = itemView.findViewById(R.id.textTypeBar)
}

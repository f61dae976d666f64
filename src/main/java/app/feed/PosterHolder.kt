package app.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

class PosterHolder(
    val adapter: ContentSliderAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {
    val poster: ImageView = view.findViewById(R.id.imagePoster)
    val title: TextView = view.findViewById(R.id.textTitle)
    /**
     * 0 stays here when the item has no positive tmdbId, and it is reassigned on every bind.
     */
    var tmdbId: Int = 0
}

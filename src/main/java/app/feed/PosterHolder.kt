/*
 * Holds a poster row's image and title views along with its slider adapter; the adapter writes
 * tmdbId on every bind.
 */
package app.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

class PosterHolder(
    @JvmField val adapter: ContentSliderAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {
    @JvmField val poster: ImageView = view.findViewById(R.id.imagePoster)
    @JvmField val title: TextView = view.findViewById(R.id.textTitle)
    @JvmField var tmdbId: Int = 0
}

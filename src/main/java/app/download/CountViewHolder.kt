/*
 * Holds one list row's poster image, title and count views, each looked up by id once when the
 * holder is built so binding code can set them directly.
 */
package app.download

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

class CountViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val imagePoster: ImageView = itemView.findViewById(R.id.imagePoster)
    @JvmField val textTitle: TextView = itemView.findViewById(R.id.textTitle)
    @JvmField val textCount: TextView = itemView.findViewById(R.id.textCount)
}

package app.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R
import com.jalritra.plus.model.ContentItem

class ContentViewHolder(
    val adapter: ContentAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {

    val titleText: TextView = view.findViewById(R.id.textTitle)
    /**
     * Nullable since the layout may lack textYear; binding then skips the year.
     */
    val yearText: TextView? = view.findViewById(R.id.textYear)
    val typeText: TextView = view.findViewById(R.id.textType)
    val categoryText: TextView = view.findViewById(R.id.textCategory)
    val posterImage: ImageView = view.findViewById(R.id.imagePoster)
    var item: ContentItem? = null

    init {
        // Reads item when clicked, so recycled holders report the current item; unbound holders
        // ignore clicks.
        view.setOnClickListener {
            item?.let { adapter.listener?.invoke(it) }
        }
    }
}

/*
 * Holds the views of one content card and the item last bound to it, and reports clicks on the
 * card to the adapter's listener.
 */
package app.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R
import com.jalritra.plus.model.ContentItem

class ContentViewHolder(
    @JvmField val adapter: ContentAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {

    @JvmField val titleText: TextView = view.findViewById(R.id.textTitle)
    /**
     * Nullable, so a layout without textYear yields null and binding skips the year.
     */
    @JvmField val yearText: TextView? = view.findViewById(R.id.textYear)
    @JvmField val typeText: TextView = view.findViewById(R.id.textType)
    @JvmField val categoryText: TextView = view.findViewById(R.id.textCategory)
    @JvmField val posterImage: ImageView = view.findViewById(R.id.imagePoster)
    @JvmField var item: ContentItem? = null

    init {
        view.setOnClickListener {
            item?.let { adapter.listener?.invoke(it) }
        }
    }
}

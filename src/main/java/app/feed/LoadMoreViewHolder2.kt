/*
 * Holds the load-more button of a MediaListAdapter row, together with a reference to that adapter.
 */
package app.feed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

class LoadMoreViewHolder2(val adapterRef: MediaListAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField val loadMoreButton = itemView.findViewById<View>(R.id.button_load_more)
}

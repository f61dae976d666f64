/*
 * Holds the load-more button of a MediaListAdapter row, found by id once, together with that
 * adapter.
 */
package app.feed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

class LoadMoreViewHolder(
    @JvmField val adapter: MediaListAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    @JvmField val loadMoreButton: View = itemView.findViewById(R.id.button_load_more_series)
}

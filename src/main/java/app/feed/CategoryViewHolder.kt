/*
 * Caches a category row's name and id text views and its edit and delete buttons, and keeps the
 * MediaListAdapter passed in as listener for whoever binds the row.
 */
package app.feed

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.download.MediaListAdapter
import com.jalritra.app.R

class CategoryViewHolder(
    @JvmField val listener: MediaListAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    @JvmField val nameText: TextView = itemView.findViewById(R.id.txtCategoryName)
    @JvmField val idText: TextView = itemView.findViewById(R.id.txtCategoryId)
    @JvmField val editButton: ImageButton = itemView.findViewById(R.id.btnEditCategory)
    @JvmField val deleteButton: ImageButton = itemView.findViewById(R.id.btnDeleteCategory)
}

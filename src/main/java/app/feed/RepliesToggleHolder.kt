/*
 * Holds an inflated row's toggle text view together with the CommentAdapter passed in when it is
 * built.
 */
package app.feed

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

class RepliesToggleHolder(
    @JvmField val adapter: CommentAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {
    @JvmField val toggleView: TextView = view.findViewById(R.id.tvToggle)
}

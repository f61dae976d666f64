/*
 * Caches a row's photo ImageView and name TextView, looked up once when the holder is created so
 * each bind reuses them.
 */
package app.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

class ActorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @JvmField val photoImage: ImageView = itemView.findViewById(R.id.imageAtor)
    @JvmField val nameText: TextView = itemView.findViewById(R.id.textNomeAtor)
}

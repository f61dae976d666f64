/*
 * Caches the views of one download row (poster, title, status text, progress bar, overflow button
 * and play, retry and cancel buttons), each found by id once when the holder is created. Binding
 * and click wiring can then reuse these fields instead of searching the layout on every bind.
 */
package app.download

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

class DownloadViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val imagePoster: ImageView = itemView.findViewById(R.id.imagePoster)
    @JvmField val textTitle: TextView = itemView.findViewById(R.id.textTitle)
    @JvmField val textStatus: TextView = itemView.findViewById(R.id.textStatus)
    @JvmField val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)

    @JvmField val buttonOverflow: ImageButton = itemView.findViewById(R.id.buttonOverflow)
    @JvmField val buttonPlay: Button = itemView.findViewById(R.id.buttonPlay)
    @JvmField val buttonRetry: Button = itemView.findViewById(R.id.buttonRetry)
    @JvmField val buttonCancel: Button = itemView.findViewById(R.id.buttonCancel)
}

package app.download

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

/**
 * The views are looked up once. The item layout must contain every ID listed here, or a null
 * lookup fails the non-null property at construction.
 */
class DownloadViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val imagePoster: ImageView = itemView.findViewById(R.id.imagePoster)
    val textTitle: TextView = itemView.findViewById(R.id.textTitle)
    val textStatus: TextView = itemView.findViewById(R.id.textStatus)
    val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)

    val buttonOverflow: ImageButton = itemView.findViewById(R.id.buttonOverflow)
    val buttonPlay: Button = itemView.findViewById(R.id.buttonPlay)
    val buttonRetry: Button = itemView.findViewById(R.id.buttonRetry)
    val buttonCancel: Button = itemView.findViewById(R.id.buttonCancel)
}

package app.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Looks up each report row's views once, when the holder is created.
 */
class ReportViewHolder2(view: View) : RecyclerView.ViewHolder(view) {
    val poster = view.findViewById<ImageView>(R.id.imagePoster)
    val title = view.findViewById<TextView>(R.id.textTitle)
    val subtitle = view.findViewById<TextView>(R.id.textSubtitle)

    val description = view.findViewById<TextView>(R.id.textDescricao)
    val type = view.findViewById<TextView>(R.id.textTipo)
    val reporter = view.findViewById<TextView>(R.id.textReporter)
    val created = view.findViewById<TextView>(R.id.textCreated)
    val status = view.findViewById<TextView>(R.id.textStatus)
    val adminNote = view.findViewById<TextView>(R.id.textAdminNote)
    /**
     * Each holder has its own formatter, using the device's default locale and a 24h clock.
     */
    val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
}

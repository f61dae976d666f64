/*
 * Finds the poster, title, subtitle and report detail views of an ungrouped report row once, so
 * ReportAdapter2 can fill them on each bind.
 */
package app.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R
import java.text.SimpleDateFormat
import java.util.Locale

class ReportViewHolder2(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val poster = view.findViewById<ImageView>(R.id.imagePoster)
    @JvmField val title = view.findViewById<TextView>(R.id.textTitle)
    @JvmField val subtitle = view.findViewById<TextView>(R.id.textSubtitle)

    @JvmField val description = view.findViewById<TextView>(R.id.textDescricao)
    @JvmField val type = view.findViewById<TextView>(R.id.textTipo)
    @JvmField val reporter = view.findViewById<TextView>(R.id.textReporter)
    @JvmField val created = view.findViewById<TextView>(R.id.textCreated)
    @JvmField val status = view.findViewById<TextView>(R.id.textStatus)
    @JvmField val adminNote = view.findViewById<TextView>(R.id.textAdminNote)
    /**
     * Each holder has its own formatter in the device's default locale, used to render the
     * report's creation time.
     */
    @JvmField val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
}

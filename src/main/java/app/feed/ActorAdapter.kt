/*
 * Shows each actor of a list as a row with name and photo. The adapter inflates item_ator for each
 * view holder and binds the actor at the given position, loading the photo through Glide.
 */
package app.feed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalritra.app.R

/** Cast row of the series header: photo (placeholder when none) and name of each actor. */
class ActorAdapter(private val cast: List<Ator>) : RecyclerView.Adapter<ActorViewHolder>() {

    override fun getItemCount(): Int = cast.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ActorViewHolder =
        ActorViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ator, parent, false))

    override fun onBindViewHolder(holder: ActorViewHolder, position: Int) {
        val actor = cast[position]
        holder.nameText.text = actor.nome
        val url = actor.fotoUrl
        // A null, empty or whitespace-only URL skips Glide and sets the placeholder directly,
        // which also replaces a photo left on a recycled row.
        if (url.isNullOrBlank()) {
            holder.photoImage.setImageResource(R.drawable.ic_profile_placeholder)
        } else {
            // The placeholder shows while the image loads, and circleCrop crops the photo to a
            // circle.
            Glide.with(holder.photoImage).load(url).placeholder(R.drawable.ic_profile_placeholder).circleCrop().into(holder.photoImage)
        }
    }
}

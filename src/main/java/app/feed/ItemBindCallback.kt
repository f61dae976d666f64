/*
 * Delivers the result of an asynchronous genre or poster lookup to a ContentViewHolder, choosing
 * the action by kind: 0 expects a list of genre names, and any other value expects a poster path
 * or null. Each update is posted to the target view so it runs on the UI thread.
 */
package app.feed

import com.bumptech.glide.Glide
import com.jalritra.app.R

class ItemBindCallback(
    val holder: ContentViewHolder,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val names = value as List<String>
                // An empty list leaves the current category text unchanged.
                if (names.isNotEmpty()) holder.categoryText.post {
                    holder.categoryText.text = names.joinToString(", ")
                }
            }
            else -> {
                // A null path resolves to null and shows the placeholder.
                val p = value as String?
                val resolved = p?.let { "https://image.tmdb.org/t/p/w500$it" }
                if (!resolved.isNullOrEmpty()) {
                    holder.posterImage.post {
                        Glide.with(holder.posterImage.context)
                            .load(resolved)
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder)
                            .centerCrop()
                            .dontAnimate()
                            .into(holder.posterImage)
                    }
                } else {
                    holder.posterImage.post {
                        holder.posterImage.setImageResource(R.drawable.placeholder)
                    }
                }
            }
        }
    }
}

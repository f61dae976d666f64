package helpers

import android.content.Context
import android.view.View
import androidx.viewbinding.ViewBindings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalritra.plus.model.ContentItem

object TextReaders {
    /** Finds a view by id among the children of a binding's root (what a view binding's bind() does). */
    @JvmStatic
    fun findChildViewById(rootView: View, id: Int): View? = ViewBindings.findChildViewById(rootView, id)

    /** The favourites list cached as JSON under favorites_cache/favorites_list; empty when absent or unreadable. */
    @JvmStatic
    fun loadFavorites(context: Context): List<ContentItem> {
        val json = context.getSharedPreferences("favorites_cache", Context.MODE_PRIVATE).getString("favorites_list", null)
            ?: return emptyList()
        return try {
            Gson().fromJson<List<ContentItem>>(json, object : TypeToken<List<ContentItem>>() {}.type) ?: emptyList()
        } catch (e: Exception) {
            emptyList()
        }
    }
}

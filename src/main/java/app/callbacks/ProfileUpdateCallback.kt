/*
 * Receives six untyped arguments and hands the first, third and fourth, together with the stored
 * position, item, lists, adapter, texts and counter, to a ContentItemBuilder that runs on the UI
 * thread.
 */
package app.callbacks

import app.feed.FavoritesAdapter
import com.jalritra.plus.ProfileActivity
import com.jalritra.plus.model.ContentItem
import kotlin.jvm.internal.Ref
import app.callbacks.ContentItemBuilder as ProfileItemUpdater

class ProfileUpdateCallback(
    private val position: Int,
    private val activity: ProfileActivity,
    private val item: ContentItem,
    private val repository: FavoritesAdapter,
    private val name: String,
    private val description: String,
    private val results: ArrayList<ContentItem>,
    private val items: List<*>,
    private val extras: Map<String, Int>,
    private val state: Ref.IntRef
) : Function6<Any?, Any?, Any?, Any?, Any?, Any?, Unit> {
    override fun invoke(p1: Any?, p2: Any?, p3: Any?, p4: Any?, p5: Any?, p6: Any?) {
        // p1, p3 and p4 must be Strings or the casts throw ClassCastException; p2, p5 and p6 are
        // ignored.
        val update = ProfileItemUpdater(
            results,
            position,
            p3 as String,
            item,
            p4 as String,
            p1 as String,
            name,
            description,
            state,
            items,
            repository,
            extras
        )
        // runOnUiThread runs the update at once when already on the UI thread and posts it
        // otherwise.
        activity.runOnUiThread(update)
    }
}

/*
 * Forwards a received string, together with every value captured at construction, to a
 * ContentItemBuilder run on the activity's UI thread.
 */
package app.callbacks

import com.jalritra.plus.ProfileActivity
import com.jalritra.plus.model.ContentItem
import app.feed.FavoritesAdapter
import kotlin.jvm.internal.Ref

class ProfileLoadCallback(
    val activity: ProfileActivity,
    val userId: String,
    val pageSize: Int,
    val uids: ArrayList<ContentItem>,
    val cursor: String?,
    val item: ContentItem,
    val category: String?,
    val label: String,
    val ref: Ref.IntRef,
    val items: List<Any?>,
    val callback: FavoritesAdapter,
    val extras: Map<String, Int>
) : (String?) -> Unit {

    override fun invoke(o: String?) {
        // The received string is passed between category and label. The IntRef, list and adapter
        // are the same objects the builder receives, so any changes it makes to them are shared.
        activity.runOnUiThread(
            ContentItemBuilder(
                userId,
                pageSize,
                uids,
                cursor,
                item,
                category,
                o as String?,
                label,
                ref,
                items,
                callback,
                extras
            )
        )
        return Unit
    }
}

package app.callback

import com.jalritra.plus.model.CanalCategoria

/**
 * Category predicate. Kind 4: true for a category with the same id as entry (used to remove it
 * from the admin list).
 */
class ChannelCategoryCallback(
    @JvmField val entry: CanalCategoria,
    @JvmField val kind: Int,
) : (CanalCategoria) -> Boolean {

    override fun invoke(c: CanalCategoria): Boolean = when (kind) {
        else -> c.id == entry.id
    }
}

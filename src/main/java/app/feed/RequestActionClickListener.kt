package app.feed

import android.view.View

/**
 * Buttons of a grouped order row on the admin orders list: kind 0 approves, 1 denies and 2 removes
 * the orders of that content, through the callbacks the adapter was built with (mode 0), which
 * take the media type and the content id.
 */
class RequestActionClickListener(
    @JvmField val adapter: OrderAdapter,
    @JvmField val request: GroupedRequest,
    @JvmField val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        @Suppress("UNCHECKED_CAST")
        val callback = when (kind) {
            0 -> adapter.labels
            1 -> adapter.icons
            else -> adapter.boostedIds
        } as (Any?, Any?) -> Any?
        callback.invoke(request.mediaType, request.contentId)
    }
}

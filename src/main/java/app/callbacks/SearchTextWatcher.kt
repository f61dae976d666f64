/*
 * Re-runs the list filter every time the search text changes. afterTextChanged stores the new text
 * in textRef and then calls MinhaListaActivity.applyFilter with the lists, the adapter and both
 * references. The store has to come first because applyFilter is given textRef and sees the text
 * only through it.
 */
package app.callbacks

import android.text.Editable
import android.text.TextWatcher
import app.feed.FavoritesAdapter
import com.jalritra.plus.MinhaListaActivity
import com.jalritra.plus.model.ContentItem
import kotlin.jvm.internal.Ref

class SearchTextWatcher(
    private val textRef: Ref.ObjectRef<String?>,
    private val items: ArrayList<ContentItem>,
    private val filtered: ArrayList<ContentItem>,
    private val dataStore: FavoritesAdapter,
    private val queryRef: Ref.ObjectRef<String?>,
    private val activity: MinhaListaActivity,
) : TextWatcher {
    override fun afterTextChanged(
        s: Editable?,
    ) {
        textRef.element =
            s?.toString() ?: ""
        MinhaListaActivity.applyFilter(
            items,
            filtered,
            dataStore,
            queryRef,
            textRef,
            activity,
        )
    }

    /**
     * Only the final text is used, so the before and during hooks do nothing.
     */
    override fun beforeTextChanged(
        s: CharSequence?,
        start: Int,
        count: Int,
        after: Int,
    ) {
    }

    override fun onTextChanged(
        s: CharSequence?,
        start: Int,
        before: Int,
        count: Int,
    ) {
    }
}

package views

import android.view.View
import androidx.viewbinding.ViewBindings

/** Finds a view by id among the children of a binding's root (what a view binding's bind() does). */
object ViewLookup {
    @JvmStatic
    fun findChildView(rootView: View, id: Int): View? = ViewBindings.findChildViewById(rootView, id)
}

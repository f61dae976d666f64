package views

import android.view.View
import android.view.ViewGroup

/** Finds a view by id among the children of a binding's root (what a view binding's bind() does). */
object TextReaders {
    @JvmStatic
    fun findChildView(rootView: View, id: Int): View? {
        if (rootView !is ViewGroup) return null
        for (i in 0 until rootView.childCount) {
            val view = rootView.getChildAt(i).findViewById<View>(id)
            if (view != null) return view
        }
        return null
    }

    @JvmStatic
    fun findChildViewById(rootView: View, id: Int): View? = findChildView(rootView, id)
}

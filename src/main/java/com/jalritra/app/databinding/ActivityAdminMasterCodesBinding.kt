/*
 * Collects the master-codes screen's views once, in the constructor, so callers read fields
 * instead of repeating findViewById. The constructor is private, and both inflate overloads end in
 * bind.
 */
package com.jalritra.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalritra.app.R

/** View binding for R.layout.activity_admin_master_codes, written by hand from the layout (views the screen uses). */
class ActivityAdminMasterCodesBinding private constructor(private val rootView: View) {
    val root: View get() = rootView

    /**
     * Lookups search below the view given to bind, so that view has to contain every id listed
     * here.
     */
    @JvmField val swipeRefresh: androidx.swiperefreshlayout.widget.SwipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh)
    /** The same refresh layout under the name the lambdas use. */
    @JvmField val d: androidx.swiperefreshlayout.widget.SwipeRefreshLayout = swipeRefresh
    @JvmField val recyclerCodes: androidx.recyclerview.widget.RecyclerView = rootView.findViewById(R.id.recyclerCodes)
    @JvmField val fabAdd: com.google.android.material.floatingactionbutton.FloatingActionButton = rootView.findViewById(R.id.fabAdd)
    @JvmField val buttonBack: View = rootView.findViewById(R.id.buttonBack)


    companion object {
        @JvmStatic fun bind(view: View): ActivityAdminMasterCodesBinding = ActivityAdminMasterCodesBinding(view)
        @JvmStatic fun inflate(inflater: LayoutInflater): ActivityAdminMasterCodesBinding = inflate(inflater, null, false)
        // When attach is true, inflate returns parent instead of the new layout, so bind then
        // wraps parent and searches for the ids from there.
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityAdminMasterCodesBinding =
            bind(inflater.inflate(R.layout.activity_admin_master_codes, parent, attach))
    }
}

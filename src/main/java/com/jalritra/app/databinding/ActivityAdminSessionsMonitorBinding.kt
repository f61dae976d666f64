/*
 * Gathers the sessions-monitor screen's views: count texts, data and bitrate texts, top-channel
 * and top-user texts, token and sort spinners, a channel list and an empty-state text. Each is
 * found once when bind builds the object, and root is the same view bind received.
 */
package com.jalritra.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.jalritra.app.R

/** View binding for R.layout.activity_admin_sessions_monitor, written by hand from the layout (views the screen uses). */
class ActivityAdminSessionsMonitorBinding private constructor(private val rootView: View) {
    val root: View get() = rootView

    /**
     * All ids are searched below rootView, in declaration order, while the object is built.
     */
    @JvmField val swipeRefresh: androidx.swiperefreshlayout.widget.SwipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh)
    @JvmField val sessionsCount: android.widget.TextView = rootView.findViewById(R.id.sessionsCount)
    @JvmField val channelsCount: android.widget.TextView = rootView.findViewById(R.id.channelsCount)
    @JvmField val usersCount: android.widget.TextView = rootView.findViewById(R.id.usersCount)
    @JvmField val dataText: android.widget.TextView = rootView.findViewById(R.id.dataText)
    @JvmField val avgBitrateText: android.widget.TextView = rootView.findViewById(R.id.avgBitrateText)
    @JvmField val topChannelText: android.widget.TextView = rootView.findViewById(R.id.topChannelText)
    @JvmField val topUserText: android.widget.TextView = rootView.findViewById(R.id.topUserText)
    @JvmField val tokenSpinner: android.widget.Spinner = rootView.findViewById(R.id.tokenSpinner)
    @JvmField val sortSpinner: android.widget.Spinner = rootView.findViewById(R.id.sortSpinner)
    @JvmField val recyclerChannels: androidx.recyclerview.widget.RecyclerView = rootView.findViewById(R.id.recyclerChannels)
    @JvmField val emptyText: android.widget.TextView = rootView.findViewById(R.id.emptyText)


    companion object {
        @JvmStatic fun bind(view: View): ActivityAdminSessionsMonitorBinding = ActivityAdminSessionsMonitorBinding(view)
        // With no parent and attach false, the returned root is detached, and the caller has to
        // place it, for example with setContentView(binding.root).
        @JvmStatic fun inflate(inflater: LayoutInflater): ActivityAdminSessionsMonitorBinding = inflate(inflater, null, false)
        // attach true makes inflate return parent, so the ids are then looked up from parent
        // rather than from the new layout.
        @JvmStatic fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean): ActivityAdminSessionsMonitorBinding =
            bind(inflater.inflate(R.layout.activity_admin_sessions_monitor, parent, attach))
    }
}

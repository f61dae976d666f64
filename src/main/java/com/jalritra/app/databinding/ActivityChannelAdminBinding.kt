package com.jalritra.app.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.jalritra.app.R

/** View binding for activity_channel_admin (written by hand from the layout; only the members used). */
class ActivityChannelAdminBinding private constructor(val root: LinearLayout) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityChannelAdminBinding =
            bind(inflater.inflate(R.layout.activity_channel_admin, null, false))

        @JvmStatic
        fun bind(view: View): ActivityChannelAdminBinding = ActivityChannelAdminBinding(view as LinearLayout)
    }
}

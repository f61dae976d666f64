/*
 * Shows the sessions one per row in a RecyclerView. Each row is inflated from
 * item_admin_session_detail and wrapped in a SessionViewHolder. onBindViewHolder fills its text
 * views from the SessionRecord at that position. Null country, token or user agent become an empty
 * string or "-".
 */
package com.jalritra.plus

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.callbacks.SessionViewHolder

import app.util.AppHelpers

import com.jalritra.app.R

class SessionDetailAdapter(activity: AdminSessionsMonitorActivity, items: List<AdminSessionsMonitorActivity.SessionRecord>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read by getItemCount and onBindViewHolder, so it sets the row count and the row order.
     */
    val items: List<AdminSessionsMonitorActivity.SessionRecord>
    init {
        this.items = items
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = AppHelpers.inflateLayout(parent, "parent", R.layout.item_admin_session_detail, parent, false)
        return SessionViewHolder(view)
    }

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast only works because onCreateViewHolder always returns a SessionViewHolder.
        val vh: SessionViewHolder = holder as SessionViewHolder
        val s: AdminSessionsMonitorActivity.SessionRecord = items.get(position)
        vh.ipView.setText("IP: " + s.ip)
        vh.countryView.setText(if (s.country != null) s.country else "")
        vh.tokenView.setText("Token: " + (if ((s.token != null)) s.token else "-"))
        // Splits the seconds into hours, minutes and seconds. The hour part appears only when it
        // is nonzero. For example, 3725 s gives hh=1, mm=2, ss=5, shown as "1h 02m 05s". 125 s
        // gives "02m 05s".
        val total: Long = s.durationSec
        val hh: Long = total / 3600
        val mm: Long = (total % 3600) / 60
        val ss: Long = total % 60
        vh.durationView.setText("Duração: " + (if (hh > 0) String.format("%dh %02dm %02ds", hh, mm, ss) else String.format("%02dm %02ds", mm, ss)))
        vh.bitrateView.setText("Bitrate: " + AdminSessionsMonitorActivity.formatBitrate(s.bitrate))
        vh.userAgentView.setText("UA: " + (if ((s.userAgent != null)) s.userAgent else "-"))
    }

    public override fun getItemCount(): Int {
        return items.size
    }
}

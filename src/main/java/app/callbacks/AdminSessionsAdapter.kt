/*
 * Shows one card per ChannelAgg from the sessions list in a RecyclerView for
 * AdminSessionsMonitorActivity. onCreateViewHolder inflates the channel card and resolves its four
 * text views into a TaggedHolder wrapped in a CardViewHolder. onBindViewHolder fills those views
 * from the channel at that position and attaches a click listener that carries the activity and
 * the channel. The list is read on every count and bind, so whoever replaces it must also notify
 * the adapter.
 */
package app.callbacks

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.holder.TaggedHolder
import app.util.AppHelpers
import com.jalritra.app.R
import com.jalritra.plus.AdminSessionsMonitorActivity
import com.jalritra.plus.ChannelAgg

class AdminSessionsAdapter(val activity: AdminSessionsMonitorActivity) : RecyclerView.Adapter<CardViewHolder>() {
    /**
     * Assigning a new list sends no change notification by itself, because getItemCount and
     * binding simply read whatever list is current.
     */
    var sessions: List<ChannelAgg> = emptyList()

    public override fun getItemCount(): Int = sessions.size

    public override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val channel = sessions.get(position)
        val binding = holder.binding
        (binding.third as android.widget.TextView).setText(channel.name)
        (binding.fifth as android.widget.TextView).setText(channel.sessions.size.toString() + " assistindo")
        (binding.fourth as android.widget.TextView).setText("tokens: " + channel.tokenCount)
        (binding.second as android.widget.TextView).setText(AdminSessionsMonitorActivity.formatBitrate(channel.avgBitrate))
        (binding.first as com.google.android.material.card.MaterialCardView).setOnClickListener(
            ClickActionListener(2, activity, channel),
        )
    }

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        val view = AppHelpers.inflateLayout(parent, "parent", R.layout.item_admin_channel_monitor, parent, false)
        // missingId is moved forward just before each lookup, so when a lookup returns null it
        // still names the view that failed; for example, if textTokens is absent, the exception
        // names textTokens. Finding all four views returns early, so the throw below only runs
        // when a view is missing.
        var missingId = R.id.textAvgBitrate
        (helpers.TextReaders.findChildViewById(view, R.id.textAvgBitrate) as android.widget.TextView?)
            ?.let { textAvgBitrate ->
                missingId = R.id.textChannelName
                (helpers.TextReaders.findChildViewById(view, R.id.textChannelName) as android.widget.TextView?)
                    ?.let { textChannelName ->
                        missingId = R.id.textTokens
                        (helpers.TextReaders.findChildViewById(view, R.id.textTokens) as android.widget.TextView?)
                            ?.let { textTokens ->
                                missingId = R.id.textViewers
                                (helpers.TextReaders.findChildViewById(view, R.id.textViewers) as android.widget.TextView?)?.let { textViewers ->
                                    val taggedHolder =
                                        TaggedHolder(
                                            view as com.google.android.material.card.MaterialCardView,
                                            textAvgBitrate,
                                            textChannelName,
                                            textTokens,
                                            textViewers,
                                            5,
                                        )
                                    return CardViewHolder(taggedHolder)
                                }
                            }
                    }
            }
        val missingName: String = view.getResources().getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + missingName)
    }
}

package app.callbacks

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.plus.CanaisActivity
import com.jalritra.plus.ChannelAdminActivity
import com.jalritra.plus.NotificationsActivity
import com.jalritra.plus.SearchActivity
import com.jalritra.plus.UserAdminActivity

/**
 * TextWatcher shared by several screens; [kind] selects the target.
 *
 * Cases:
 * 0: CanaisActivity filter, refreshed after each change
 * 1: ChannelAdminActivity filter with the typed text
 * 2: NotificationsActivity autoContent field
 * 3: SearchActivity query field
 * other: SearchView query input
 */
class ActivityTextWatcher(
    val target: KeyEvent.Callback,
    val kind: Int,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Each branch casts target to one type, so kind must match the target passed in, or the
        // first edit throws ClassCastException. Any kind above 3 is handled as a SearchView.
        when (kind) {
            0 -> onCanaisTextChanged(start, before, count, s)
            1 -> onChannelAdminTextChanged(start, before, count, s)
            2 -> onNotificationsTextChanged(start, before, count, s)
            3 -> onSearchTextChanged(start, before, count, s)
            else -> onSearchViewTextChanged(start, before, count, s)
        }
    }
    override fun afterTextChanged(s: Editable?) {
        when (kind) {
            0 -> afterCanaisTextChanged(s)
            1 -> afterChannelAdminTextChanged(s)
            2 -> {}
            3 -> afterSearchTextChanged(s)
            else -> {}
        }
    }

    private fun onCanaisTextChanged(start: Int, before: Int, count: Int, text: CharSequence?) {}
    private fun afterCanaisTextChanged(s: Editable?) {
        (target as CanaisActivity).applyFilter()
    }
    private fun onChannelAdminTextChanged(start: Int, before: Int, count: Int, text: CharSequence?) {}
    private fun afterChannelAdminTextChanged(s: Editable?) {
        (target as ChannelAdminActivity).filterChannels(s?.toString() ?: "")
    }
    private fun onNotificationsTextChanged(start: Int, before: Int, count: Int, text: CharSequence?) {
        val activity = target as NotificationsActivity
        val autoContent = activity.binding.autoContent as AutoCompleteTextView
        // This is true while a suggestion is being written into the field, so picking a suggestion
        // does not clear the selection it just made.
        if (!autoContent.isPerformingCompletion) {
            val typed = text?.toString()
            val selected = activity.binding.autoContent.tag as? String
            // Typing something other than the chosen suggestion drops the selection
            if (selected == null || typed != selected) {
                activity.currentContent = null
                Log.d("NotificationsActivityLog", "autoContent text changed. cleared selectedContent. text='$typed'")
            }
        }
    }
    private fun onSearchTextChanged(start: Int, before: Int, count: Int, text: CharSequence?) {}
    private fun afterSearchTextChanged(s: Editable?) {
        val activity = target as SearchActivity
        // normalizeQuery decides emptiness, so text it reduces to nothing takes this branch. Null
        // text is passed through as null.
        if (SearchActivity.normalizeQuery(s?.toString()).isEmpty()) {
            // currentResults() is read before results and filtered are emptied below; moving it
            // after would show the cleared state.
            activity.showResults(activity.currentResults())
            activity.results.clear()
            activity.filtered = emptyList()
            activity.adapter.setItems(emptyList())
            (activity.binding.statusText as TextView).visibility = View.GONE
        } else {
            (activity.binding.headerText as TextView).visibility = View.GONE
            (activity.binding.resultsRecycler as RecyclerView).visibility = View.GONE
            (activity.binding.infoText as TextView).visibility = View.GONE
        }
    }
    // SearchView's own query watcher (appcompat code merged here: it updates the SearchView's
    // buttons and forwards a changed query to the OnQueryTextListener, e.g. UserAdminActivity's
    // filter). Those SearchView members are private in the served appcompat, whose SearchView runs
    // its own copy, so nothing is left to do here.
    private fun onSearchViewTextChanged(start: Int, before: Int, count: Int, text: CharSequence?) {
        target as SearchView
    }
}

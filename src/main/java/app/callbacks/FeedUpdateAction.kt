/*
 * Receives two-argument results and routes them by mode. Modes 0 and 1 hand a feed post result to
 * FeedPostResultTask on the FeedActivity's UI thread, and any other mode refreshes a
 * CommentsSheet's adapter from a loaded comment list. The untyped owner, textView and callback
 * fields are cast to the types each mode needs, so the constructor's mode must match the objects
 * passed in. The comments path also uses the sheet's stored userEmail value once, to expand
 * replies.
 */
package app.callbacks

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.jalritra.plus.FeedActivity
import app.feed.CommentsSheet

/**
 * Two-argument callback that applies feed post results and comment lists to the UI
 */
class FeedUpdateAction(
    val owner: Any,
    val textView: TextView,
    val callback: KeyEvent.Callback,
    val mode: Int
) : (Any?, Any?) -> Any? {

    /**
     * Both arguments are untyped, so a value of the wrong type for the mode throws
     * ClassCastException at its cast.
     */
    override fun invoke(status: Any?, message: Any?): Any? {
        when (mode) {
            0 -> {
                // status, message
                // Run UI updates on the feed activity's main thread
                val status = status as Boolean
                val message = message as String?
                (owner as FeedActivity).runOnUiThread(
                    FeedPostResultTask(textView as MaterialButton, status, owner, callback as androidx.appcompat.app.AlertDialog, message, 0)
                )
            }
            // Same as mode 0, except that 1 is passed on to FeedPostResultTask as its mode.
            1 -> {
                // status, message
                // Run UI updates on the feed activity's main thread
                val status = status as Boolean
                val message = message as String?
                (owner as FeedActivity).runOnUiThread(
                    FeedPostResultTask(textView as MaterialButton, status, owner, callback as androidx.appcompat.app.AlertDialog, message, 1)
                )
            }
            else -> {
                // list, error
                val sheet = owner as CommentsSheet
                val recycler = callback as RecyclerView
                val list = status as List<com.jalritra.plus.model.Comment>?
                val error = message as String?
                if (error != null) {
                    // An error takes priority over the list: the toast is shown and the adapter,
                    // expansion and visibility are left untouched.
                    Toast.makeText(sheet.requireContext(), error, Toast.LENGTH_SHORT).show()
                } else {
                    // A null list is treated as empty, so the adapter is cleared and the empty
                    // view is shown.
                    val newComments = list ?: emptyList()
                    sheet.adapter.comments.clear()
                    sheet.adapter.comments.addAll(newComments)
                    sheet.adapter.buildRows()

                    // Expand the replies of the stored comment id if it has any
                    val expandId = sheet.userEmail
                    // userEmail is read as a comment id and cleared after one attempt, whether or
                    // not it had replies, so the expansion applies only to the first load after it
                    // was set.
                    if (expandId != null) {
                        val replies = sheet.adapter.repliesByParent[expandId]
                        if (!replies.isNullOrEmpty()) {
                            sheet.adapter.expandedIds.add(expandId)
                            // Rows are rebuilt a second time only when an id was added to
                            // expandedIds, so that the rows include the expanded replies.
                            sheet.adapter.buildRows()
                        }
                        sheet.userEmail = null
                    }

                    // Toggle visibility based on whether there are comments
                    if (newComments.isEmpty()) {
                        textView.visibility = View.VISIBLE
                        recycler.visibility = View.GONE
                    } else {
                        textView.visibility = View.GONE
                        recycler.visibility = View.VISIBLE
                    }
                }
            }
        }
        // The function type returns Any?, so Unit is returned explicitly.
        return Unit
    }
}

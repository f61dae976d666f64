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
import listeners.UserSearchListener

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
class ActivityTextWatcherLibrary(
    val target: KeyEvent.Callback,
    val kind: Int,
) : TextWatcher {
    // Updates the SearchView's buttons and forwards a changed query to UserAdminActivity
    private fun onSearchViewTextChanged(start: Int, before: Int, count: Int, text: CharSequence?) {
        val v = target as SearchView
        v.q0_3 = v.F.text
        val noEmptyText = !TextUtils.isEmpty(v.q0_3)
        v.v(noEmptyText)
        var visibility = View.GONE
        if (v.o0 && !v.h0 && !noEmptyText) {
            v.K.visibility = View.GONE
            visibility = View.VISIBLE
        }
        v.M.visibility = visibility
        v.r()
        v.u()
        val listener = v.d0
        // The query is forwarded only when it differs from the text stored at the end of the
        // previous call, so repeated notifications with the same text filter once.
        if (listener != null && !TextUtils.equals(text, v.p0)) {
            val query = text!!.toString()
            ((listener as UserSearchListener).target as UserAdminActivity).filterUsers(query)
        }
        // Kept for the comparison above. Text is assumed non-null here, and a null throws.
        v.p0 = text!!.toString()
    }
}

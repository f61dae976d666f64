/*
 * Runs one deferred action on a target object, picked by the integer taskId given at construction,
 * so a single Runnable type can be posted for many small jobs. The listed jobs stop
 * pull-to-refresh spinners, attach the feed list, log message input, dismiss loading dialogs,
 * refresh a token, drop a Firestore listener or reset a poster image.
 */
package app.dispatch

import android.util.Log
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ads2.LoadingDialog
import app.feed.ContentViewHolder
import com.google.firebase.appcheck.internal.DefaultTokenRefresher
import com.google.firebase.firestore.ListenerRegistration
import com.jalritra.app.R
import com.jalritra.plus.CanaisActivity
import com.jalritra.plus.FeedActivity
import com.jalritra.plus.FilmesActivity
import com.jalritra.plus.NotificationsActivity
import com.jalritra.plus.PlayerWebViewActivity
import com.jalritra.plus.PremiumActivity
import com.jalritra.plus.SeriesActivity

class DispatchRunnable(val target: Any, val taskId: Int) : Runnable {

    override fun run() {
        // Each taskId fixes the runtime type that target must have, and a mismatch fails with
        // ClassCastException. Any id other than 0 to 28 falls through to the ContentViewHolder
        // branch, which resets the poster to the placeholder.
        // Tasks 0, 1, 3 to 9, 17, 19 and 21 to 28 are library internals, kept in
        // DispatchRunnableLibrary.
        when (taskId) {
            // Asks the activity to rebuild its options menu, so menu items are recreated from
            // current state.
            2 -> (target as ComponentActivity).invalidateMenu()

            10 -> {
                // The channel screen's refresh view is cast explicitly; the spinner is cleared
                // only when it is showing.
                val sr = (target as CanaisActivity).binding.swipeRefresh as SwipeRefreshLayout
                if (sr.isRefreshing) sr.setRefreshing(false)
            }

            11 -> {
                val feedActivity = target as FeedActivity
                // Hands the feed's list view to the activity's feed controller; the cast fails if
                // recyclerFeed is not a RecyclerView.
                feedActivity.feedController.attach(feedActivity.binding.recyclerFeed as RecyclerView)
            }

            12 -> {
                val sr5 = (target as FilmesActivity).binding.swipeRefresh
                if (sr5.isRefreshing) sr5.setRefreshing(false)
            }

            13 -> {
                val notificationsActivity = target as NotificationsActivity
                val text = notificationsActivity.binding.messageInput.text
                // The inner edit text may be absent, and then the log shows the word null for
                // tilEt.
                val text2 = notificationsActivity.binding.messageInputLayout.editText?.text
                Log.d("NotificationsActivityLog", "post() confirm -> edit='$text' tilEt='$text2'")
            }

            14 -> (target as PlayerWebViewActivity).loadingDialog.dismiss2()

            15 -> {
                val premiumFlags = PremiumActivity.flags
                (target as LoadingDialog).dismiss2()
            }

            16 -> {
                val sr6 = (target as SeriesActivity).binding.swipeRefresh
                if (sr6.isRefreshing) sr6.setRefreshing(false)
            }

            18 -> DefaultTokenRefresher.b(target as DefaultTokenRefresher)

            // Stops the Firestore snapshot listener, so no further updates reach its callback.
            20 -> (target as ListenerRegistration).remove()

            else -> (target as ContentViewHolder).posterImage.setImageResource(R.drawable.placeholder)
        }
    }
}

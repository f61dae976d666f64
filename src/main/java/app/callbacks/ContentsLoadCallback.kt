/*
 * Receives the VOD content loaded for the home screen and hands it to InitializeRunnable on the UI
 * thread. In mode 0, a null or empty list makes VodRepository.refreshContentsIfExpired run with a
 * new callback in mode 1, so the repository gets one more chance before the screen initializes.
 * Mode 1 always initializes and passes an empty list in place of null, so the chain ends after
 * that single retry.
 */
package app.callbacks

import android.content.SharedPreferences
import app.ads2.LoadingDialog
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.VodRepository
import kotlin.jvm.internal.Ref

class ContentsLoadCallback(private val activity: InicioActivity, private val loadingDialog: LoadingDialog, private val preferences: SharedPreferences, private val selectionFlag: Ref.BooleanRef, private val callback: Ref.ObjectRef<*>, private val mode: Int) : (List<ContentItem>?) -> Unit {
    override fun invoke(result: List<ContentItem>?) {
        val list = result as List<*>?

        when (mode) {
            0 -> {
                if (list != null && !list.isEmpty()) {
                    activity.runOnUiThread(InitializeRunnable(loadingDialog, list,  preferences, activity, selectionFlag, callback, 0))
                } else {
                    VodRepository.refreshContentsIfExpired(
                        activity,
                        ContentsLoadCallback(activity, loadingDialog, preferences, selectionFlag, callback, 1)
                    )
                }
            }
            else -> {
                activity.runOnUiThread(InitializeRunnable(loadingDialog, list.orEmpty(),  preferences, activity, selectionFlag, callback, 1))
            }
        }
    }
}

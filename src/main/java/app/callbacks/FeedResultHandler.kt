/*
 * Handles three kinds of events for FeedActivity through one object: activity results,
 * swipe-to-refresh and bottom navigation taps, with kind only steering activity results. Kind 2
 * sends a picked image to the uCrop screen with a square aspect and a 1200 px cap, and its output
 * comes back to the activity under cropRequestCode rather than here. Any other kind stores the
 * picked URI as the selected media, typed by activity.pendingMediaType, which must be set before
 * the picker starts and is cleared afterwards. Refresh calls refreshFeed, and navigation opens the
 * other top-level screens without animation.
 */
package app.callbacks

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.bumptech.glide.Glide
import com.jalritra.app.R
import com.jalritra.plus.CanaisActivity
import com.jalritra.plus.FeedActivity
import com.jalritra.plus.FilmesActivity
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.SeriesActivity
import com.yalantis.ucrop.UCropActivity
import com.yalantis.ucrop.UCrop as CropRequest
import com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener as NavigationItemListener
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener as RefreshListener
import java.io.File

class FeedResultHandler(
    private val activity: FeedActivity,
    private val kind: Int
) : RefreshListener, NavigationItemListener, ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        when (kind) {
            // Picked image goes to the square crop screen
            2 -> {
                if (result.resultCode == Activity.RESULT_OK) {
                    val sourceUri = result.data?.data
                    if (sourceUri != null) {
                        // A timestamp in the name gives each crop its own file in the cache
                        // directory, so an earlier crop output is not overwritten.
                        val destination = Uri.fromFile(File(activity.cacheDir, "feed_cropped_${System.currentTimeMillis()}.jpg"))
                        val uCrop = CropRequest.of(sourceUri, destination)
                        val options = uCrop.options
                        // Equal X and Y ratios of 1.0 lock the crop to a square, and the max size
                        // keys cap the result at 1200 by 1200 pixels.
                        options.putFloat("com.yalantis.ucrop.AspectRatioX", 1.0f)
                        options.putFloat("com.yalantis.ucrop.AspectRatioY", 1.0f)
                        options.putInt("com.yalantis.ucrop.MaxSizeX", 1200)
                        options.putInt("com.yalantis.ucrop.MaxSizeY", 1200)

                        val uCropIntent = uCrop.intent
                        // The intent is addressed explicitly to UCropActivity and given the edited
                        // options as extras, so the crop screen reads the aspect and size set
                        // above.
                        uCropIntent.setClass(activity, UCropActivity::class.java)
                        uCropIntent.putExtras(options)
                        activity.startActivityForResult(uCropIntent, activity.cropRequestCode)
                    }
                }
            }
            // Picked GIF or video becomes the selected feed media
            else -> {
                if (result.resultCode == Activity.RESULT_OK) {
                    val uri = result.data?.data
                    if (uri != null) {
                        activity.selectedMediaUri = uri
                        // The type comes from what the picker was launched for, not from the
                        // returned URI.
                        activity.selectedMediaType = activity.pendingMediaType
                        val selectedMediaTextView =
                            activity.mediaPickerSheetBinding?.findViewById<TextView>(R.id.tvSelection)
                        val mediaType = activity.selectedMediaType
                        // GIFs get an animated preview and videos hide the preview; any other type
                        // stores the URI and type but changes neither view.
                        if (mediaType == "gif") {
                            activity.previewImageView?.visibility = View.VISIBLE
                            activity.previewImageView?.let {
                                Glide.with(activity)
                                    .asGif()
                                    .load(uri)
                                    .placeholder(R.drawable.placeholder)
                                    .error(R.drawable.placeholder)
                                    .centerCrop()
                                    .into(it)
                            }
                            selectedMediaTextView?.text = "GIF selecionado"
                        } else if (mediaType == "video") {
                            activity.previewImageView?.visibility = View.GONE
                            selectedMediaTextView?.text = "Vídeo selecionado"
                        }
                    }
                }
                // Runs on cancel and on empty results too, so a stale pending type never carries
                // into the next pick.
                activity.pendingMediaType = null
            }
        }
    }

    override fun onRefresh() {
        activity.refreshFeed()
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Returning true marks the item as selected; nav_feed starts nothing because it is this
        // screen, and unknown ids return false. The feed activity is not finished when another
        // screen opens.
        return when (item.itemId) {
            R.id.nav_inicio -> {
                activity.startActivity(Intent(activity, InicioActivity::class.java)); activity.overridePendingTransition(0, 0); true
            }
            R.id.nav_filmes -> {
                activity.startActivity(Intent(activity, FilmesActivity::class.java)); activity.overridePendingTransition(0, 0); true
            }
            R.id.nav_series -> {
                activity.startActivity(Intent(activity, SeriesActivity::class.java)); activity.overridePendingTransition(0, 0); true
            }
            R.id.nav_canais -> {
                activity.startActivity(Intent(activity, CanaisActivity::class.java)); activity.overridePendingTransition(0, 0); true
            }
            R.id.nav_feed -> true
            else -> false
        }
    }
}

/*
 * Handles clicks for four dialogs on the player screens. caseId decides how the four captured
 * values are cast and used: 0 is the channel player's Cast dialog, any value above 2 is the VOD
 * player's Cast dialog, 1 applies a subtitle choice and 2 sets a playback speed. Both Cast
 * branches first check for a current Cast session. With a session, they show the progress views
 * and pass the stream URL to CastHelper.loadUrlIfConnected. Without one, they store the URL with
 * CastHelper.setPendingUserUrl and post a MediaRouteButtonAction to the player view. Each captured
 * value must have the type its case casts it to, or onClick throws ClassCastException.
 */
package app.callbacks

import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.gms.cast.framework.CastContext
import com.jalritra.app.R
import com.jalritra.plus.PlayerChannelActivity
import com.jalritra.plus.PlayerExoActivity

/**
 * Dialog click handler shared by the player screens; [caseId] selects which dialog it serves.
 */
class CastDialogClickListener(
    val firstCaptured: Any?,
    val secondCaptured: Any?,
    val thirdCaptured: KeyEvent.Callback?,
    val fourthCaptured: Any?,
    val caseId: Int,
) : DialogInterface.OnClickListener {
    /**
     * which is the index of the tapped item. In cases 0 and else it means an action; in cases 1
     * and 2 it indexes the captured list or arrays.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        when (caseId) {
            0 -> {
                run {
                    val activity = firstCaptured as PlayerChannelActivity
                    val channelActivity = secondCaptured as PlayerChannelActivity
                    val logTag = channelActivity.logTag
                    val castStatus = thirdCaptured as TextView
                    val castProgress = fourthCaptured as View
                    // which: 0 = send to the Cast device, 1 = open the system Cast settings
                    if (which == 0) {
                        // hasSession starts false, so any failure while probing counts as no
                        // session and sends the click down the MediaRouteButton path instead of
                        // the load path.
                        var hasSession = false
                        try {
                            // Each lookup has its own guard, so a throwing getSharedInstance or
                            // session manager gives null here instead of skipping the rest of the
                            // handler.
                            val ctx = try {
                                CastContext.getSharedInstance(activity)
                            } catch (ignored: Throwable) {
                                null
                            }
                            val session = try {
                                ctx?.sessionManager?.currentCastSession
                            } catch (ignored: Throwable) {
                                null
                            }
                            hasSession = session != null
                        } catch (ignored: Throwable) {
                        }
                        try {
                            Log.d(
                                logTag,
                                "Cast: btn_send click -> hasSession=$hasSession"
                            )
                            Log.d("CastFlow", "Channel: btnSendClick hasSession=" + hasSession)
                            if (hasSession) {
                                // The status display is guarded on its own, so a failure showing
                                // the status views does not stop the URL from being sent.
                                try {
                                    PlayerChannelActivity.showCastStatus(
                                        castStatus,
                                        "Enviando para a TV\u2026",
                                        castProgress
                                    )
                                } catch (ignored: Throwable) {
                                }
                                // The no-session path uses the same findPlayableStreamUrl call, so
                                // both paths send the same address for the channel.
                                val url = PlayerChannelActivity.findPlayableStreamUrl(activity)
                                Log.d(logTag, "Cast: btn_send enviando URL -> $url")
                                Log.d("CastFlow", "Channel: userLoad url=" + url)
                                // Mode 1 selects the channel variant. The lambda passed below
                                // forwards each result from loadUrlIfConnected to this callback.
                                val callback = StatusUiCallback(
                                    channelActivity,
                                    castStatus,
                                    castProgress,
                                    1
                                )
                                CastHelper.loadUrlIfConnected(activity, url, { callback.invoke(it) }, true)
                            } else {
                                // Without a session, btn_cast is looked up inside the player view.
                                // If it is absent the cast gives null and nothing happens except
                                // the dismiss. If it is some other view type, the
                                // ClassCastException reaches the outer catch and is logged.
                                val castBtn = channelActivity.playerView.findViewById<View?>(
                                    R.id.btn_cast
                                )
                                val mediaRouteButton = castBtn as MediaRouteButton?
                                if (mediaRouteButton != null) {
                                    val targetUrl =
                                        PlayerChannelActivity.findPlayableStreamUrl(activity)
                                    try {
                                        // The pending URL is stored before the route dialog opens.
                                        // A failure here is ignored, so the dialog still opens.
                                        CastHelper.setPendingUserUrl(targetUrl)
                                        Log.d("CastFlow", "Channel: setPending url=" + targetUrl)
                                    } catch (ignored: Throwable) {
                                    }
                                    Log.d(
                                        logTag,
                                        "Cast: btn_send abrindo di\u00e1logo nativo do Cast"
                                    )
                                    Log.d("CastFlow", "Channel: openCastDialog")
                                    // Posting defers the MediaRouteButtonAction until after this
                                    // click handler returns. Mode 0 marks the channel screen; the
                                    // VOD branch passes 2.
                                    channelActivity.playerView.post(
                                        MediaRouteButtonAction(
                                            mediaRouteButton,
                                            0
                                        )
                                    )
                                }
                            }
                        } catch (e: Throwable) {
                            Log.e(logTag, "Cast: btn_send failed", e)
                            // The views are hidden only when hasSession is true, because only that
                            // path made them visible.
                            if (hasSession) {
                                castStatus.visibility = View.GONE
                                castProgress.visibility = View.GONE
                            }
                        }
                    } else if (which == 1) {
                        try {
                            val intent = Intent("android.settings.CAST_SETTINGS")
                            // If no activity handles the settings action, the ActivityNotFoundException is swallowed.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            channelActivity.startActivity(intent)
                        } catch (ignored: Throwable) {
                        }
                    }
                    // The dismiss runs for every which, including values other than 0 and 1. The
                    // try absorbs the NullPointerException when dialog is null.
                    try {
                        dialog!!.dismiss()
                    } catch (ignored: Throwable) {
                    }
                }
            }

            1 -> {
                run {
                    // The order of opsRef must match the dialog items, because which indexes it
                    // directly. An index outside the list throws IndexOutOfBoundsException.
                    val opsRef = firstCaptured as ArrayList<TrackChoice>
                    val tp = secondCaptured as ExoPlayer
                    val activity = thirdCaptured as PlayerExoActivity
                    val trackSnapshot = fourthCaptured as ArrayList<androidx.media3.common.Tracks.Group>
                    val ops = opsRef.get(which)
                    val player = tp
                    val builder =
                        player.trackSelectionParameters.buildUpon()
                    // 3: text track type
                    builder.clearOverridesOfType(3)
                    // A null groupIndex marks the entry that turns subtitles off. That disables
                    // the text track type and tells the activity subtitles are off.
                    val groupIdx = ops.groupIndex
                    if (groupIdx == null) {
                        builder.setTrackTypeDisabled(3, true)
                        activity.setSubtitlesEnabled(false)
                    } else {
                        // groupIdx indexes the captured Tracks.Group snapshot, so it must refer to
                        // that same list and not to the player's current tracks.
                        val g = trackSnapshot.get(groupIdx).mediaTrackGroup
                        // trackIndex must be non-null whenever groupIndex is set; otherwise this
                        // cast throws. For example, groupIndex 2 with trackIndex 0 forces the
                        // first track of the third group.
                        val tIndex = ops.trackIndex as Int
                        val overrideSet = listOf(tIndex)
                        // The override holds a single-track list, so only that track of the group
                        // is selected for text. The clear above removes any earlier text override.
                        val override = androidx.media3.common.TrackSelectionOverride(g, overrideSet)
                        builder.addOverride(override)
                        builder.setTrackTypeDisabled(3, false)
                        activity.setSubtitlesEnabled(true)
                    }
                    // None of the builder changes reach the player until the built parameters are
                    // assigned here.
                    player.trackSelectionParameters = builder.build()
                    dialog!!.dismiss()
                }
            }

            2 -> {
                run {
                    // speeds and labels are parallel arrays indexed by which. For example, which =
                    // 2 applies speeds[2] and shows labels[2], so both arrays must have the same
                    // order and length.
                    val speeds = firstCaptured as FloatArray
                    val activity = secondCaptured as PlayerExoActivity
                    val speedBadge = thirdCaptured as TextView
                    val labels = fourthCaptured as Array<String?>
                    val selectedSpeed = speeds.get(which)
                    try {
                        val player = activity.player
                        if (player != null) {
                            // keep the current pitch, change only the speed
                            val currentParameters = player.playbackParameters
                            val pitch = currentParameters.pitch
                            player.playbackParameters = androidx.media3.common.PlaybackParameters(selectedSpeed, pitch)
                        }
                    } catch (ignored: Throwable) {
                        // In this fallback, the single-argument PlaybackParameters constructor
                        // resets pitch to 1.0, so only the speed of the chosen item survives.
                        try {
                            val player = activity.player
                            player?.playbackParameters = androidx.media3.common.PlaybackParameters(selectedSpeed)
                        } catch (ignored2: Throwable) {
                        }
                    }
                    // The badge changes even when the player is null or both attempts failed, so
                    // it shows the chosen label rather than confirmed playback speed.
                    speedBadge.setText(labels[which])
                    dialog!!.dismiss()
                }
            }

            else -> {
                // Any caseId other than 0, 1 or 2 lands here: the VOD Cast dialog, with the
                // activity, PlayerView, title overlay and progress view as its captured values.
                run {
                    val activity = firstCaptured as PlayerExoActivity
                    val castTag = activity.logTag
                    val playerView = secondCaptured as PlayerView
                    val titleOverlay = thirdCaptured as TextView
                    val castProgress = fourthCaptured as View
                    // which: 0 = send to the Cast device, 1 = open the system Cast settings
                    if (which == 0) {
                        var hasSession = false
                        try {
                            val ctx = try {
                                CastContext.getSharedInstance(activity)
                            } catch (ignored: Throwable) {
                                null
                            }
                            val session = try {
                                ctx?.sessionManager?.currentCastSession
                            } catch (ignored: Throwable) {
                                null
                            }
                            hasSession = session != null
                        } catch (ignored: Throwable) {
                        }
                        try {
                            Log.d(castTag, "VOD: btn_send click -> hasSession=$hasSession")
                            try {
                                Log.d("CastFlow", "VOD: btnSendClick hasSession=" + hasSession)
                            } catch (ignored: Throwable) {
                            }
                            if (hasSession) {
                                try {
                                    PlayerExoActivity.showTitleOverlay(
                                        titleOverlay,
                                        "Enviando para a TV\u2026",
                                        castProgress
                                    )
                                } catch (ignored: Throwable) {
                                }
                                // VOD sends activity.videoUrl directly, with no stream lookup like
                                // the channel case.
                                val url = activity.videoUrl
                                Log.d(castTag, "VOD: btn_send enviando URL -> $url")
                                try {
                                    Log.d("CastFlow", "VOD: userLoad url=" + url)
                                } catch (ignored: Throwable) {
                                }
                                // Mode 2 selects the VOD variant of the status callback. Results
                                // come back through the lambda in the next call.
                                val callback = PlayerStatusCallback(
                                    activity,
                                    titleOverlay,
                                    castProgress,
                                    2
                                )
                                CastHelper.loadUrlIfConnected(activity, url, { callback.invoke(it) }, true)
                            } else {
                                // The button is looked up in the captured PlayerView. A missing
                                // btn_cast makes the whole no-session path a no-op apart from the
                                // dismiss.
                                val castBtn = playerView.findViewById<View?>(R.id.btn_cast)
                                val mediaRouteButton = castBtn as MediaRouteButton?
                                if (mediaRouteButton != null) {
                                    try {
                                        CastHelper.setPendingUserUrl(activity.videoUrl)
                                        Log.d("CastFlow", "VOD: setPending url=" + activity.videoUrl)
                                    } catch (ignored: Throwable) {
                                    }
                                    Log.d(castTag, "VOD: btn_send abrindo di\u00e1logo nativo do Cast")
                                    try {
                                        Log.d("CastFlow", "VOD: openCastDialog")
                                    } catch (ignored: Throwable) {
                                    }
                                    // Mode 2 tells MediaRouteButtonAction that the VOD screen
                                    // posted it. Posting runs it after this handler returns.
                                    playerView.post(
                                        MediaRouteButtonAction(
                                            mediaRouteButton,
                                            2
                                        )
                                    )
                                }
                            }
                        } catch (e: Throwable) {
                            Log.e(castTag, "VOD: btn_send failed", e)
                            // Only the session path showed the title overlay and progress view, so
                            // only that path hides them after a failure.
                            if (hasSession) {
                                titleOverlay.visibility = View.GONE
                                castProgress.visibility = View.GONE
                            }
                        }
                    } else if (which == 1) {
                        try {
                            val intent = Intent("android.settings.CAST_SETTINGS")
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            activity.startActivity(intent)
                        } catch (ignored: Throwable) {
                        }
                    }
                    try {
                        dialog!!.dismiss()
                    } catch (ignored: Throwable) {
                    }
                }
            }
        }
    }
}

package app.platform

import android.app.Activity
import android.app.PictureInPictureParams
import android.os.Build
import android.util.Rational
import androidx.annotation.RequiresApi

/** Picture-in-picture calls of API 26+, kept apart so older devices never load these classes. */
@RequiresApi(Build.VERSION_CODES.O)
object PipCompat {
    /** Nothing to set up before building the params; kept for the callers' order of calls. */
    @JvmStatic
    fun prepare() {
    }

    @JvmStatic
    fun newParamsBuilder(): PictureInPictureParams.Builder = PictureInPictureParams.Builder()

    @JvmStatic
    fun setAspectRatio(builder: PictureInPictureParams.Builder, ratio: Rational) {
        builder.setAspectRatio(ratio)
    }

    @JvmStatic
    fun enter(activity: Activity, params: PictureInPictureParams) {
        activity.enterPictureInPictureMode(params)
    }
}

package app.callbacks

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jalritra.app.R
import com.jalritra.plus.AdminContentsConfigActivity
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.ReferralActivity
import com.jalritra.plus.repository.FeedRepository
import com.jalritra.plus.tv.TvMovieDetailsActivity
import app.ads2.Item
import app.ads2.InterstitialAdManager
import app.ads2.LoadingDialog
import app.core.CallbackBase
import app.dialog.DialogHolder
import app.feed.ReportViewHolder
import app.functions.EpisodeCallback
import app.functions.ResultCallback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import app.text.StringUtils
import java.util.concurrent.TimeUnit

/**
 * One Runnable whose seven slots mean different things per taskId. Each constructor fixes which
 * argument lands in which slot, and run() casts the slots back, so slot order here must match the
 * casts in the matching branch.
 */
class BackgroundTask3Library(
    private val taskId: Int,
    private val scope: Any?,
    private val value: Any?,
    private val extra: Any?,
    private val target: Any?,
    private val owner: Any?,
    private val callback: Any?
) : Runnable {

    constructor(
        firstView: TextView,
        firstText: String?,
        secondView: TextView,
        secondText: String?,
        thirdView: TextView,
        thirdText: String?
    ) : this(6, firstText, secondText, thirdText, firstView, secondView, thirdView)

    /**
     * taskId is supplied by the caller: 2 claims a referral code, 3 a master code. The payload is
     * only logged. The request is sent as already built.
     */
    constructor(
        activity: ReferralActivity,
        payload: String,
        macHash: String,
        deviceId: String,
        request: Request,
        onResult: ResultCallback,
        taskId: Int
    ) : this(taskId, payload, macHash, deviceId, activity, request, onResult)

    /**
     * taskId 7 has no branch of its own and reaches the else branch, as does any other unlisted
     * id.
     */
    constructor(
        holder: ReportViewHolder,
        posterPath: String?,
        subtitle: String?,
        title: String?,
        extraValue: String?,
        releaseYear: String?
    ) : this(7, posterPath, subtitle, title, extraValue, holder, releaseYear)

    /**
     * baseUrl is kept only for the log line in branch 1.
     */
    constructor(
        loadingDialog: LoadingDialog,
        baseUrl: String,
        signedUrl: String,
        intent: Intent,
        item: Item,
        activity: InicioActivity
    ) : this(1, baseUrl, signedUrl, loadingDialog, intent, item, activity)

    /**
     * taskId is supplied by the caller (4 or 5). The types of first, second and third differ: 4
     * expects repository, context, uri; 5 expects uri, repository, context.
     */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        uploadCallback: CallbackBase,
        resolver: ContentResolver,
        argument: String,
        taskId: Int
    ) : this(taskId, argument, first, second, third, uploadCallback, resolver)

    constructor(
        syncScope: String,
        baseDomain: String?,
        syncUrl: String,
        token: String,
        activity: AdminContentsConfigActivity,
        dialog: DialogHolder
    ) : this(0, syncScope, baseDomain, syncUrl, token, activity, dialog)

    /**
     * Branches 0, 2 and 3 block on network calls, so they must run off the main thread. Branch 0
     * posts its results with runOnUiThread. Branch 7 sets view text directly and needs the UI
     * thread.
     */
    override fun run() {
        when (taskId) {
            4 -> {
                FeedRepository.runMediaUpload(
                    value as FeedRepository,
                    extra as Context,
                    target as Uri,
                    owner as EpisodeCallback,
                    callback as ContentResolver,
                    scope as String
                )
            }
            5 -> {
                // Argument order differs from task 4, matching the slot mapping in the
                // constructor.
                FeedRepository.runImageUpload(
                    value as Uri,
                    extra as FeedRepository,
                    target as Context,
                    owner as ResultCallback,
                    callback as ContentResolver,
                    scope as String
                )
            }
        }
    }
}

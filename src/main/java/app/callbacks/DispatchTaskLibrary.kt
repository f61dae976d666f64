package app.callbacks

import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.os.Trace
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.media3.ui.PlayerView
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.chip.ChipGroup
import com.google.firebase.firestore.core.ComponentProvider
import com.google.firebase.firestore.core.FirestoreClient
import com.google.firebase.firestore.remote.GrpcMetadataProvider
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.UserAdminActivity
import com.jalritra.plus.downloads.DownloadsSeriesDetailActivity
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.AdminUser
import com.jalritra.plus.repository.XtreamVodSource
import com.jalritra.plus.tv.EpisodesTvAdapter
import com.jalritra.plus.tv.TvPlayerActivity
import com.jalritra.plus.tv.TvSeriesDetailsActivity
import app.feed.ReportViewHolder
import app.download.DownloadItem
import app.ads2.Item
import app.ads2.InterstitialAdManager
import app.ads2.LoadingDialog
import app.rpc.DataSerializer
import operation.TraceSection
import operation.FailureResult
import tracing.TraceHelper
import base.BaseActivity
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** Runs one of several queued actions; [kind] selects which one and how the five arguments are read. */
class DispatchTaskLibrary : Runnable {

    @JvmField
    val kind: Int
    @JvmField
    val first: Any?
    @JvmField
    val second: Any?
    @JvmField
    val third: Any?
    @JvmField
    val fourth: Any?
    @JvmField
    val fifth: Any?

    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        kind: Int
    ) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
    }

    /**
     * Kind 4. The Function1 goes into the third slot and the Function2 into the fifth, so the
     * dispatch for kind 4 reads the slots out of positional order.
     */
    constructor(first: String?, second: String?, fourth: String?, fifth: Function2<*, *, *>?, third: Function1<*, *>?) :
        this(first, second, third, fourth, fifth, 4)

    /**
     * Kind 10 is handled by the else branch, which never reads the TraceSection in the first slot.
     */
    constructor(first: TraceSection?, second: String?, fifth: Function0<*>?, third: androidx.lifecycle.b0_2<*>?, fourth: androidx.concurrent.futures.k_2<*>?) :
        this(first, second, third, fourth, fifth, 10)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Each branch casts the slots to the types it expects. A kind paired with the wrong
        // arguments fails with ClassCastException.
        when (kind) {
            3 -> FirestoreClient.t(first as FirestoreClient, second as TaskCompletionSource<*>, third as Context, fourth as ComponentProvider, fifth as GrpcMetadataProvider)
        }
    }
}

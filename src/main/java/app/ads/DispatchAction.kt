/*
 * Holds a deferred action as three untyped values plus an integer selector, and on invocation
 * casts those values to the types the chosen branch expects and runs it. Kinds 0 to 7, 9 and 10
 * have branches; any other kind throws IllegalArgumentException. Several branches do their work on
 * the calling thread and then hand UI updates to runOnUiThread, or start a new thread for network
 * work. Each kind must be paired with values of exactly the types cast here, or invocation fails
 * with ClassCastException.
 */
package app.ads

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.callbacks.ResultCallback3
import app.callbacks.TaskRunnable2
import app.callbacks.TrueCallbackInvoker
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.MyOrdersActivity
import com.jalritra.plus.PlayerChannelActivity
import com.jalritra.plus.model.Channel
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.tv.TvCanaisFragment
import app.ads2.LoadingDialog
import app.ads2.TokenManager
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import app.feed.BoostRequest
import app.dispatch.TaskRunnable

/** Runs one of several actions, selected by [kind], on the captured values. */
class DispatchAction(
    @JvmField val first: Any,
    @JvmField val kind: Int,
    @JvmField val second: Any,
    @JvmField val third: Any?
) : Function0<Any?> {

    /**
     * Every branch except kind 7 evaluates to Unit, since runOnUiThread and Thread.start return
     * nothing; kind 7 returns whatever openChannel returns.
     */
    override operator fun invoke(): Any? = when (kind) {
        4 -> {
            val activity = first as MyOrdersActivity
            val request = second as BoostRequest
            val action = third as CallbackDispatcher
            activity.sendBoostRequest(
                request.contentId,
                request.mediaType,
                TrueCallbackInvoker(action, 1)
            )
            Unit
        }

        5 -> {
            val activity = first as PlayerChannelActivity
            val tag = activity.logTag
            // The URL lives in a shared ObjectRef so the runnable posted below, which gets the
            // same ref, sees the rewritten value.
            val url = second as kotlin.jvm.internal.Ref.ObjectRef<Any?>
            val webView = third as WebView
            try {
                val token = activity.currentToken
                // A null or empty token leaves the URL untouched, and the WebView task still runs.
                if (token != null && token.isNotEmpty()) {
                    val current = url.element
                    if (current != null) {
                        // A non-String element throws ClassCastException here, which the Throwable
                        // handler below logs.
                        url.element = PlayerChannelActivity.appendTokenToUrl(current as String, token)
                        android.util.Log.d(tag, "URL WebView ap\u00f3s token: ${url.element}")
                    }
                }
            } catch (e: Throwable) {
                // Any failure is only logged, so the WebView task still runs with whatever URL the
                // ref holds.
                android.util.Log.w(tag, "Falha ao aplicar token na URL WebView", e)
            }
            activity.runOnUiThread(TaskRunnable(25, webView, url))
        }

        6 -> {
            val activity = first as PlayerChannelActivity
            val tag = activity.logTag
            val castStatus = second as TextView
            val castIcon = third as View
            try {
                // A failure is logged without its exception, and the cast UI update below runs
                // either way.
                activity.applyTokenToStreamUrls()
                android.util.Log.d(tag, "Cast: token aplicado nas URLs -> ${activity.streamUrls}")
                android.util.Log.d("CastFlow", "Channel: tokenApplied streamUrls=${activity.streamUrls}")
            } catch (e: Throwable) {
                android.util.Log.w(tag, "Cast: falha ao aplicar token nas URLs")
            }
            activity.runOnUiThread(app.callbacks.MergedRunnable(activity, 13, castStatus, castIcon))
        }

        7 -> TvCanaisFragment.openChannel(first as TvCanaisFragment, second as Context, third as Channel)

        0 -> {
            // The flag is read at invocation time, not when the action was built. When it is false
            // the call is skipped, because unregistering a callback that is not registered throws
            // IllegalArgumentException.
            val needsUnregister = (first as kotlin.jvm.internal.Ref.BooleanRef).element
            val connectivityManager = second as ConnectivityManager
            val callback = third as ConnectivityManager.NetworkCallback
            if (needsUnregister) {
                Log.d("WM-NetworkRequestConstraintController", "NetworkRequestConstraintController unregister callback")
                connectivityManager.unregisterNetworkCallback(callback)
            }
            Unit
        }

        1 -> {
            DetalhesFilmeActivity.loadContent(
                first as DetalhesFilmeActivity,
                second as String,
                third as kotlin.jvm.internal.Ref.ObjectRef<ContentItem?>,
                false
            )
            Unit
        }

        2 -> {
            val activity = first as DetalhesFilmeActivity
            val item = second as ContentItem
            val argument = third as String
            activity.openContent(item, argument)
            Unit
        }

        3 -> {
            val activity = first as DetalhesFilmeActivity
            // The loading dialog update is posted to the UI thread because this action may run
            // elsewhere.
            activity.runOnUiThread(
                app.callbacks.MergedRunnable(second as LoadingDialog, 5, third as String, activity)
            )
        }

        9 -> {
            (first as ResultCallback3).invoke(second as String, third as String)
            Unit
        }

        10 -> {
            val mgr = first as TokenManager
            val onSuccess = second as Function0<*>
            val onFailure = third as Function0<*>
            val callbackInvoker = ResultCallback3(3, mgr, onSuccess)
            val errorInvoker = Callback2(0x2, onFailure)
            val context = mgr.context
            val json = JSONObject()
            json.put("platform", "android")
            // Starts as "unknown" so the field is filled even when package lookup fails.
            var appVersion: String? = "unknown"
            try {
                val packageManager = context.packageManager
                val packageName = context.packageName
                // API 33 added the PackageInfoFlags overload; older releases take the int-flags
                // form.
                appVersion = if (Build.VERSION.SDK_INT >= 33)
                    packageManager.getPackageInfo(packageName, android.content.pm.PackageManager.PackageInfoFlags.of(0L)).versionName
                else packageManager.getPackageInfo(packageName, 0).versionName
            } catch (e: Throwable) {
                // appVersion stays "unknown" when the package info can't be read
            }
            // versionName can be null, and JSONObject.put with a null value removes the key, so
            // the body is then just {"platform":"android"}.
            json.put("appVersion", appVersion)
            val jsonStr = json.toString()
            // Declaring UTF-8 in the media type makes toRequestBody encode the JSON string as
            // UTF-8.
            val jsonMedia = with(okhttp3.MediaType.Companion) { "application/json; charset=utf-8".toMediaType() }
            val body = with(okhttp3.RequestBody.Companion) { jsonStr.toRequestBody(jsonMedia) }
            android.util.Log.d("TokenManager", "App Check desativado para todos os dispositivos")
            // The request runs on a new plain thread so network I/O stays off the caller's thread;
            // the runnable gets the body, the manager and both invokers.
            Thread(TaskRunnable2(body, mgr, errorInvoker, callbackInvoker, 23)).start()
        }

        // Kind 8 and the fall-through branch are library internals (WorkManager progress,
        // OkHttp certificate pinning), kept in DispatchActionLibrary.
        else -> throw IllegalArgumentException("no branch for kind $kind")
    }
}

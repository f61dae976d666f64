/*
 * Opens the link from the intent either in the VideoView, when the URL path ends in .mp4, .m3u8 or
 * .mkv, or otherwise in the WebView with JavaScript, DOM storage and the ad-blocking client.
 * onCreate picks the view, shows the loading dialog and posts a delayed task on the main-thread
 * handler. The lifecycle methods pause and resume the WebView and video, and onDestroy cancels
 * pending tasks, closes the dialog and destroys the WebView.
 */
package com.jalritra.plus

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.MediaController
import android.widget.Toast
import android.widget.VideoView
import app.ads2.LoadingDialog
import app.callbacks.AdBlockWebViewClient
import app.callbacks.VideoPreparedListener
import app.dispatch.DispatchRunnable
import com.jalritra.app.R
import androidx.appcompat.app.AppCompatActivity

/**
 * Plays a link that is not a plain stream: web pages in a WebView whose requests to ad hosts are
 * blocked, direct video files in a VideoView.
 */
class PlayerWebViewActivity : AppCompatActivity() {

    // Hosts (and their subdomains) whose requests the WebView answers with an empty response
    val blockedDomains: List<String> = listOf(
        "doubleclick.net",
        "googlesyndication.com",
        "googleadservices.com",
        "adservice.google.com",
        "popads.net",
        "popcash.net",
        "propellerads.com",
        "adsterra.com",
        "exoclick.com",
        "juicyads.com"
    )

    /**
     * Set only after the URL check passes, so an early finish leaves it uninitialized; onDestroy
     * checks for that.
     */
    lateinit var loadingDialog: LoadingDialog
    lateinit var webView: WebView
    lateinit var videoView: VideoView
    /**
     * Bound to the main looper, so the delayed task runs on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_player_webview)
        webView = findViewById(R.id.webView)
        videoView = findViewById(R.id.videoView)

        // The "url" extra wins; "videoUrl" is read only when "url" is absent.
        val url = intent.getStringExtra("url") ?: intent.getStringExtra("videoUrl")
        if (url.isNullOrBlank()) {
            Toast.makeText(this, "Link inválido", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        loadingDialog = LoadingDialog(this)
        loadingDialog.show("Carregando...")
        // The page gives no reliable "ready" signal, so the loading dialog closes after a while.
        handler.postDelayed(DispatchRunnable(target = this, taskId = 14), 4000L)

        val path = Uri.parse(url).path?.lowercase() ?: ""
        if (path.endsWith(".mp4") || path.endsWith(".m3u8") || path.endsWith(".mkv")) {
            webView.visibility = View.GONE
            videoView.visibility = View.VISIBLE
            videoView.setMediaController(MediaController(this).also { it.setAnchorView(videoView) })
            videoView.setOnPreparedListener(VideoPreparedListener(videoView))
            videoView.setVideoURI(Uri.parse(url))
        } else {
            videoView.visibility = View.GONE
            webView.visibility = View.VISIBLE
            webView.settings.javaScriptEnabled = true
            webView.settings.domStorageEnabled = true
            // Lets the page start media without a tap.
            webView.settings.mediaPlaybackRequiresUserGesture = false
            webView.webViewClient = AdBlockWebViewClient(this)
            webView.webChromeClient = WebChromeClient()
            webView.loadUrl(url)
        }
    }

    override fun onPause() {
        super.onPause()
        if (::webView.isInitialized) webView.onPause()
        // Only a playing video is paused, and onResume does not restart it.
        if (::videoView.isInitialized && videoView.isPlaying) videoView.pause()
    }

    override fun onResume() {
        super.onResume()
        if (::webView.isInitialized) webView.onResume()
    }

    override fun onDestroy() {
        // Drops the pending dialog task so it cannot run after the activity is gone.
        handler.removeCallbacksAndMessages(null)
        if (::loadingDialog.isInitialized) loadingDialog.dismiss2()
        if (::webView.isInitialized) webView.destroy()
        super.onDestroy()
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}

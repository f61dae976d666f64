/*
 * Shows the update prompt from the update settings cached in MegaPlay_prefs: title and notes fill
 * the text views, and the update button gets an UpdateClickListener built from the source, APK
 * URL, target version and package. The "later" button is hidden, and back presses are swallowed,
 * when the update is mandatory or ignoring it is not allowed. Each resume first asks
 * UpdateInstaller to resume a pending install, then reattaches to a download whose id is stored in
 * the same prefs. Attaching installs a ForceUpdateProgressListener and starts a DownloadAttachTask
 * on its own thread.
 */
package com.jalritra.plus

import android.app.DownloadManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import app.ads2.DownloadAttachTask
import app.ads2.UpdateInstaller
import app.callbacks.ForceUpdateProgressListener
import app.callbacks.UpdateClickListener
import com.jalritra.app.R

/**
 * Update screen opened by ActivityGuard when `app_config/update` asks for a newer version. The
 * values come from MegaPlay_prefs, where RemoteConfigListener caches them. A mandatory update
 * cannot be left; otherwise "Depois" closes the screen when ignoring is allowed.
 */
class ForceUpdateActivity : AppCompatActivity() {

    /**
     * Plain JVM fields, null until onCreate has looked the views up.
     */
    @JvmField var progressBar: ProgressBar? = null
    @JvmField var statusText: TextView? = null
    @JvmField var statusView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_force_update)
        val prefs = getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE)
        // -1 when no target version is cached, and it is passed to the click listener as is.
        val versionCode = prefs.getInt("update_target_version", -1)
        val mandatory = prefs.getBoolean("update_mandatory", false)

        progressBar = findViewById(R.id.updateProgress)
        statusText = findViewById(R.id.updateStatus)
        // Both fields refer to the same TextView.
        statusView = statusText
        findViewById<TextView>(R.id.updateTitle).text =
            "Nova versão disponível " + prefs.getString("update_version_name", "").orEmpty()
        findViewById<TextView>(R.id.updateNotes).text = prefs.getString("update_notes", "").orEmpty()

        findViewById<Button>(R.id.btnUpdate).setOnClickListener(
            UpdateClickListener(
                prefs.getString("update_source", "play").orEmpty(),
                prefs.getString("update_apk_url", "").orEmpty(),
                this,
                versionCode,
                prefs.getString("update_package", packageName),
            )
        )
        val later = findViewById<Button>(R.id.btnLater)
        // allow_ignore defaults to true, so with neither key stored the "later" button stays
        // visible.
        if (mandatory || !prefs.getBoolean("update_allow_ignore", true)) {
            later.visibility = View.GONE
            // An enabled callback with an empty body consumes back presses, tied to this
            // activity's lifecycle.
            onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {}
            })
        } else {
            later.setOnClickListener { finish() }
        }
    }

    override fun onResume() {
        super.onResume()
        // A pending install is resumed before any download is reattached.
        UpdateInstaller.tryResumePendingInstall(this)
        tryAttachToActiveDownload()
    }

    /** A download started before the screen was recreated keeps reporting its progress here. */
    private fun tryAttachToActiveDownload() {
        val prefs = getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE)
        val downloadId = prefs.getLong("active_download_id", -1L)
        // compareAndSet lets only the caller that finds the guard false go on, and this method
        // never clears it, so later resumes return here. An id below zero, the -1 default, means
        // no download is stored.
        if (downloadId < 0 || !UpdateInstaller.resumeGuard.compareAndSet(false, true)) return
        val manager = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // The listener on UpdateInstaller is replaced on each attach that gets past the guard.
        UpdateInstaller.downloadListener = ForceUpdateProgressListener(this, 0)
        // The task gets the version and URL stored with the download, which default to -1 and an
        // empty string.
        Thread(
            DownloadAttachTask(
                downloadId,
                manager,
                this,
                prefs.getInt("active_download_expected_version", -1),
                prefs.getString("active_download_url", "").orEmpty(),
            )
        ).start()
    }
}

package com.jalritra.plus.downloads

import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import androidx.appcompat.app.AppCompatActivity as BaseActivity

import com.jalritra.app.R

import app.ads2.LoadingDialog
import app.ads2.TokenManager
import app.callback.CallbackDispatcher
import app.download.DownloadsClickListener
import app.download.DownloadsRepository
import app.download.Item as DownloadItem
import app.download.ItemComparator
import app.download.ListEntry
import app.download.ListenerAdapter
import app.download.MediaListAdapter
import app.download.MovieItem
import app.download.SeriesGroup
import app.download.SeriesItem
import app.download.StoreHelperP
import series.OnSeriesOpenListener

import java.io.File
import java.io.FileInputStream

/**
 * Downloads screen: downloaded films as rows and series as one row per series (opening
 * [DownloadsSeriesDetailActivity]), filtered by type and sorted by date.
 */
class DownloadsActivity : BaseActivity() {

    // Filter and order chosen with the buttons (DownloadsClickListener kinds 1..5)
    @JvmField var filter: ListenerAdapter = ListenerAdapter.ALL
    @JvmField var sortOrder: StoreHelperP = StoreHelperP.NEWEST

    private lateinit var recyclerView: RecyclerView
    private lateinit var emptyText: TextView
    lateinit var adapter: MediaListAdapter

    private val progressReceiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            reloadDownloads()
        }
    }
    private val handler = Handler(Looper.getMainLooper())
    private val refreshRunnable = object : Runnable {
        // Polls every two seconds while the screen is shown, so progress of running downloads
        // moves even without broadcasts.
        override fun run() { reloadDownloads(); handler.postDelayed(this, 2000) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_downloads)

        recyclerView = findViewById(R.id.recyclerDownloads)
        emptyText = findViewById(R.id.textEmpty)

        adapter = MediaListAdapter(CallbackDispatcher(this, 25), OnSeriesOpenListener { group -> openSeries(group) })
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        findViewById<View>(R.id.btnBack).setOnClickListener(DownloadsClickListener(this, 0))
        findViewById<View>(R.id.chipAll).setOnClickListener(DownloadsClickListener(this, 1))
        findViewById<View>(R.id.chipMovies).setOnClickListener(DownloadsClickListener(this, 2))
        findViewById<View>(R.id.chipSeries).setOnClickListener(DownloadsClickListener(this, 3))
        findViewById<View>(R.id.chipNewest).setOnClickListener(DownloadsClickListener(this, 4))
        findViewById<View>(R.id.chipOldest).setOnClickListener(DownloadsClickListener(this, 5))
    }

    override fun onResume() {
        super.onResume()
        DownloadsRepository.cleanupCanceled(this)
        reloadDownloads()
        // Must match the action that VideoDownloadWorker sends with its progress.
        val intentFilter = IntentFilter("com.lds.cineeplay.DOWNLOAD_PROGRESS")
        if (Build.VERSION.SDK_INT >= 33) registerReceiver(progressReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED)
        else registerReceiver(progressReceiver, intentFilter)
        handler.removeCallbacks(refreshRunnable)
        handler.postDelayed(refreshRunnable, 2000)
    }

    override fun onPause() {
        super.onPause()
        try { unregisterReceiver(progressReceiver) } catch (_: Throwable) {}
        handler.removeCallbacks(refreshRunnable)
    }

    fun loadDownloads() = reloadDownloads()

    /** Reads the repository and shows films and series groups for the current filter and order. */
    fun reloadDownloads() {
        val all = DownloadsRepository.list(this)
        val entries = ArrayList<ListEntry>()
        if (filter != ListenerAdapter.SERIES) {
            all.filter { it.type != "episode" }.forEach { entries.add(MovieItem(it)) }
        }
        if (filter != ListenerAdapter.MOVIES) {
            // Episodes with a TMDB id group by it; the others group by title.
            all.filter { it.type == "episode" }
                .groupBy { if ((it.tmdbId ?: 0) > 0) "id:${it.tmdbId}" else "title:${it.title}" }
                .values.forEach { eps ->
                    val first = eps.first()
                    entries.add(SeriesItem(SeriesGroup(first.tmdbId ?: 0, first.title, first.posterPath, eps,
                        eps.maxOf { it.updatedAt })))
                }
        }
        val sorted = entries.sortedWith(ItemComparator(if (sortOrder == StoreHelperP.OLDEST) 0 else 1))
        // Refilled here, not through updateItems: that replaces the adapter's callback (the series
        // opener the group rows use) with an episode map.
        (adapter.items as ArrayList<Any>).apply { clear(); addAll(sorted) }
        adapter.notifyDataSetChanged()
        emptyText.visibility = if (sorted.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun openSeries(group: SeriesGroup) {
        val intent = Intent(this, DownloadsSeriesDetailActivity::class.java)
        intent.putExtra("tmdbId", group.tmdbId)
        intent.putExtra("title", group.title)
        intent.putExtra("poster", group.poster)
        startActivity(intent)
    }

    companion object {
        const val DEFAULT_INT = 0

        private fun localFile(item: DownloadItem): File? =
            item.localPath?.let { Uri.parse(it).path }?.let { File(it) }?.takeIf { it.exists() }

        /** Removes the file (errors ignored) and the repository entry, then reloads the list. */
        @JvmStatic
        fun deleteDownload(activity: DownloadsActivity, item: DownloadItem) {
            try { localFile(item)?.delete() } catch (_: Throwable) { }
            DownloadsRepository.remove(activity, item.id)
            activity.reloadDownloads()
            Toast.makeText(activity, "Download excluído", Toast.LENGTH_SHORT).show()
        }

        /** Shares the file through the FileProvider; without a file, shares the signed link. */
        @JvmStatic
        fun shareDownload(activity: DownloadsActivity, item: DownloadItem) {
            val file = localFile(item)
            if (file != null) {
                try {
                    val uri = FileProvider.getUriForFile(activity, activity.packageName + ".fileprovider", file)
                    activity.startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
                        type = "video/mp4"; putExtra(Intent.EXTRA_STREAM, uri); addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    }, "Compartilhar filme"))
                    return
                } catch (_: Throwable) { }
            }
            val tmdbId = item.tmdbId ?: return
            val loading = LoadingDialog(activity)
            loading.show("Carregando...")
            val tokens = TokenManager.instance ?: TokenManager(activity.applicationContext).also { TokenManager.instance = it }
            tokens.getSignedDownloadUrl("/movie/$tmdbId.mp4", {
                activity.runOnUiThread {
                    loading.dismiss2()
                    Toast.makeText(activity, "Não foi possível gerar o link agora.", Toast.LENGTH_SHORT).show()
                }
            }, { url ->
                activity.runOnUiThread {
                    loading.dismiss2()
                    activity.startActivity(Intent(Intent.ACTION_SEND).apply { type = "text/plain"; putExtra(Intent.EXTRA_TEXT, url) })
                }
            })
        }

        /** Adds a Movies entry named displayName holding a copy of file; a failed copy deletes the entry. */
        @JvmStatic
        fun copyToGallery(context: Context, file: File, displayName: String) {
            val values = ContentValues().apply {
                put(MediaStore.Video.Media.DISPLAY_NAME, displayName)
                put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
                if (Build.VERSION.SDK_INT >= 29) put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES)
            }
            val resolver = context.contentResolver
            val uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
                ?: throw IllegalStateException("MediaStore insert failed")
            try {
                resolver.openOutputStream(uri).use { out ->
                    if (out == null) throw IllegalStateException("no output stream")
                    FileInputStream(file).use { it.copyTo(out) }
                }
            } catch (t: Throwable) {
                try { resolver.delete(uri, null, null) } catch (_: Throwable) {}
                throw t
            }
        }

        /** Copies the file into the device's Movies collection on a background thread. */
        @JvmStatic
        fun saveDownloadToGallery(activity: DownloadsActivity, item: DownloadItem) {
            val file = localFile(item) ?: run {
                Toast.makeText(activity, "Arquivo não encontrado", Toast.LENGTH_SHORT).show(); return
            }
            val displayName = (item.title ?: "filme").replace(Regex("[^A-Za-z0-9 ._-]"), "_") + ".mp4"
            val loading = Dialog(activity)
            loading.setContentView(R.layout.dialog_loading); loading.setCancelable(false); loading.show()
            Thread {
                var error: Throwable? = null
                try {
                    copyToGallery(activity, file, displayName)
                } catch (t: Throwable) {
                    error = t
                }
                activity.runOnUiThread {
                    try { loading.dismiss() } catch (_: Throwable) {}
                    if (error == null) Toast.makeText(activity, "Salvo na galeria", Toast.LENGTH_SHORT).show()
                    else Toast.makeText(activity, "Falha ao salvar: ${error?.message}", Toast.LENGTH_SHORT).show()
                }
            }.start()
        }
    }
}

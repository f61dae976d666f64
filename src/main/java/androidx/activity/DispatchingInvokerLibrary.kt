package androidx.activity

import android.app.job.JobInfo
import android.app.job.JobScheduler
import android.database.sqlite.SQLiteOpenHelper
import android.os.Build
import com.google.firebase.firestore.pipeline.DocumentsSource
import dbhelper.DatabaseHelper
import dbhelper.HelperConfig
import fileio.FilePath
import fileio.FileSystemAccess
import fileio.IoStreams
import fileio.ZipArchiveFileSystem
import filters.PathFilters
import holders.ConnectionHolder
import java.io.File
import java.io.IOException
import java.net.URI
import java.util.Collections
import jobs.JobSchedulerAccess
import jobs.SystemJobs
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Http2Connection
import paths.PathParsing
import roomdb.DatabaseBlocking
import sqlitedriver.ConnectionOpener
import workenqueue.ContinuationEnqueuer
import workenqueue.WorkLimits
import workmanager.Scheduling
import workmanager.WorkChain
import workmanager.WorkManagerCore
import zipio.ResourceLoaderFileSystem
import zipio.ZipFormat
import zipio.ZipRecord
import zipmeta.EndRecord

/**
 * Library-internal branches of the merged lambda [DispatchingInvoker], moved here unchanged: no
 * project file reaches these kinds, and they name internals of libraries (Room's SQLite driver,
 * okio's zip file system, Firestore pipelines, OkHttp, WorkManager scheduling) that the served
 * versions do not expose, so this class is left out of the build.
 */
class DispatchingInvokerLibrary(@JvmField val target: Any?, @JvmField val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        when (this.kind) {
            15 -> {
                // ":memory:" is SQLite's name for a private in-memory database that is not backed
                // by a file.
                return (this.target as ConnectionOpener).open(":memory:")
            }
            16 -> {
                return DocumentsSource.a(this.target as DocumentsSource)
            }
            18 -> {
                val config = this.target as HelperConfig
                val name = config.name
                val helper: SQLiteOpenHelper
                // A null name never takes the no-backup path; only a named database is placed
                // under noBackupFilesDir, as an absolute path.
                if (name != null && config.useNoBackupDirectory) {
                    val file = File(config.context.noBackupFilesDir, name)
                    helper = DatabaseHelper(config.context, file.absolutePath, ConnectionHolder(3), config.callback, config.allowDataLossOnRecovery)
                } else {
                    helper = DatabaseHelper(config.context, config.name, ConnectionHolder(3), config.callback, config.allowDataLossOnRecovery)
                }
                // Write-ahead logging is set before the helper is returned, so callers get it
                // already configured.
                helper.setWriteAheadLoggingEnabled(config.writeAheadLoggingEnabled)
                return helper
            }
            20 -> {
                val connection = this.target as Http2Connection
                try {
                    connection.M.l(2, 0, false)
                } catch (e: IOException) {
                    // a failed write fails the whole connection as a protocol error
                    val code = ErrorCode.PROTOCOL_ERROR
                    connection.b(code, code, e)
                }
                return Unit
            }
            21 -> {
                val resourceFileSystem = this.target as ResourceLoaderFileSystem
                val classLoader = resourceFileSystem.classLoader
                val systemFileSystem = resourceFileSystem.systemFileSystem
                val fileRoots = ArrayList<Pair<FileSystemAccess, FilePath>>()
                for (url in Collections.list(classLoader.getResources(""))) {
                    // Only "file:" roots become directory roots. Jar and other protocols are
                    // skipped here and picked up through their manifests below.
                    val root = if (url.protocol != "file") {
                        null
                    } else {
                        Pair(systemFileSystem, PathParsing.toPath(File(url.toURI()).toString()))
                    }
                    if (root != null) {
                        fileRoots.add(root)
                    }
                }
                val jarRoots = ArrayList<Pair<ZipArchiveFileSystem, FilePath>>()
                for (url in Collections.list(classLoader.getResources("META-INF/MANIFEST.MF"))) {
                    val urlString = url.toString()
                    var root: Pair<ZipArchiveFileSystem, FilePath>? = null
                    // Only "jar:file:" URLs with a "!" separator are opened as archives. Other
                    // manifest URLs are skipped.
                    if (urlString.startsWith("jar:file:", false)) {
                        val suffixStart = urlString.lastIndexOf("!")
                        if (suffixStart != -1) {
                            // drop the "jar:" prefix and the "!..." suffix to get the archive's file URI
                            val zipPath = PathParsing.toPath(File(URI.create(urlString.substring(4, suffixStart))).toString())
                            root = Pair(openZipEntry(zipPath, systemFileSystem), ResourceLoaderFileSystem.ROOT)
                        }
                    }
                    if (root != null) {
                        jarRoots.add(root)
                    }
                }
                // Directory roots come first in the result, then archive roots.
                return fileRoots + jarRoots
            }
            22 -> {
                val chain = this.target as WorkChain
                val manager = chain.manager
                val ids = HashSet<String>()
                ids.addAll(chain.ids)
                val prerequisites = WorkChain.prerequisitesOf(chain)
                var hasCycle = false
                for (id in ids) {
                    // Any id of this chain that also appears among its prerequisites counts as a
                    // cycle, and nothing is enqueued.
                    if (prerequisites.contains(id)) {
                        hasCycle = true
                        break
                    }
                }
                if (!hasCycle) {
                    ids.removeAll(chain.ids)
                }
                if (hasCycle) {
                    throw IllegalStateException("WorkContinuation has cycles (" + chain + ")")
                }
                val database = manager.workDatabase
                val configuration = manager.configuration
                // the enqueue runs inside a database transaction
                database.b()
                // l() runs in the finally even when the limit check or the enqueue throws. o() is
                // reached only when both succeed.
                val needsScheduling = try {
                    WorkLimits.check(database, configuration, chain)
                    val enqueued = ContinuationEnqueuer.enqueue(chain)
                    database.o()
                    enqueued
                } finally {
                    database.l()
                }
                // Scheduling happens only after the transaction block has finished, and only when
                // the enqueue reported true.
                if (needsScheduling) {
                    Scheduling.schedule(configuration, manager.workDatabase, manager.schedulers)
                }
                return Unit
            }
            23 -> {
                val manager = this.target as WorkManagerCore
                val database = manager.workDatabase
                val context = manager.context
                // On SDK 34 and above, the jobs from JobSchedulerAccess.forWorkManager are
                // cancelled as a whole before the per-job cancellation below.
                if (Build.VERSION.SDK_INT >= 34) {
                    JobSchedulerAccess.forWorkManager(context).cancelAll()
                }
                val jobScheduler = context.getSystemService("jobscheduler") as JobScheduler?
                val pendingJobs = SystemJobs.pendingJobs(context, jobScheduler)
                // A null or empty pending list cancels nothing.
                if (pendingJobs != null && !pendingJobs.isEmpty()) {
                    for (job in pendingJobs) {
                        SystemJobs.cancelJob(jobScheduler, (job as JobInfo).id)
                    }
                }
                (DatabaseBlocking.perform(database.v().a, false, true,
                        com.google.firebase.firestore.pipeline.evaluation.b_2(25)) as Number).toInt()
                // Scheduling runs last, after the existing jobs have been cancelled.
                Scheduling.schedule(manager.configuration, database, manager.schedulers)
                return Unit
            }
            else -> throw IllegalArgumentException("no library branch for kind $kind")
        }
    }

    private fun openZipEntry(zipPath: FilePath, fileSystem: FileSystemAccess): ZipArchiveFileSystem {
        val handle = fileSystem.openReadOnly(zipPath)
        val zipFileSystem = try {
            // 22 bytes is the fixed size of the end of central directory record, so a shorter file
            // cannot be a zip.
            var scanOffset = handle.size() - 22
            if (scanOffset < 0L) {
                throw IOException("not a zip: size=" + handle.size())
            }
            // The archive comment is at most 65535 bytes, so the record cannot start further back.
            // For a 1,000,000-byte file the scan runs from 999,978 down to 934,442; for a 100-byte
            // file it runs from 78 down to 0.
            val stopOffset = Math.max(scanOffset - 65536L, 0L)
            lateinit var record: EndRecord
            var commentLength = 0
            // scan backwards for the end of central directory record
            while (true) {
                val reader = IoStreams.buffer(handle.source(scanOffset))
                try {
                    if (reader.readIntLe() == 101010256) {
                        // Fields are unsigned 16-bit values, so they are masked with 0xffff to
                        // stay non-negative.
                        val diskNumber = reader.readShortLe().toInt() and 0xffff
                        val diskWithCentralDirectory = reader.readShortLe().toInt() and 0xffff
                        val entryCount = (reader.readShortLe().toInt() and 0xffff).toLong()
                        val totalEntryCount = reader.readShortLe().toInt() and 0xffff
                        // Multi-disk archives are rejected. Every entry must be on disk 0.
                        if (entryCount != totalEntryCount.toLong() || diskNumber != 0 || diskWithCentralDirectory != 0) {
                            throw IOException("unsupported zip: spanned")
                        }
                        // This skips the 4-byte central directory size, which is not used.
                        reader.skip(4L)
                        // The 32-bit offset is masked so values of 2 GiB and above stay positive.
                        val centralDirectoryOffset = reader.readIntLe().toLong() and 0xffffffffL
                        commentLength = reader.readShortLe().toInt() and 0xffff
                        record = EndRecord(entryCount, centralDirectoryOffset, commentLength)
                        reader.discard(commentLength)
                        break
                    }
                } finally {
                    reader.close()
                }
                // The scan moves back one byte at a time, because the trailing comment can have
                // any length.
                scanOffset -= 1L
                if (scanOffset < stopOffset) {
                    throw IOException("not a zip: end of central directory signature not found")
                }
            }
            // The zip64 locator is 20 bytes long and sits directly before the end record. It is
            // only looked for when there is room for it.
            val locatorOffset = scanOffset - 20
            if (locatorOffset > 0L) {
                IoStreams.buffer(handle.source(locatorOffset)).use { locator ->
                    // zip64 end of central directory locator
                    if (locator.readIntLe() == 117853008) {
                        val diskWithZip64Record = locator.readIntLe()
                        val zip64RecordOffset = locator.readLongLe()
                        // The locator's total disk count must be 1, or the archive is treated as
                        // spanned.
                        if (locator.readIntLe() != 1 || diskWithZip64Record != 0) {
                            throw IOException("unsupported zip: spanned")
                        }
                        IoStreams.buffer(handle.source(zip64RecordOffset)).use { zip64Reader ->
                            val signature = zip64Reader.readIntLe()
                            if (signature != 101075792) {
                                throw IOException("bad zip: expected " + ZipFormat.hex(101075792) + " but was " + ZipFormat.hex(signature))
                            }
                            // This skips the 8-byte record size and the two 2-byte version fields.
                            zip64Reader.skip(12L)
                            val diskNumber = zip64Reader.readIntLe()
                            val diskWithCentralDirectory = zip64Reader.readIntLe()
                            val entryCount = zip64Reader.readLongLe()
                            if (entryCount != zip64Reader.readLongLe() || diskNumber != 0 || diskWithCentralDirectory != 0) {
                                throw IOException("unsupported zip: spanned")
                            }
                            // This skips the 8-byte central directory size.
                            zip64Reader.skip(8L)
                            val centralDirectoryOffset = zip64Reader.readLongLe()
                            // The zip64 count and offset replace the 16- and 32-bit values, but
                            // the comment length from the end record is kept.
                            record = EndRecord(entryCount, centralDirectoryOffset, commentLength)
                        }
                    }
                }
            }
            val entries = ArrayList<ZipRecord>()
            IoStreams.buffer(handle.source(record.centralDirectoryOffset)).use { directory ->
                val entryCount = record.entryCount
                var index = 0L
                while (index < entryCount) {
                    val entry = ZipFormat.readEntry(directory)
                    // A local header at or beyond the central directory start is rejected before
                    // any entry is kept.
                    if (entry.offset >= record.centralDirectoryOffset) {
                        throw IOException("bad zip: local file header offset >= central directory offset")
                    }
                    // Entries rejected by PathFilters are still read, so the directory stream
                    // stays aligned, but they are left out of the index.
                    if (PathFilters.shouldKeep(entry.canonicalPath)) {
                        entries.add(entry)
                    }
                    index += 1L
                }
            }
            ZipArchiveFileSystem(zipPath, fileSystem, ZipFormat.buildIndex(entries))
        } catch (failure: Throwable) {
            // On failure the handle is closed, and a close error is attached as suppressed so the
            // original exception is the one rethrown.
            try {
                handle.close()
            } catch (closeFailure: Throwable) {
                failure.addSuppressed(closeFailure)
            }
            throw failure
        }
        // On success a close error is ignored, and the built file system is still returned.
        try {
            handle.close()
        } catch (ignored: Throwable) {
        }
        return zipFileSystem
    }
}

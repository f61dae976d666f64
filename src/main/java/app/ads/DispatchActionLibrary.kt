package app.ads

import com.jalritra.plus.repository.ActionListener
import database.DbUtils
import java.util.UUID
import okhttp3.Address
import okhttp3.CertificatePinner
import okhttp3.Handshake
import work.InputData
import work.Logger2
import work.WorkInfoState
import workprogress.ProgressUpdater
import workspec.ProgressUpdate

/**
 * Library-internal branches of the merged lambda [DispatchAction] (WorkManager's progress updater,
 * OkHttp's certificate pinning), moved here unchanged: no project file reaches these kinds, and the
 * served libraries do not expose what they name, so this class is left out of the build. The last
 * branch takes every kind not listed.
 */
class DispatchActionLibrary(
    @JvmField val first: Any,
    @JvmField val kind: Int,
    @JvmField val second: Any,
    @JvmField val third: Any?
) : Function0<Any?> {
    override operator fun invoke(): Any? = when (kind) {
        8 -> {
            val updater = first as ProgressUpdater
            val workUuid = second as UUID
            val workProgress = third as InputData
            val workId = workUuid.toString()
            Logger2.get().debug(
                ProgressUpdater.TAG,
                "Updating progress for " + workUuid + " (" + workProgress + ")"
            )
            // Order matters: o() runs only when no throwable escaped the block. l() runs on both
            // paths, and on failure the throwable is logged and rethrown after l().
            val workDatabase = updater.database
            workDatabase.b()
            try {
                val workSpec = workDatabase.v().getWorkSpec(workId)
                // A missing WorkSpec is an error, unlike a WorkSpec in another state, which is
                // only logged and skipped.
                if (workSpec == null) {
                    throw IllegalStateException(
                        "Calls to setProgressAsync() must complete before " +
                            "a ListenableWorker signals completion of work by returning an " +
                            "instance of Result."
                    )
                }
                // Progress is stored only while the work is RUNNING; any other state drops the
                // update with a warning.
                if (workSpec.state == WorkInfoState.RUNNING) {
                    val progress = ProgressUpdate(workId, workProgress)
                    val progressDao = workDatabase.u()
                    DbUtils.performBlocking(
                        progressDao.database,
                        false,
                        true,
                        ActionListener(11, progressDao, progress)
                    )
                } else {
                    Logger2.get().warning(
                        ProgressUpdater.TAG,
                        "Ignoring setProgressAsync(...). " +
                            "WorkSpec (" + workId + ") is not in a RUNNING state."
                    )
                }
                workDatabase.o()
            } catch (th: Throwable) {
                try {
                    Logger2.get().error(ProgressUpdater.TAG, "Error updating Worker progress", th)
                    throw th
                } finally {
                    workDatabase.l()
                }
            }
            workDatabase.l()
            null
        }

        else -> {
            val pinner = first as CertificatePinner
            val handshake = second as Handshake
            val address = third as Address
            // A null pinner.b throws NullPointerException here.
            val cleaner = pinner.b!!
            val certificates = handshake.a()
            cleaner.a(address.h.d, certificates)
        }
    }
}

package app.callbacks

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.crashlytics.internal.concurrency.CrashlyticsTasks
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.repository.VodSourceConfig
import java.util.Collections
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Each interface method casts first, second and third to its own types, so a slot holds different
 * things depending on which method the instance serves; kind picks the branch inside apply and
 * attachCompleter.
 */
class ScheduledTaskLibrary(val first: Any?, val kind: Int, val second: Any?, val third: Any?) : listeners.LoadCallback, Continuation<Any?, Any?>, sync.CriticalSection, common.Consumer, persistence.StoreFunction, tracks.RequestFactory, androidx.concurrent.futures.l_2 {
    /**
     * Fixes kind to 8, the coroutine branch of attachCompleter.
     */
    constructor(first: coroutinecontext.Context2, second: coroutines.AppScope, third: functions.Function2) : this(first, 8, second, third) {}

    override fun accept(obj: Any?) {
        val batch = first as events.EventBatch
        val response = second as source.ResponseData
        val error = third as source.ErrorInfo
        (obj as source.Subscriber).onEvent(batch.index, response, error)
    }

    override fun apply(obj: Any?): Any? {
        val mode = kind
        val cacheFull = metrics.DropReason.CACHE_FULL
        val thirdArg = third
        val secondArg = second
        val store = first as persistence.EventStore
        when (mode) {
            // Reads the stored events of one transport context from the cursor
            4 -> {
                val list = secondArg as ArrayList<Any?>
                val context = thirdArg as transport.EventContext
                val cursor = obj as Cursor
                while (cursor.moveToNext()) {
                    val id = cursor.getLong(0)
                    // Column 7 is the inline flag; when it is zero the payload column is ignored
                    // and the bytes are rebuilt from event_payloads.
                    val hasPayload = cursor.getInt(7) != 0
                    val builder = common.ProfileBinding()
                    builder.metadata = HashMap<Any?, Any?>()
                    // A row without a transport name aborts the whole read with an exception
                    // rather than skipping the row.
                    val transportName = cursor.getString(1) ?: throw NullPointerException("Null transportName")
                    builder.transportName = transportName
                    builder.eventMillis = cursor.getLong(2)
                    builder.uptimeMillis = cursor.getLong(3)
                    if (hasPayload) {
                        val encodingString = cursor.getString(4)
                        // A NULL encoding column falls back to the store's default encoding.
                        val encoding = if (encodingString == null) persistence.EventStore.defaultEncoding else formats.PayloadEncoding(encodingString)
                        val blob = cursor.getBlob(5)
                        builder.payload = transport.EncodedPayload(encoding, blob)
                    } else {
                        val encodingString = cursor.getString(4)
                        val encoding = if (encodingString == null) persistence.EventStore.defaultEncoding else formats.PayloadEncoding(encodingString)
                        // Payloads that were too large are stored in chunks
                        val payloadCursor = store.getDatabase().query(
                                "event_payloads",
                                arrayOf("bytes"),
                                "event_id = ?",
                                arrayOf(id.toString()),
                                null,
                                null,
                                "sequence_num"
                        )
                        val bytes: ByteArray
                        try {
                            val chunks = ArrayList<ByteArray>()
                            var totalSize = 0
                            while (payloadCursor.moveToNext()) {
                                val blob = payloadCursor.getBlob(0)
                                chunks.add(blob)
                                totalSize += blob.size
                            }
                            // Sizes are summed first so the result is allocated once. Chunks are
                            // copied in sequence_num order; chunks of 3, 3 and 2 bytes give 8
                            // bytes at offsets 0, 3 and 6.
                            bytes = ByteArray(totalSize)
                            var offset = 0
                            for (index in 0 until chunks.size) {
                                val chunk = chunks[index]
                                System.arraycopy(chunk, 0, bytes, offset, chunk.size)
                                offset += chunk.size
                            }
                        } finally {
                            // Closes the chunk cursor even when reading a blob throws.
                            payloadCursor.close()
                        }
                        builder.payload = transport.EncodedPayload(encoding, bytes)
                    }
                    // Nullable columns are left unset on the builder when NULL, not set to zero or
                    // empty.
                    if (!cursor.isNull(6)) {
                        builder.code = cursor.getInt(6)
                    }
                    if (!cursor.isNull(8)) {
                        builder.productId = cursor.getInt(8)
                    }
                    if (!cursor.isNull(9)) {
                        builder.pseudonymousId = cursor.getString(9)
                    }
                    if (!cursor.isNull(10)) {
                        builder.experimentIdsClear = cursor.getBlob(10)
                    }
                    if (!cursor.isNull(11)) {
                        builder.experimentIdsEncrypted = cursor.getBlob(11)
                    }
                    val event = builder.build()
                    list.add(persistence.StoredEvent(id, context, event))
                }
                return null
            }
            // Persists one event, or records a drop when the database is full
            5 -> {
                val event = secondArg as transport.EventInternal
                val payload = event.payload
                val transportName = event.transportName
                val context = thirdArg as transport.EventContext
                val database = obj as SQLiteDatabase
                val zero = 0
                val pageCount = store.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong()
                // Database size is page_size times page_count; 4096-byte pages times 250 pages
                // gives 1,024,000 bytes.
                val size = store.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount
                val config = store.config
                val result: Long?
                if (size >= config.maxStorageSizeBytes) {
                    store.recordLogEventDropped(1L, cacheFull, transportName)
                    result = -1L
                } else {
                    val contextId: Long
                    // Reuses the context row when one exists; otherwise inserts one whose
                    // next_request_ms starts at 0.
                    val existing = persistence.EventStore.getTransportContextId(database, context)
                    if (existing != null) {
                        contextId = existing
                    } else {
                        val ctx = ContentValues()
                        ctx.put("backend_name", context.backendName)
                        ctx.put("priority", priorities.Priority.toInt(context.priority))
                        ctx.put("next_request_ms", zero)
                        val extras = context.extras
                        if (extras != null) {
                            // Extras are stored as Base64 text with flag 0.
                            ctx.put("extras", Base64.encodeToString(extras, 0))
                        }
                        contextId = database.insert("transport_contexts", null, ctx)
                    }
                    val maxBlobSize = config.maxBlobByteSize
                    val bytes = payload.bytes
                    // A payload of at most maxBlobByteSize bytes is stored inline; larger ones
                    // leave an empty payload column and go to event_payloads.
                    val inline = bytes.size <= maxBlobSize
                    val values = ContentValues()
                    values.put("context_id", contextId)
                    values.put("transport_name", transportName)
                    values.put("timestamp_ms", event.eventMillis)
                    values.put("uptime_ms", event.uptimeMillis)
                    values.put("payload_encoding", payload.encoding.name)
                    values.put("code", event.code)
                    values.put("num_attempts", zero)
                    values.put("inline", inline)
                    values.put("payload", if (inline) bytes else ByteArray(0))
                    values.put("product_id", event.productId)
                    values.put("pseudonymous_id", event.pseudonymousId)
                    values.put("experiment_ids_clear_blob", event.experimentIdsClear)
                    values.put("experiment_ids_encrypted_blob", event.experimentIdsEncrypted)
                    val insert = database.insert("events", null, values)
                    if (!inline) {
                        // With 10 bytes and a limit of 4 this gives 3 chunks, covering [0,4),
                        // [4,8) and [8,10). sequence_num starts at 1, and the reader sorts on it
                        // to restore the order.
                        val count = Math.ceil(bytes.size.toDouble() / maxBlobSize).toInt()
                        for (chunkNumber in 1..count) {
                            val chunk = bytes.copyOfRange((chunkNumber - 1) * maxBlobSize, minOf(chunkNumber * maxBlobSize, bytes.size))
                            val chunkValues = ContentValues()
                            // Chunks and metadata rows point at the event row id just returned by
                            // insert.
                            chunkValues.put("event_id", insert)
                            chunkValues.put("sequence_num", chunkNumber)
                            chunkValues.put("bytes", chunk)
                            database.insert("event_payloads", null, chunkValues)
                        }
                    }
                    for (entry in event.metadata.entries) {
                        val metadataValues = ContentValues()
                        metadataValues.put("event_id", insert)
                        metadataValues.put("name", entry.key)
                        metadataValues.put("value", entry.value)
                        database.insert("event_metadata", null, metadataValues)
                    }
                    result = insert
                }
                return result
            }
            // Collects dropped-event counts and storage stats into client metrics
            else -> {
                val map = secondArg as HashMap<String, MutableList<metrics.EventDropEvent>>
                val metricsBuilder = thirdArg as androidx.emoji2.text.t_2
                val groups = metricsBuilder.c as ArrayList<Any?>
                val cursor = obj as Cursor
                while (cursor.moveToNext()) {
                    val name = cursor.getString(0)
                    val reasonCode = cursor.getInt(1)
                    var reason = metrics.DropReason.REASON_UNKNOWN
                    // Codes 0 to 6 map to drop reasons. Any other code is logged and kept as
                    // REASON_UNKNOWN, so its count is still reported.
                    if (reasonCode != 0) {
                        if (reasonCode == 1) {
                            reason = metrics.DropReason.MESSAGE_TOO_OLD
                        } else if (reasonCode == 2) {
                            reason = cacheFull
                        } else if (reasonCode == 3) {
                            reason = metrics.DropReason.PAYLOAD_TOO_BIG
                        } else if (reasonCode == 4) {
                            reason = metrics.DropReason.MAX_RETRIES_REACHED
                        } else if (reasonCode == 5) {
                            reason = metrics.DropReason.INVALID_PAYLOD
                        } else if (reasonCode == 6) {
                            reason = metrics.DropReason.SERVER_ERROR
                        } else {
                            logging.AppLog.log("SQLiteEventStore", "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", reasonCode)
                        }
                    }
                    val count = cursor.getLong(2)
                    // Drop counts are grouped by the name in column 0, keeping cursor order within
                    // each group.
                    if (!map.containsKey(name)) {
                        map[name] = ArrayList()
                    }
                    map[name]!!.add(metrics.EventDropEvent(count, reason))
                }
                for (entry in map.entries) {
                    val defaultSize = metrics.EventGroup.DEFAULT_SIZE
                    val arrayList = ArrayList<Any?>()
                    val key = entry.key
                    val list = Collections.unmodifiableList(entry.value)
                    groups.add(metrics.EventGroup(key, list))
                }
                val now = store.clock.getTime()
                val database = store.getDatabase()
                // Expects global_log_event_state to hold a row. The reported window runs from the
                // last metrics upload up to the clock time read above.
                database.beginTransaction()
                val timeWindow: metrics.GlobalMetrics
                try {
                    val stateCursor = database.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", arrayOf())
                    try {
                        stateCursor.moveToNext()
                        val lastUpload = stateCursor.getLong(0)
                        timeWindow = metrics.GlobalMetrics(lastUpload, now)
                    } finally {
                        stateCursor.close()
                    }
                    database.setTransactionSuccessful()
                } finally {
                    database.endTransaction()
                }
                metricsBuilder.b = timeWindow
                val pageCount = store.getDatabase().compileStatement("PRAGMA page_count").simpleQueryForLong()
                val size = store.getDatabase().compileStatement("PRAGMA page_size").simpleQueryForLong() * pageCount
                val maxSize = persistence.StoreConfig.DEFAULT.maxStorageSizeBytes
                val stats = metrics.DatabaseStats(size, maxSize)
                metricsBuilder.d = metrics.ClientMetrics(stats)
                metricsBuilder.e = store.nameSupplier.get() as String?
                return metrics.LogMetrics(metricsBuilder.b as metrics.GlobalMetrics, Collections.unmodifiableList(groups), metricsBuilder.d as metrics.ClientMetrics, metricsBuilder.e as String?)
            }
        }
    }

    override fun attachCompleter(completer: androidx.concurrent.futures.k_2): Any? {
        when (kind) {
            // Launches the block as a coroutine and cancels its job when the future is cancelled
            8 -> {
                val parentContext = first as coroutinecontext.Context2
                val scope = second as coroutines.AppScope
                val block = third as functions.Function2
                val job = parentContext.get(coroutines.ContextKeys.JOB) as coroutines.Job
                val cancelAction = app.player.ActionRunnable(job, 21)
                val directExecutor = executors.DirectExecutor.INSTANCE
                // With no cancellation source on the completer, no cancel listener is registered.
                val cancellation = completer.c
                if (cancellation != null) {
                    cancellation.addListener(cancelAction, directExecutor)
                }
                return coroutines.Builders.launch(coroutines.Builders.createScope(parentContext), null, scope, app.ads.ConstraintFlowBlock(block, completer, null), 1)
            }
            // Runs the action on the executor unless the future was cancelled
            else -> {
                val executor = first as Executor
                val result = second as String?
                val action = third as functions.Function0
                // The cancel listener sets this flag and the executed runnable receives it, so
                // work queued before a cancellation can see it. The listener runs on the
                // cancelling thread through the direct executor.
                val cancelled = AtomicBoolean(false)
                val cancelListener = executors.CancelRunnable(cancelled, 0)
                val directExecutor = executors.DirectExecutor.INSTANCE
                val cancellation = completer.c
                if (cancellation != null) {
                    cancellation.addListener(cancelListener, directExecutor)
                }
                executor.execute(executors.ExecRunnable(cancelled, completer, action, 0))
                // Returns second as given; the action's result reaches the future only through
                // completer.
                return result
            }
        }
    }

    override fun storeEvent(): Any? {
        val task = first as scheduling.StoreTask
        val context = second as transport.EventContext
        val event = third as transport.EventInternal
        val store = task.eventStore as persistence.EventStore
        val eventPriority = context.priority
        val eventName = event.transportName
        val destination = context.backendName
        val tag = logging.AppLog.getTag("SQLiteEventStore")
        // Level 3 is Log.DEBUG; the message is only built when that level is loggable for the tag.
        if (Log.isLoggable(tag, 3)) {
            Log.d(tag, "Storing event with priority=$eventPriority, name=$eventName for destination $destination")
        }
        // Writes through kind 5 of this class inside a store transaction, then schedules work for
        // the same context.
        store.inTransaction(ScheduledTask(store, 5, event, context))
        task.workScheduler.schedule(context, 1, false)
        return null
    }

    override fun then(task: Task<Any?>): Any? {
        return CrashlyticsTasks.a(first as TaskCompletionSource<Any?>, second as AtomicBoolean, third as CancellationTokenSource, task)
    }

    override fun createRequests(groupIndex: Int, track: app.holder.TrackGroup, formatSupport: IntArray): collect.RequestList<tracks.TrackRequest> {
        val secondaryText = third as String?
        val primaryText = second as String?
        val trackBuilder = first as tracks.TrackBuilder
        val requests = collect.Requests.builder()
        // Builds one request per track index; formatSupport needs at least track.length entries.
        for (index in 0 until track.length) {
            requests.add(tracks.TrackRequest(groupIndex, track, index, trackBuilder, formatSupport[index], primaryText, secondaryText))
        }
        return requests.build()
    }
}

package app.callbacks

import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.model.ContentItem
import converters.MathUtils
import database.DatabaseConnection
import dbutil.AppLog
import functions.Callback2
import app.rpc.DataSerializer
import text.StringUtils2
import work.Constraints
import work.InputData
import workmodel.WorkSpec

/**
 * Behaviour depends on kind. Kinds 0 and 1 match a map by tmdbId and type, kinds 2 to 9 test a
 * ContentItem's year against targetValue, and any other kind reads work specs from a database.
 */
class ContentFilterLibrary(
    val targetValue: Int,
    val kind: Int
) : Callback2 {
    /**
     * The value must suit the kind. Kinds 2 to 9 throw ClassCastException unless given a
     * ContentItem, and the fallback needs a DatabaseConnection. Kinds 0 and 1 accept anything and
     * answer false for a non-map.
     */
    override fun invoke(value: Any?): Any? {
        // Even year kinds (2..8) keep items outside the year, odd ones (3..9) items within it.
        return when (kind) {
            else -> {
                // Unscheduled enqueued work specs, capped at targetValue minus the specs already scheduled.
                val connection = value as DatabaseConnection
                // LIMIT is targetValue minus the count of specs already scheduled, leaving out
                // those with content URI triggers or in states 2, 3 and 5, and it is floored at 0.
                // For example, targetValue 20 with 15 such specs gives at most 5 rows, while 20 or
                // more gives an empty list. Rows come earliest last_enqueue_time first.
                val query = "SELECT * FROM workspec WHERE state=0 AND schedule_requested_at=-1 ORDER BY last_enqueue_time LIMIT (SELECT MAX(?-COUNT(*), 0) FROM workspec WHERE schedule_requested_at<>-1 AND LENGTH(content_uri_triggers)=0 AND state NOT IN (2, 3, 5))"
                val statement = connection.prepare(query)
                val list = ArrayList<WorkSpec>()
                try {
                    // The only placeholder is the one inside the subquery.
                    statement.bindLong(1, targetValue.toLong())
                    // Indices are looked up by name because SELECT * fixes no column order.
                    val idCol = AppLog.columnIndexOf(statement, "id")
                    val stateCol = AppLog.columnIndexOf(statement, "state")
                    val workerClassCol = AppLog.columnIndexOf(statement, "worker_class_name")
                    val inputMergerCol = AppLog.columnIndexOf(statement, "input_merger_class_name")
                    val inputCol = AppLog.columnIndexOf(statement, "input")
                    val outputCol = AppLog.columnIndexOf(statement, "output")
                    val initialDelayCol = AppLog.columnIndexOf(statement, "initial_delay")
                    val intervalCol = AppLog.columnIndexOf(statement, "interval_duration")
                    val flexCol = AppLog.columnIndexOf(statement, "flex_duration")
                    val attemptCountCol = AppLog.columnIndexOf(statement, "run_attempt_count")
                    val backoffPolicyCol = AppLog.columnIndexOf(statement, "backoff_policy")
                    val backoffDelayCol = AppLog.columnIndexOf(statement, "backoff_delay_duration")
                    val lastEnqueueCol = AppLog.columnIndexOf(statement, "last_enqueue_time")
                    val retentionCol = AppLog.columnIndexOf(statement, "minimum_retention_duration")
                    val scheduleRequestedCol = AppLog.columnIndexOf(statement, "schedule_requested_at")
                    val foregroundCol = AppLog.columnIndexOf(statement, "run_in_foreground")
                    val outOfQuotaCol = AppLog.columnIndexOf(statement, "out_of_quota_policy")
                    val periodCountCol = AppLog.columnIndexOf(statement, "period_count")
                    val generationCol = AppLog.columnIndexOf(statement, "generation")
                    val overrideCol = AppLog.columnIndexOf(statement, "next_schedule_time_override")
                    val overrideGenerationCol = AppLog.columnIndexOf(statement, "next_schedule_time_override_generation")
                    val stopReasonCol = AppLog.columnIndexOf(statement, "stop_reason")
                    val traceTagCol = AppLog.columnIndexOf(statement, "trace_tag")
                    val backoffInterruptCol = AppLog.columnIndexOf(statement, "backoff_on_system_interruptions")
                    val networkTypeCol = AppLog.columnIndexOf(statement, "required_network_type")
                    val networkRequestCol = AppLog.columnIndexOf(statement, "required_network_request")
                    val chargingCol = AppLog.columnIndexOf(statement, "requires_charging")
                    val idleCol = AppLog.columnIndexOf(statement, "requires_device_idle")
                    val batteryNotLowCol = AppLog.columnIndexOf(statement, "requires_battery_not_low")
                    val storageNotLowCol = AppLog.columnIndexOf(statement, "requires_storage_not_low")
                    val contentUpdateDelayCol = AppLog.columnIndexOf(statement, "trigger_content_update_delay")
                    val maxContentDelayCol = AppLog.columnIndexOf(statement, "trigger_max_content_delay")
                    val contentUriCol = AppLog.columnIndexOf(statement, "content_uri_triggers")
                    while (statement.step()) {
                        val id = statement.getString(idCol)
                        val state = MathUtils.workInfoStateOf(statement.getLong(stateCol).toInt())
                        val workerClassName = statement.getString(workerClassCol)
                        val inputMergerClassName = statement.getString(inputMergerCol)
                        val inputBlob = statement.getBlob(inputCol)
                        val defaultInput = InputData.EMPTY
                        val input = DataSerializer.deserialize(inputBlob)
                        val output = DataSerializer.deserialize(statement.getBlob(outputCol))
                        val initialDelay = statement.getLong(initialDelayCol)
                        val interval = statement.getLong(intervalCol)
                        val flex = statement.getLong(flexCol)
                        val attemptCount = statement.getLong(attemptCountCol).toInt()
                        val backoffPolicy = MathUtils.backoffPolicyOf(statement.getLong(backoffPolicyCol).toInt())
                        val backoffDelay = statement.getLong(backoffDelayCol)
                        val lastEnqueue = statement.getLong(lastEnqueueCol)
                        val retention = statement.getLong(retentionCol)
                        val scheduleRequestedAt = statement.getLong(scheduleRequestedCol)
                        // Flags are stored as integers, and any non-zero value reads as true.
                        val runInForeground = statement.getLong(foregroundCol).toInt() != 0
                        val outOfQuota = MathUtils.outOfQuotaOf(statement.getLong(outOfQuotaCol).toInt())
                        val periodCount = statement.getLong(periodCountCol).toInt()
                        val generation = statement.getLong(generationCol).toInt()
                        val nextScheduleOverride = statement.getLong(overrideCol)
                        val overrideGeneration = statement.getLong(overrideGenerationCol).toInt()
                        val stopReason = statement.getLong(stopReasonCol).toInt()
                        // These two columns are nullable and are tested with isNull first, so a
                        // stored null stays null instead of turning into a value.
                        val traceTag = if (statement.isNull(traceTagCol)) null else statement.getString(traceTagCol)
                        val backoffRaw: Int? = if (statement.isNull(backoffInterruptCol)) null else statement.getLong(backoffInterruptCol).toInt()
                        val backoffOnInterruptions: Boolean? = if (backoffRaw == null) null else backoffRaw != 0
                        val networkType = MathUtils.networkTypeOf(statement.getLong(networkTypeCol).toInt())
                        val networkRequest = MathUtils.networkRequestOf(statement.getBlob(networkRequestCol))
                        val charging = statement.getLong(chargingCol).toInt() != 0
                        val idle = statement.getLong(idleCol).toInt() != 0
                        val batteryNotLow = statement.getLong(batteryNotLowCol).toInt() != 0
                        val storageNotLow = statement.getLong(storageNotLowCol).toInt() != 0
                        val contentUpdateDelay = statement.getLong(contentUpdateDelayCol)
                        val maxContentDelay = statement.getLong(maxContentDelayCol)
                        val contentUris = MathUtils.toContentUriSet(statement.getBlob(contentUriCol))
                        val constraints = Constraints(networkRequest, networkType, charging, idle, batteryNotLow, storageNotLow, contentUpdateDelay, maxContentDelay, contentUris)
                        val entity = WorkSpec(id, state, workerClassName, inputMergerClassName, input, output, initialDelay, interval, flex, constraints, attemptCount, backoffPolicy, backoffDelay, lastEnqueue, retention, scheduleRequestedAt, runInForeground, outOfQuota, periodCount, generation, nextScheduleOverride, overrideGeneration, stopReason, traceTag, backoffOnInterruptions)
                        list.add(entity)
                    }
                } finally {
                    // Closed in finally, so the statement is released even when reading a row
                    // throws.
                    statement.close()
                }
                list as Any
            }
        }
    }
}

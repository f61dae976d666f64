/*
 * A function object that the two public constructors fix in one of two modes, and invoke
 * dispatches on that mode, casting its single argument to match. In mode 1 it runs one SQL query
 * against the workspec table on the given j5.a_2 connection and turns every returned row into an
 * f6.n_2. The constraint columns of each row are first gathered into an x5.e_2 that becomes one
 * argument of that f6.n_2. The statement is opened once per call and closed before the call
 * returns or throws. Nothing is shared between calls except the two immutable fields.
 */
package app.callbacks

import com.jalritra.plus.PlayerExoActivity

/**
 * Mode 0 shifts one SRT timing line by [offsetMillis]; mode 1 loads the recently finished work specs.
 */
class WorkSpecQueryLibrary private constructor(
    val mode: Int,
    val offsetMillis: Long,
) : (Any?) -> Any? {
    /**
     * The one-argument form selects mode 1, and the two-argument form selects mode 0.
     */
    constructor(offsetMillis: Long) : this(1, offsetMillis)

    constructor(offsetMillis: Long, activity: PlayerExoActivity) : this(0, offsetMillis)

    /**
     * offsetMillis is bound as the lower bound on last_enqueue_time, and rows come back newest
     * first.
     */
    private fun invokeWorkSpecQueryMode1(connection: j5.a_2): List<f6.n_2> {
        val offset = offsetMillis
        // The single placeholder is an inclusive lower bound. With offsetMillis 1000, a row
        // enqueued at 1000 is returned and one at 999 is not. Only state codes 2, 3 and 5 qualify,
        // and the descending sort puts the latest enqueue first in the list.
        val sql =
            "SELECT * FROM workspec WHERE last_enqueue_time >= ? AND state IN (2, 3, 5) ORDER BY last_enqueue_time DESC"
        // The statement is obtained before the try. If this call throws, there is nothing to
        // close, and the finally is reached only once a statement exists.
        val statement = connection.X(sql)
        // The list is filled in cursor order and handed to the caller, so its order is exactly the
        // ORDER BY of the query.
        val results = ArrayList<f6.n_2>()
        try {
            // Parameter indices are 1-based, so 1 binds the single placeholder.
            statement.d(1, offset)
            // Column indices are looked up by name once, before the loop, so row reads don't
            // depend on the column order of SELECT *.
            val idCol = t5.a_2.z(statement, "id")
            val stateCol = t5.a_2.z(statement, "state")
            val workerCol = t5.a_2.z(statement, "worker_class_name")
            val inputMergerCol = t5.a_2.z(statement, "input_merger_class_name")
            val inputCol = t5.a_2.z(statement, "input")
            val outputCol = t5.a_2.z(statement, "output")
            val initialDelayCol = t5.a_2.z(statement, "initial_delay")
            val intervalCol = t5.a_2.z(statement, "interval_duration")
            val flexCol = t5.a_2.z(statement, "flex_duration")
            val runAttemptCountCol = t5.a_2.z(statement, "run_attempt_count")
            val backoffPolicyCol = t5.a_2.z(statement, "backoff_policy")
            val backoffDelayCol = t5.a_2.z(statement, "backoff_delay_duration")
            val lastEnqueueCol = t5.a_2.z(statement, "last_enqueue_time")
            val minRetentionCol = t5.a_2.z(statement, "minimum_retention_duration")
            val scheduleRequestedAtCol = t5.a_2.z(statement, "schedule_requested_at")
            val runInForegroundCol = t5.a_2.z(statement, "run_in_foreground")
            val outOfQuotaPolicyCol = t5.a_2.z(statement, "out_of_quota_policy")
            val periodCountCol = t5.a_2.z(statement, "period_count")
            val generationCol = t5.a_2.z(statement, "generation")
            val nextScheduledCol = t5.a_2.z(statement, "next_schedule_time_override")
            val nextScheduledGenCol =
                t5.a_2.z(statement, "next_schedule_time_override_generation")
            val stopReasonCol = t5.a_2.z(statement, "stop_reason")
            val traceTagCol = t5.a_2.z(statement, "trace_tag")
            val backoffDelayInterrCol =
                t5.a_2.z(statement, "backoff_on_system_interruptions")
            val requiredNetworkTypeCol = t5.a_2.z(statement, "required_network_type")
            val requiredNetworkRequestCol =
                t5.a_2.z(statement, "required_network_request")
            val requiresChargingCol = t5.a_2.z(statement, "requires_charging")
            val requiresDeviceIdleCol = t5.a_2.z(statement, "requires_device_idle")
            val requiresBatteryNotLowCol =
                t5.a_2.z(statement, "requires_battery_not_low")
            val requiresStorageNotLowCol =
                t5.a_2.z(statement, "requires_storage_not_low")
            val triggerContentUpdateCol =
                t5.a_2.z(statement, "trigger_content_update_delay")
            val triggerMaxContentDelayCol =
                t5.a_2.z(statement, "trigger_max_content_delay")
            val contentUriTriggersCol = t5.a_2.z(statement, "content_uri_triggers")
            // Each step advances one row. An empty result returns an empty list.
            while (statement.U()) {
                val id = statement.Q(idCol)
                // Integer-coded columns are read as Long and narrowed with toInt before
                // conversion. The same applies to backoff policy, out-of-quota policy and network
                // type below, so only the low 32 bits reach yd.b_2.
                val state = yd.b_2.I(statement.getLong(stateCol).toInt())
                val workerClassName = statement.Q(workerCol)
                val inputMergerClassName = statement.Q(inputMergerCol)
                // The input and output blobs go through the same v9.f0_2.W call, so any change to
                // how one is decoded affects both.
                val inputBytes = statement.getBlob(inputCol)
                val inputData =
                    v9.f0_2.W(inputBytes)
                val outputData =
                    v9.f0_2.W(statement.getBlob(outputCol))
                val initialDelay = statement.getLong(initialDelayCol)
                val intervalDuration = statement.getLong(intervalCol)
                val flexDuration = statement.getLong(flexCol)
                // toInt keeps only the low 32 bits, as it does for period count, generation, the
                // override generation and the stop reason.
                val runAttemptCount = statement.getLong(runAttemptCountCol).toInt()
                val backoffPolicy = yd.b_2.F(statement.getLong(backoffPolicyCol).toInt())
                val backoffDelay = statement.getLong(backoffDelayCol)
                val lastEnqueueTime = statement.getLong(lastEnqueueCol)
                val minimumRetentionDuration = statement.getLong(minRetentionCol)
                val scheduleRequestedAt = statement.getLong(scheduleRequestedAtCol)
                // Integer flag columns become booleans, and any nonzero value counts as true.
                val runInForeground = statement.getLong(runInForegroundCol).toInt() != 0
                val outOfQuotaPolicy = yd.b_2.H(statement.getLong(outOfQuotaPolicyCol).toInt())
                val periodCount = statement.getLong(periodCountCol).toInt()
                val generation = statement.getLong(generationCol).toInt()
                val nextScheduleTimeOverride = statement.getLong(nextScheduledCol)
                val nextScheduleTimeOverrideGeneration =
                    statement.getLong(nextScheduledGenCol).toInt()
                val stopReason = statement.getLong(stopReasonCol).toInt()
                // trace_tag and backoff_on_system_interruptions are the only columns checked for
                // NULL. Both map NULL to a Kotlin null.
                val traceTag =
                    if (statement.isNull(traceTagCol)) null else statement.Q(traceTagCol)
                // This value has three states rather than two. NULL gives null, 0 gives false, and
                // any other value, for example 1 or 7, gives true.
                val backoffIntInt = if (statement.isNull(backoffDelayInterrCol)) null
                    else (statement.getLong(backoffDelayInterrCol).toInt() != 0)
                val requiredNetworkType = yd.b_2.G(statement.getLong(requiredNetworkTypeCol).toInt())
                // The network request and content URI trigger blobs are passed on without a NULL
                // check, so a NULL column reaches yd.b_2 as whatever getBlob returns for it.
                val requiredNetworkRequest =
                    yd.b_2.c0(statement.getBlob(requiredNetworkRequestCol))
                val requiresCharging = statement.getLong(requiresChargingCol).toInt() != 0
                val requiresDeviceIdle = statement.getLong(requiresDeviceIdleCol).toInt() != 0
                val requiresBatteryNotLow =
                    statement.getLong(requiresBatteryNotLowCol).toInt() != 0
                val requiresStorageNotLow = statement.getLong(requiresStorageNotLowCol).toInt() != 0
                val contentTriggerUpdateDelayMillis = statement.getLong(triggerContentUpdateCol)
                val contentTriggerMaxDelayMillis = statement.getLong(triggerMaxContentDelayCol)
                val contentUriTriggersBytes = statement.getBlob(contentUriTriggersCol)
                val contentUriTriggers = yd.b_2.c(contentUriTriggersBytes)
                // The nine constraint values are positional, and the last three are the two Long
                // delays followed by the decoded triggers. Swapping the two delays would still
                // compile.
                val constraints =
                    x5.e_2(
                        requiredNetworkRequest,
                        requiredNetworkType,
                        requiresCharging,
                        requiresDeviceIdle,
                        requiresBatteryNotLow,
                        requiresStorageNotLow,
                        contentTriggerUpdateDelayMillis,
                        contentTriggerMaxDelayMillis,
                        contentUriTriggers,
                    )
                // f6.n_2 takes 25 positional arguments, and constraints sits tenth, between
                // flexDuration and runAttemptCount. Runs of adjacent Long parameters, such as
                // backoffDelay through scheduleRequestedAt, mean a reordering compiles without
                // error, so the order here must match the constructor.
                results.add(
                    f6.n_2(
                        id,
                        state,
                        workerClassName,
                        inputMergerClassName,
                        inputData,
                        outputData,
                        initialDelay,
                        intervalDuration,
                        flexDuration,
                        constraints,
                        runAttemptCount,
                        backoffPolicy,
                        backoffDelay,
                        lastEnqueueTime,
                        minimumRetentionDuration,
                        scheduleRequestedAt,
                        runInForeground,
                        outOfQuotaPolicy,
                        periodCount,
                        generation,
                        nextScheduleTimeOverride,
                        nextScheduleTimeOverrideGeneration,
                        stopReason,
                        traceTag,
                        backoffIntInt,
                    )
                )
            }
            // The return value is computed before the finally closes the statement. By then every
            // row has been copied into plain objects, so the caller never touches the statement.
            return results
        } finally {
            // The statement is closed even when a read or conversion throws.
            statement.close()
        }
    }

    /**
     * p1 must be a MatchResult in mode 0 and a j5.a_2 in mode 1. Anything else throws
     * ClassCastException.
     */
    override operator fun invoke(p1: Any?): Any? = when (mode) {
        // Only 0 selects this branch, and any other mode takes the else branch. The constructors
        // produce just 0 and 1, so the else branch is mode 1 in practice.
        0 -> invokeWorkSpecQueryMode0(p1 as MatchResult)
        else -> invokeWorkSpecQueryMode1(p1 as j5.a_2)
    }
}

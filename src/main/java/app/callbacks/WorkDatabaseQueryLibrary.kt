package app.callbacks

import app.util.BiometricCallback
import converters.MathUtils
import database.DatabaseConnection
import dataio.InputData
import dbutil.AppLog
import helpers.TextHelpers
import workconfig.Constraints
import workmodel.WorkSpec

/**
 * Runs one fixed statement per kind, with value bound as its only parameter. For kinds 1 to 15, p1
 * must be a DatabaseConnection. Kind 0 ignores p1, and any other kind needs p1 to be a String.
 */
class WorkDatabaseQueryLibrary(
    val value: String,
    val kind: Int
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            1 -> {
                (p1 as DatabaseConnection).prepare("SELECT work_spec_id FROM dependency WHERE prerequisite_id=?").also { statement ->
                    try {
                        // Parameter indices start at 1. Because also is inline, each return inside
                        // it exits invoke directly. The finally block still closes the statement
                        // on that return and when bind or step throws.
                        statement.bindText(1, value)
                        // An empty list means no row names value as a prerequisite.
                        val arrayList = ArrayList<String?>()
                        while (statement.step()) {
                            arrayList.add(statement.getText(0))
                        }
                        return arrayList
                    } finally {
                        statement.close()
                    }
                }
            }
            2 -> {
                (p1 as DatabaseConnection).prepare("SELECT COUNT(*)=0 FROM dependency WHERE work_spec_id=? AND prerequisite_id IN (SELECT id FROM workspec WHERE state!=2)").also { statement ->
                    try {
                        statement.bindText(1, value)
                        // COUNT(*) always yields exactly one row. The result is true when no
                        // prerequisite of value has a state other than 2, and that includes having
                        // no prerequisites at all.
                        return if (statement.step()) statement.getLong(0).toInt() != 0 else false
                    } finally {
                        statement.close()
                    }
                }
            }
            3 -> {
                (p1 as DatabaseConnection).prepare("SELECT long_value FROM Preference where `key`=?").also { statement ->
                    try {
                        statement.bindText(1, value)
                        return if (statement.step()) {
                            // The isNull check keeps a stored NULL apart from 0, since SQLite
                            // reads NULL as 0 through getLong. A missing key also gives null.
                            if (statement.isNull(0)) null else statement.getLong(0)
                        } else {
                            null
                        }
                    } finally {
                        statement.close()
                    }
                }
            }
            4 -> {
                (p1 as DatabaseConnection).prepare("DELETE FROM SystemIdInfo where work_spec_id=?").also { statement ->
                    try {
                        statement.bindText(1, value)
                        // A DELETE returns no rows, so one step() only executes it. Matching zero
                        // rows is not an error, and nothing reports how many were removed.
                        statement.step()
                        return Unit
                    } finally {
                        statement.close()
                    }
                }
            }
            5 -> {
                (p1 as DatabaseConnection).prepare("SELECT name FROM workname WHERE work_spec_id=?").also { statement ->
                    try {
                        statement.bindText(1, value)
                        val arrayList = ArrayList<String?>()
                        while (statement.step()) {
                            arrayList.add(statement.getText(0))
                        }
                        return arrayList
                    } finally {
                        statement.close()
                    }
                }
            }
            6 -> {
                (p1 as DatabaseConnection).prepare("DELETE from WorkProgress where work_spec_id=?").also { statement ->
                    try {
                        statement.bindText(1, value)
                        statement.step()
                        return Unit
                    } finally {
                        statement.close()
                    }
                }
            }
            7 -> {
                (p1 as DatabaseConnection).prepare("SELECT * FROM workspec WHERE id=?").also { statement ->
                    try {
                        statement.bindText(1, value)
                        // Column positions are looked up by name before stepping, so the order of
                        // the SELECT * columns does not matter.
                        val columnIndexOrThrow = AppLog.columnIndex(statement, "id")
                        val columnIndexOrThrow2 = AppLog.columnIndex(statement, "state")
                        val columnIndexOrThrow3 = AppLog.columnIndex(statement, "worker_class_name")
                        val columnIndexOrThrow4 = AppLog.columnIndex(statement, "input_merger_class_name")
                        val columnIndexOrThrow5 = AppLog.columnIndex(statement, "input")
                        val columnIndexOrThrow6 = AppLog.columnIndex(statement, "output")
                        val columnIndexOrThrow7 = AppLog.columnIndex(statement, "initial_delay")
                        val columnIndexOrThrow8 = AppLog.columnIndex(statement, "interval_duration")
                        val columnIndexOrThrow9 = AppLog.columnIndex(statement, "flex_duration")
                        val columnIndexOrThrow10 = AppLog.columnIndex(statement, "run_attempt_count")
                        val columnIndexOrThrow11 = AppLog.columnIndex(statement, "backoff_policy")
                        val columnIndexOrThrow12 = AppLog.columnIndex(statement, "backoff_delay_duration")
                        val columnIndexOrThrow13 = AppLog.columnIndex(statement, "last_enqueue_time")
                        val columnIndexOrThrow14 = AppLog.columnIndex(statement, "minimum_retention_duration")
                        val columnIndexOrThrow15 = AppLog.columnIndex(statement, "schedule_requested_at")
                        val columnIndexOrThrow16 = AppLog.columnIndex(statement, "run_in_foreground")
                        val columnIndexOrThrow17 = AppLog.columnIndex(statement, "out_of_quota_policy")
                        val columnIndexOrThrow18 = AppLog.columnIndex(statement, "period_count")
                        val columnIndexOrThrow19 = AppLog.columnIndex(statement, "generation")
                        val columnIndexOrThrow20 = AppLog.columnIndex(statement, "next_schedule_time_override")
                        val columnIndexOrThrow21 = AppLog.columnIndex(statement, "next_schedule_time_override_generation")
                        val columnIndexOrThrow22 = AppLog.columnIndex(statement, "stop_reason")
                        val columnIndexOrThrow23 = AppLog.columnIndex(statement, "trace_tag")
                        val columnIndexOrThrow24 = AppLog.columnIndex(statement, "backoff_on_system_interruptions")
                        val columnIndexOrThrow25 = AppLog.columnIndex(statement, "required_network_type")
                        val columnIndexOrThrow26 = AppLog.columnIndex(statement, "required_network_request")
                        val columnIndexOrThrow27 = AppLog.columnIndex(statement, "requires_charging")
                        val columnIndexOrThrow28 = AppLog.columnIndex(statement, "requires_device_idle")
                        val columnIndexOrThrow29 = AppLog.columnIndex(statement, "requires_battery_not_low")
                        val columnIndexOrThrow30 = AppLog.columnIndex(statement, "requires_storage_not_low")
                        val columnIndexOrThrow31 = AppLog.columnIndex(statement, "trigger_content_update_delay")
                        val columnIndexOrThrow32 = AppLog.columnIndex(statement, "trigger_max_content_delay")
                        val columnIndexOrThrow33 = AppLog.columnIndex(statement, "content_uri_triggers")
                        // Only the first row is read, and no match returns null.
                        return if (statement.step()) {
                            // Integer flags become true for any nonzero value. Constraints takes
                            // the network request (column 26) before the network type (column 25).
                            // Only traceTag and backoffOnSystemInterruptions turn a stored NULL
                            // into null.
                            WorkSpec(
                                id = statement.getText(columnIndexOrThrow),
                                state = MathUtils.toState(statement.getLong(columnIndexOrThrow2).toInt()),
                                workerClassName = statement.getText(columnIndexOrThrow3),
                                inputMergerClassName = statement.getText(columnIndexOrThrow4),
                                input = InputData.fromByteArray(statement.getBlob(columnIndexOrThrow5)),
                                output = InputData.fromByteArray(statement.getBlob(columnIndexOrThrow6)),
                                initialDelay = statement.getLong(columnIndexOrThrow7),
                                intervalDuration = statement.getLong(columnIndexOrThrow8),
                                flexDuration = statement.getLong(columnIndexOrThrow9),
                                constraints = Constraints(
                                    MathUtils.toNetworkRequest(statement.getBlob(columnIndexOrThrow26)),
                                    MathUtils.toNetworkType(statement.getLong(columnIndexOrThrow25).toInt()),
                                    statement.getLong(columnIndexOrThrow27).toInt() != 0,
                                    statement.getLong(columnIndexOrThrow28).toInt() != 0,
                                    statement.getLong(columnIndexOrThrow29).toInt() != 0,
                                    statement.getLong(columnIndexOrThrow30).toInt() != 0,
                                    statement.getLong(columnIndexOrThrow31),
                                    statement.getLong(columnIndexOrThrow32),
                                    MathUtils.toContentUriTriggers(statement.getBlob(columnIndexOrThrow33))
                                ),
                                runAttemptCount = statement.getLong(columnIndexOrThrow10).toInt(),
                                backoffPolicy = MathUtils.toBackoffPolicy(statement.getLong(columnIndexOrThrow11).toInt()),
                                backoffDelayDuration = statement.getLong(columnIndexOrThrow12),
                                lastEnqueueTime = statement.getLong(columnIndexOrThrow13),
                                minimumRetentionDuration = statement.getLong(columnIndexOrThrow14),
                                scheduleRequestedAt = statement.getLong(columnIndexOrThrow15),
                                runInForeground = statement.getLong(columnIndexOrThrow16).toInt() != 0,
                                outOfQuotaPolicy = MathUtils.toOutOfQuotaPolicy(statement.getLong(columnIndexOrThrow17).toInt()),
                                periodCount = statement.getLong(columnIndexOrThrow18).toInt(),
                                generation = statement.getLong(columnIndexOrThrow19).toInt(),
                                nextScheduleTimeOverride = statement.getLong(columnIndexOrThrow20),
                                nextScheduleTimeOverrideGeneration = statement.getLong(columnIndexOrThrow21).toInt(),
                                stopReason = statement.getLong(columnIndexOrThrow22).toInt(),
                                traceTag = if (statement.isNull(columnIndexOrThrow23)) null else statement.getText(columnIndexOrThrow23),
                                backoffOnSystemInterruptions = if (statement.isNull(columnIndexOrThrow24)) {
                                    null
                                } else {
                                    statement.getLong(columnIndexOrThrow24).toInt() != 0
                                }
                            )
                        } else {
                            null
                        }
                    } finally {
                        statement.close()
                    }
                }
            }
            8 -> {
                (p1 as DatabaseConnection).prepare("SELECT state FROM workspec WHERE id=?").also { statement ->
                    try {
                        statement.bindText(1, value)
                        return if (statement.step()) {
                            // A NULL state returns null instead of passing through
                            // MathUtils.toState, and so does a missing row.
                            var value2: Int? = null
                            if (!statement.isNull(0)) {
                                value2 = statement.getLong(0).toInt()
                            }
                            value2?.let { MathUtils.toState(it) }
                        } else {
                            null
                        }
                    } finally {
                        statement.close()
                    }
                }
            }
            9 -> {
                (p1 as DatabaseConnection).prepare("UPDATE workspec SET stop_reason = CASE WHEN state=1 THEN 1 ELSE -256 END, state=5 WHERE id=?").also { statement ->
                    try {
                        // SET expressions see the row as it was before the update, so the CASE
                        // tests the old state even though state is assigned in the same statement.
                        // A previous state of 1 gives stop_reason 1; any other gives -256.
                        statement.bindText(1, value)
                        statement.step()
                        // Kinds 9, 11 and 14 call totalChangedRows after step(), so the update has
                        // already run by then. Kinds 4, 6 and 12 return Unit.
                        return BiometricCallback.totalChangedRows(p1)
                    } finally {
                        statement.close()
                    }
                }
            }
            10 -> {
                (p1 as DatabaseConnection).prepare("SELECT id FROM workspec WHERE state NOT IN (2, 3, 5) AND id IN (SELECT work_spec_id FROM worktag WHERE tag=?)").also { statement ->
                    try {
                        // States 2, 3 and 5 are left out, and the tag must match exactly.
                        statement.bindText(1, value)
                        val arrayList = ArrayList<String?>()
                        while (statement.step()) {
                            arrayList.add(statement.getText(0))
                        }
                        return arrayList
                    } finally {
                        statement.close()
                    }
                }
            }
            11 -> {
                (p1 as DatabaseConnection).prepare("UPDATE workspec SET run_attempt_count=0 WHERE id=?").also { statement ->
                    try {
                        statement.bindText(1, value)
                        statement.step()
                        return BiometricCallback.totalChangedRows(p1)
                    } finally {
                        statement.close()
                    }
                }
            }
            12 -> {
                (p1 as DatabaseConnection).prepare("UPDATE workspec SET period_count=period_count+1 WHERE id=?").also { statement ->
                    try {
                        // The increment happens inside SQL, so period_count needs no prior read.
                        // An unknown id changes nothing.
                        statement.bindText(1, value)
                        statement.step()
                        return Unit
                    } finally {
                        statement.close()
                    }
                }
            }
            13 -> {
                (p1 as DatabaseConnection).prepare("SELECT output FROM workspec WHERE id IN\n             (SELECT prerequisite_id FROM dependency WHERE work_spec_id=?)").also { statement ->
                    try {
                        statement.bindText(1, value)
                        val arrayList = ArrayList<Any?>()
                        while (statement.step()) {
                            // There is one entry per matching prerequisite. With no ORDER BY, the
                            // order is whatever SQLite returns. The newline in the SQL text is
                            // plain whitespace.
                            arrayList.add(InputData.fromByteArray(statement.getBlob(0)))
                        }
                        return arrayList
                    } finally {
                        statement.close()
                    }
                }
            }
            14 -> {
                (p1 as DatabaseConnection).prepare("UPDATE workspec SET run_attempt_count=run_attempt_count+1 WHERE id=?").also { statement ->
                    try {
                        statement.bindText(1, value)
                        statement.step()
                        return BiometricCallback.totalChangedRows(p1)
                    } finally {
                        statement.close()
                    }
                }
            }
            15 -> {
                (p1 as DatabaseConnection).prepare("SELECT DISTINCT tag FROM worktag WHERE work_spec_id=?").also { statement ->
                    try {
                        // DISTINCT collapses a tag stored more than once for the same work.
                        statement.bindText(1, value)
                        val arrayList = ArrayList<String?>()
                        while (statement.step()) {
                            arrayList.add(statement.getText(0))
                        }
                        return arrayList
                    } finally {
                        statement.close()
                    }
                }
            }
        }
    }
}

/*
 * Holds the settings for opening WorkDatabase through Room: an optional open-helper factory,
 * executors, thread and migration flags, and registered migrations. Callers set the mutable fields
 * and call addMigrations. Journal mode, auto-close timeout, the multi-instance flag and the
 * database class are vals, so they keep their initial values.
 */
package app.callback

import android.content.Context
import androidx.room.RoomDatabase.JournalMode
import androidx.room.RoomDatabase.MigrationContainer as CodeToggleTask
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteOpenHelper.Factory as OpenHelperFactory
import androidx.work.impl.WorkDatabase

import java.util.concurrent.Executor

class DatabaseBuilder(
    val context: Context,
    val name: String?
) {
    var factory: OpenHelperFactory? = null


    var queryExecutor: Executor? = null
    var transactionExecutor: Executor? = null

    var allowMainThreadQueries = false
    var requireMigration = false
    var dropAllTablesOnMigration = false

    val typeConverters: MutableList<Any> = mutableListOf()

    val callbacks: MutableList<Any> = mutableListOf()

    val journalMode: JournalMode = JournalMode.AUTOMATIC

    val autoCloseTimeout: Long = -1

    val migrationContainer = CodeToggleTask()
    val suppressedMigrations = mutableSetOf<Any>()
    val migrationVersions = mutableSetOf<Int>()

    val queryInterceptors = mutableListOf<Any>()

    var writeAheadLogging = true
    val multiInstanceEnabled = true

    val databaseClass = WorkDatabase::class

    fun addMigrations(
        vararg migrations: Migration
    ) {
        // Both ends of each migration are recorded, so 1→2 and 2→3 leave {1, 2, 3}, with the
        // shared version 2 stored once.
        for (migration in migrations) {
            migrationVersions.add(migration.startVersion)
            migrationVersions.add(migration.endVersion)
        }
        // Registration happens in a second pass, after every version is recorded.
        for (migration in migrations) {
            migrationContainer.addMigration(migration)
        }
    }

}

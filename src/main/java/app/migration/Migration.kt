package app.migration

import androidx.sqlite.SQLiteConnection as DatabaseConnection
import androidx.room.driver.SupportSQLiteConnection as DriverConnection
import androidx.sqlite.db.SupportSQLiteDatabase as SupportDatabase

/**
 * Subclasses must override migrate2 or migrate3. If neither is overridden, a DriverConnection
 * reaches the default migrate3, and any other connection fails in migrate2, so both paths end in
 * NotImplementedError.
 */
abstract class Migration(
    @JvmField val startVersion: Int,
    @JvmField val endVersion: Int
) {

    /**
     * Should run the necessary migrations.
     *
     * This default implementation only supports a [DriverConnection] and delegates
     * to [migrate3] with its support database. Any other connection requires
     * overriding this function.
     *
     * @param connection The connection to the database
     */
    open fun migrate2(connection: DatabaseConnection) {
        if (connection is DriverConnection) {
            migrate3(connection.db)
        } else {
            throw NotImplementedError(
                "Migration functionality with a provided SQLiteDriver requires overriding " +
                        "the migrate(SQLiteConnection) function."
            )
        }
    }

    /**
     * Should run the necessary migrations.
     *
     * @param db The SQLite database.
     */
    open fun migrate3(db: SupportDatabase) {
        throw NotImplementedError(
            "Migration functionality with a SupportSQLiteDatabase (without a provided " +
                    "SQLiteDriver) requires overriding the migrate(SupportSQLiteDatabase) function."
        )
    }
}

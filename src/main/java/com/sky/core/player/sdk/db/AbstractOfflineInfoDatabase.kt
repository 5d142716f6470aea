/*
 * Defines the Room database over the offline and states tables at schema version 3, together with
 * the migrations between versions. The 1→2 upgrade adds a timestamp column if it is missing,
 * stamps every row with the current time, creates the states table and deletes a separate
 * pendingDeletionDownloads database file. The 2→3 upgrade adds a nullable metadata column. The
 * downgrades are no-ops, so the newer columns and table stay in place. Each migration holds a
 * context field that must be assigned before Room runs it.
 */
package com.sky.core.player.sdk.db

import android.database.sqlite.SQLiteException
import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.File

@Database(entities = [OfflineInfo::class, OfflineState::class], exportSchema = false, version = 3)
@TypeConverters(DatabaseConverters::class)
internal abstract class AbstractOfflineInfoDatabase : RoomDatabase(), OfflineInfoDatabase {
    companion object {
        // Probes the table by selecting the given columns; a failing query means at least one is missing.
        private fun hasColumns(database: SupportSQLiteDatabase, tableName: String, columns: Array<String>): Boolean {
            // joinToString uses ", " as the separator, so ["a","b"] becomes "a, b", which is a
            // valid select list.
            val columnList = columns.joinToString()

            try {
                // A missing column makes the statement fail when it is prepared, so an empty table
                // still counts as having the columns.
                database.query("select $columnList from $tableName").use { it.moveToFirst() }
            } catch (exception: SQLiteException) {
                return false
            }

            return true
        }

        val UPGRADE_1_2 = object : MigrationWithContext(1, 2) {
            private fun dropPendingDeletionDownloads() {
                val schedulesPendingDeletionDownloads = context.getDatabasePath("pendingDeletionDownloads.db")
                    .takeIf(File::exists)

                schedulesPendingDeletionDownloads?.delete()
            }

            override fun migrate(db: SupportSQLiteDatabase) {
                // The guard stops the migration from failing when the column already exists.
                if (!hasColumns(db, "offline", arrayOf("timestamp"))) {
                    db.execSQL("alter table offline add column timestamp INTEGER NOT NULL DEFAULT 0;")
                }
                // Every existing row gets the migration time and loses the default of 0.
                db.execSQL("update offline set timestamp  = ${System.currentTimeMillis()};")
                // These columns match those declared by OfflineState.
                db.execSQL("create table states ( "+
                        " _id TEXT NOT NULL PRIMARY KEY, "+
                        "  contentId TEXT NOT NULL, "+
                        "  transactionId TEXT NOT NULL, "+
                        "  assetId TEXT NOT NULL, "+
                        "  url TEXT NOT NULL, "+
                        "  state TEXT NOT NULL, "+
                        "  ovp_state TEXT NOT NULL "+
                        ")")

                // The file is deleted only if it exists, and the result of the delete is ignored.
                dropPendingDeletionDownloads()
            }
        }

        val DOWNGRADE_2_1 = object : MigrationWithContext(2, 1) {
            // The empty body leaves the timestamp column and the states table in place.
            override fun migrate(database: SupportSQLiteDatabase) { }
        }

        val UPGRADE_2_3 = object : MigrationWithContext(2, 3) {
            override fun migrate(db: SupportSQLiteDatabase) {
                if (!hasColumns(db, "offline", arrayOf("metadata"))) {
                    // The column is nullable and defaults to NULL, so existing rows need no value;
                    // this matches the nullable OfflineInfo.metadata.
                    db.execSQL("alter table offline add column metadata TEXT DEFAULT NULL;")
                }
            }
        }

        val DOWNGRADE_3_2 = object : MigrationWithContext(3, 2) {
            override fun migrate(database: SupportSQLiteDatabase) { }
        }
    }
}

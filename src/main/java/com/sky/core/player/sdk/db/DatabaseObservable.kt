/*
 * Told when a table of one of the SDK's databases changes (contentId null: the whole table) and when
 * a database was wiped by a destructive migration.
 */
package com.sky.core.player.sdk.db

interface DatabaseObservable {
    fun onDatabaseChanged(databaseName: String, tableName: String, contentId: String?)

    fun onDestructiveDatabaseMigration(databaseName: String)
}

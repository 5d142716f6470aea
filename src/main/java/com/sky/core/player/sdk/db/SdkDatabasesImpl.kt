/*
 * Holds the SDK's databases and fans out change notifications to registered observers; the offline
 * database is built with this instance so its DAO can report changes, and a destructive-migration
 * callback records which databases were wiped.
 */
package com.sky.core.player.sdk.db

import android.content.Context

class SdkDatabasesImpl(applicationContext: Context) : SdkDatabases() {
    private val observables = mutableListOf<DatabaseObservable>()
    /**
     * Declared before offlineDb so it is already initialized when OfflineInfoDatabaseImpl is
     * constructed with this instance.
     */
    internal val destructiveMigrationCallback = DestructiveMigrationCallback()
    override val offlineDb: OfflineInfoDatabase = OfflineInfoDatabaseImpl(applicationContext, this)

    internal fun notifyDatabaseChanged(
        databaseName: String,
        tableName: String,
        contentId: String?
    ) {
        observables.forEach {
            it.onDatabaseChanged(
                databaseName,
                tableName,
                contentId
            )
        }
    }

    /*
     * Will notify of changes from this point in time.
     * Will notify of destructive migrations recorded so far.
     */
    override fun registerDatabaseObservable(observable: DatabaseObservable) {
        // Recorded migrations are replayed before the observer is added, so a late observer still
        // learns of them.
        destructiveMigrationCallback.names().forEach {
            observable.onDestructiveDatabaseMigration(it)
        }
        observables.add(observable)
    }
}

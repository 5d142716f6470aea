/*
 * Wraps the Room DAO of the download states table, passing reads straight through and, after each
 * write or delete, notifying SdkDatabasesImpl observers of a change to the states table in
 * offline.db.
 */
package com.sky.core.player.sdk.db

internal class OfflineStateDaoImpl(
    private val database: OfflineInfoDatabaseImpl,
    private val sdkDatabases: SdkDatabasesImpl,
) : OfflineStateDao {

    override fun all(): List<OfflineState> = database.db.offlineStateDao().all()

    override fun createOrUpdate(state: OfflineState) {
        database.db.offlineStateDao().createOrUpdate(state)
        sdkDatabases.notifyDatabaseChanged("offline.db", "states", state.contentId)
    }

    override fun delete(state: OfflineState) {
        database.db.offlineStateDao().delete(state)
        sdkDatabases.notifyDatabaseChanged("offline.db", "states", state.contentId)
    }
}

/*
 * Wraps the Room DAO of the offline database, passing reads straight through and, after each
 * delete or clear, notifying SdkDatabasesImpl observers of a change to the offline table in
 * offline.db.
 */
package com.sky.core.player.sdk.db

class OfflineInfoDaoImpl(private val database: OfflineInfoDatabaseImpl,
                         private val sdkDatabases: SdkDatabasesImpl) : OfflineInfoDao {

    override fun all(): List<OfflineInfo> = database.db.offlineInfoDao().all()

    override fun get(contentId: String): OfflineInfo? = database.db.offlineInfoDao().get(contentId)

    override fun delete(info: OfflineInfo) {
        database.db.offlineInfoDao().delete(info)
        sdkDatabases.notifyDatabaseChanged(
            "offline.db",
            "offline",
            info.contentId
        )
    }

    override fun clear() {
        database.db.offlineInfoDao().clear()
        // A null content id tells observers the whole table changed rather than one entry.
        sdkDatabases.notifyDatabaseChanged(
            "offline.db",
            "offline",
            null
        )
    }
}

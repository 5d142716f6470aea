/*
 * The offline database as the SDK uses it: the Room database "offline.db" ([db], with its
 * migrations and the destructive-migration callback), seen through DAO wrappers that tell the
 * SDK's database observers of each change.
 */
package com.sky.core.player.sdk.db

import android.content.Context
import androidx.room.Room

class OfflineInfoDatabaseImpl internal constructor(
    applicationContext: Context,
    sdkDatabases: SdkDatabasesImpl,
) : OfflineInfoDatabase {
    internal val db: AbstractOfflineInfoDatabase = run {
        val migrations = arrayOf(
            AbstractOfflineInfoDatabase.UPGRADE_1_2,
            AbstractOfflineInfoDatabase.DOWNGRADE_2_1,
            AbstractOfflineInfoDatabase.UPGRADE_2_3,
            AbstractOfflineInfoDatabase.DOWNGRADE_3_2,
        )
        migrations.forEach { it.context = applicationContext }
        Room.databaseBuilder(applicationContext, AbstractOfflineInfoDatabase::class.java, DATABASE_NAME)
            .addMigrations(*migrations)
            .fallbackToDestructiveMigration()
            .addCallback(sdkDatabases.destructiveMigrationCallback)
            .build()
    }

    private val offlineInfoDao = OfflineInfoDaoImpl(this, sdkDatabases)
    private val offlineStateDao = OfflineStateDaoImpl(this, sdkDatabases)

    override fun offlineInfoDao(): OfflineInfoDao = offlineInfoDao

    override fun offlineStateDao(): OfflineStateDao = offlineStateDao

    companion object {
        const val DATABASE_NAME = "offline.db"
    }
}

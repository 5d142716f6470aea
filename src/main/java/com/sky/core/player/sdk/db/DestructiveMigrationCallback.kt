/*
 * Room callback that records the names of the SDK's databases that a destructive migration wiped,
 * so observers registered later still learn of them (SdkDatabasesImpl replays them).
 */
package com.sky.core.player.sdk.db

import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import java.io.File

internal class DestructiveMigrationCallback : RoomDatabase.Callback() {
    private val names = mutableSetOf<String>()

    override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
        synchronized(names) { names.add(db.path?.let { File(it).name } ?: "") }
    }

    fun names(): List<String> = synchronized(names) { names.toList() }
}

/*
 * Room type converters that store untyped hash maps as JSON text through Gson and store the two
 * download-state enums by constant name, reading the names back with valueOf.
 */
package com.sky.core.player.sdk.db

import androidx.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sky.core.player.sdk.common.downloads.DownloadState
import com.sky.core.player.sdk.common.downloads.OvpDownloadState

class DatabaseConverters {

    @TypeConverter
    fun fromString(value: String?): HashMap<*, *>? {
        val type = object : TypeToken<HashMap<Any?, Any?>>() {}.type
        // A null value gives a null map; with Any type arguments, Gson reads JSON numbers back as
        // Double by default.
        return Gson().fromJson(value, type)
    }

    @TypeConverter
    fun fromStringMap(map: HashMap<*, *>?): String {
        return Gson().toJson(map)
    }

    @TypeConverter
    fun fromDownloadState(downloadState: DownloadState?): String? {
        return downloadState?.name
    }

    @TypeConverter
    fun toDownloadState(name: String?): DownloadState? {
        // valueOf throws IllegalArgumentException for a stored name that matches no constant, so
        // renaming a constant breaks reading existing rows.
        return name?.let { DownloadState.valueOf(it) }
    }

    @TypeConverter
    fun fromOvpDownloadState(downloadState: OvpDownloadState?): String? {
        return downloadState?.name
    }

    @TypeConverter
    fun toOvpDownloadState(name: String?): OvpDownloadState? {
        return name?.let { OvpDownloadState.valueOf(it) }
    }
}

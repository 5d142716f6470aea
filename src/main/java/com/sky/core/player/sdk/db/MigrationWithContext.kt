/*
 * A Room migration base that carries an Android Context; reading the context before it is assigned
 * throws.
 */
package com.sky.core.player.sdk.db

import android.content.Context
import androidx.room.migration.Migration
import kotlin.properties.Delegates

internal abstract class MigrationWithContext(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
    internal var context: Context by Delegates.notNull()
}

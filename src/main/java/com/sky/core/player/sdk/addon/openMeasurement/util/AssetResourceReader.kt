/*
 * Reads "<name>.<extension>" from the app's assets as UTF-8 text; null when there is no such
 * asset.
 */
package com.sky.core.player.sdk.addon.openMeasurement.util

import android.content.Context
import java.io.IOException

internal class AssetResourceReader(private val context: Context) : ResourceReader {
    override fun readFile(path: String, fileName: String): String? =
        try {
            context.assets.open("$path.$fileName").bufferedReader().use { it.readText() }
        } catch (e: IOException) {
            null
        }
}

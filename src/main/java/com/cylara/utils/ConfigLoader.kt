package com.cylara.utils

import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.BrandingConfig
import com.cylara.model.structures.Config
import java.io.File

/**
 * Keeps the last fetched app config and branding on disk (JSON files in the app's files folder),
 * so a cold start has them before the network answers.
 */
object ConfigLoader {

    private const val TAG = "ConfigLoader"
    private const val CONFIG_FILE = "nbcnewsconfig"
    private const val BRANDING_FILE = "brandings"

    fun loadFromDisk(): Config? = load(CONFIG_FILE, Config::class.java)

    fun loadBrandingFromDisk(): BrandingConfig? = load(BRANDING_FILE, BrandingConfig::class.java)

    /** Writes obj as JSON to the file called name; a failure only loses the cache. */
    fun writeToFile(obj: Any?, name: String) {
        if (obj == null) return
        try {
            val file = file(name)
            // Written beside and renamed, so a reader never sees half a file.
            val tmp = File(file.parentFile, "$name.tmp")
            AppModule.objectMapper.writeValue(tmp, obj)
            if (!tmp.renameTo(file)) {
                tmp.delete()
            }
        } catch (e: Exception) {
            NBCLog.e(TAG, "Couldn't write $name", e)
        }
    }

    private fun <T> load(name: String, type: Class<T>): T? {
        val file = file(name)
        if (!file.exists()) return null
        return try {
            AppModule.objectMapper.readValue(file, type)
        } catch (e: Exception) {
            // A broken or outdated file is dropped; the caller falls back to its default.
            NBCLog.e(TAG, "Couldn't read $name", e)
            file.delete()
            null
        }
    }

    private fun file(name: String) = File(AppModule.context.filesDir, "$name.json")
}

package com.cylara.utils

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.cylara.injection.AppModule
import com.cylara.instrumentation.NBCLog
import com.cylara.model.structures.BrandingConfig
import com.cylara.model.structures.Config
import java.io.File
import java.io.IOException

/**
 * Keeps the last fetched config and branding JSON in the app's files directory, so the next start
 * has them before the network answers.
 */
object ConfigLoader {
    private const val TAG = "ConfigLoader"
    private const val BRANDING_FILE_NAME = "brandings"

    /**
     * The app's mapper, less the config values that are the app's own and not the server's (the
     * tier chosen in settings and what is derived from it), so a stored copy never brings back an
     * old tier.
     */
    @JsonIgnoreProperties("currentTier", "url", "appstoreUrl")
    private abstract class LocalConfigValues

    private val mapper by lazy { AppModule.objectMapper.copy().addMixIn(Config::class.java, LocalConfigValues::class.java) }

    /** Writes [value] as JSON to [fileName]; a failure is logged and the old file stays. */
    fun writeToFile(value: Any?, fileName: String) {
        try {
            val json = mapper.writeValueAsString(value)
            File(AppModule.context.filesDir, fileName).writeText(json)
        } catch (e: IOException) {
            NBCLog.w(TAG, "Could not write $fileName", e)
        }
    }

    /** The config written last, or null when there is none or it does not parse. */
    fun loadFromDisk(): Config? = readFromFile(Config.FILE_NAME, Config::class.java)

    /** The branding written last, or null when there is none or it does not parse. */
    fun loadBrandingFromDisk(): BrandingConfig? = readFromFile(BRANDING_FILE_NAME, BrandingConfig::class.java)

    private fun <T> readFromFile(fileName: String, type: Class<T>): T? {
        val file = File(AppModule.context.filesDir, fileName)
        if (!file.exists()) return null
        return try {
            mapper.readValue(file, type)
        } catch (e: IOException) {
            NBCLog.w(TAG, "Could not read $fileName", e)
            null
        }
    }
}

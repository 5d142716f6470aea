/*
 * Answers capability queries from one capability list chosen at construction from three sources: a
 * bundled raw resource, a locally cached file and a JSON string in the configuration. The list
 * with the newest timestamp wins. Capability types it lacks are filled in from the bundled list,
 * and the result is written back to the cache for later instances. hasCapability then looks up the
 * type and defers to the base class's isAllowed.
 */
package com.sky.core.player.sdk.common

import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.Configuration
import com.sky.core.player.sdk.util.BuildPropProvider
import com.sky.core.player.sdk.util.FileAccessProvider
import java.io.FileNotFoundException
import java.io.IOException

public class CachingDeviceCapabilityOverrideChecker(
    private val context: Context,
    private val configuration: Configuration,
    private val fileAccessProvider: FileAccessProvider,
    private val resource: Int
) : AbstractDeviceCapabilityOverrideChecker() {

    private val gson: Gson = GsonBuilder().enableComplexMapKeySerialization().create()
    /**
     * This must stay below gson, because initializers run in declaration order and loading uses
     * gson.
     */
    private val deviceCapabilityLists = getDeviceCapabilityLists(resource)

    private fun getDeviceCapabilityLists(resource: Int): DeviceCapabilityLists {
        // This load has no try, so a missing resource or unparsable JSON fails construction.
        val defaultDeviceCapabilityList = loadDefaultDeviceCapabilityList(context, resource)

        // Load local cache and configuration list, falling back to the default list
        val cachedDeviceCapabilityList = loadCachedDeviceCapabilityList(context) ?: defaultDeviceCapabilityList
        // A missing or unparsable source falls back to the default, so it still competes on
        // timestamp. For example, config 5, cache 7 and default 3 selects the cache.
        val configurationDeviceCapabilityList =
            loadConfigurationDeviceCapabilityList(configuration) ?: defaultDeviceCapabilityList

        // Pick the newest list; on equal timestamps the earlier candidate wins
        val deviceCapabilityList = maxOf(
            maxOf(
                configurationDeviceCapabilityList,
                cachedDeviceCapabilityList,
                compareBy<DeviceCapabilityLists> { it.timestamp }
            ),
            defaultDeviceCapabilityList,
            compareBy<DeviceCapabilityLists> { it.timestamp }
        )
        // This compares by identity, so any list that is not the configuration object is labelled
        // CACHE, including the default.
        val source = if (deviceCapabilityList === configurationDeviceCapabilityList) "CONFIGURATION" else "CACHE"
        CvLog.i(TAG) { "Using device capability list from $source: $deviceCapabilityList" }

        // Add any missing entries from the default capability list
        val fullCapabilityList = ensureCapabilityTypes(deviceCapabilityList, defaultDeviceCapabilityList)

        // Cache the combined list locally
        storeDeviceCapabilityList(context, fullCapabilityList)

        return fullCapabilityList
    }

    private fun ensureCapabilityTypes(
        capabilityLists: DeviceCapabilityLists,
        defaultCapabilityLists: DeviceCapabilityLists
    ): DeviceCapabilityLists {
        // Building a fresh map leaves the chosen list's own map untouched.
        val newCapabilities = mutableMapOf<DeviceCapabilityType, DeviceCapability>()

        // Add all the capability types from the given list first to ensure it takes priority
        newCapabilities.putAll(capabilityLists.capabilities)

        // Add any missing DeviceCapabilityType entries with a default entry
        defaultCapabilityLists.capabilities.forEach { (type, capability) ->
            if (type !in newCapabilities) {
                newCapabilities[type] = capability
            }
        }

        // The chosen list's schema and timestamp are kept, so the cached copy carries the winning
        // source's timestamp.
        return DeviceCapabilityLists(capabilityLists.schema, capabilityLists.timestamp, newCapabilities)
    }


    private fun loadCachedDeviceCapabilityList(context: Context): DeviceCapabilityLists? =
        try {

            // The whole file is read as text, and use closes the reader even when parsing throws.
            fileAccessProvider.reader(getCachedDeviceCapabilityListFile(context)).use { reader ->
                gson.fromJson(reader.readText(), DeviceCapabilityLists::class.java)
            }
        } catch (e: JsonParseException) {
            CvLog.w(TAG, e) { "Failed to parse cached device capability list" }
            null
        } catch (e: FileNotFoundException) {
            // We are reading a file that may not be present, so we should not throw an exception
            null
        } catch (e: IOException) {
            // FileNotFoundException is an IOException and is caught by the earlier clause, so only
            // other read failures are logged here.
            CvLog.w(TAG, e) { "Failed to read cached device capability list" }
            null
        }

    private fun loadConfigurationDeviceCapabilityList(configuration: Configuration): DeviceCapabilityLists? =
        try {
            // A null configuration string yields null without parsing, which triggers the default
            // fallback.
            configuration.deviceCapabilities?.let { gson.fromJson(it, DeviceCapabilityLists::class.java) }
        } catch (e: JsonParseException) {
            CvLog.w(TAG, e) { "Failed to parse device capability list from configuration" }
            null
        }

    private fun loadDefaultDeviceCapabilityList(context: Context, resource: Int): DeviceCapabilityLists {
        val fileText = context.resources.openRawResource(resource).bufferedReader().use { reader ->
            reader.readText()
        }
        return gson.fromJson(fileText, DeviceCapabilityLists::class.java)
    }

    private fun storeDeviceCapabilityList(context: Context, list: DeviceCapabilityLists) {
        try {
            // Write failures are only logged, so construction still succeeds and the cache is
            // rebuilt on a later run.
            fileAccessProvider.writer(getCachedDeviceCapabilityListFile(context), false).use { writer ->
                writer.write(gson.toJson(list))
            }
        } catch (e: IOException) {
            CvLog.w(TAG, e) { "Failed to store device capability list" }
        }
    }

    override fun hasCapability(
        capabilityType: DeviceCapabilityType,
        buildPropProvider: BuildPropProvider
    ): Boolean {
        // A type absent from the map gives null, which isAllowed treats as false. Since the
        // defaults are merged in, only types that are also missing from the bundled list are
        // denied this way.
        return isAllowed(deviceCapabilityLists.capabilities[capabilityType], buildPropProvider)
    }

    // The local copy of the chosen lists, in the application's files.
    private fun getCachedDeviceCapabilityListFile(context: Context) = java.io.File(context.filesDir, "device_capability_lists.json")

    private companion object {
        private val TAG = CachingDeviceCapabilityOverrideChecker::class.java.simpleName
    }
}

/*
 * Gives object-valued remote configs a shared getValue that fetches the raw JSON string for the
 * key and decodes it with the config's serializer.
 */
package com.cylara.identity.configuration.config

import com.cylara.identity.configuration.RemoteConfigProvider
import com.cylara.identity.format
import kotlinx.serialization.KSerializer

/**
 * Represents LaunchDarkly remote config that needs to be deserialized.
 */
internal interface ObjectRemoteConfig<T> : RemoteConfig<T> {
    val serializer: KSerializer<T>
    fun getValue(remoteConfigProvider: RemoteConfigProvider): T {
        // A missing key and any exception thrown while decoding both yield defaultValue instead of
        // propagating.
        val data = remoteConfigProvider.getJsonConfig(key) ?: return defaultValue
        return try {
            format.decodeFromString(serializer, data)
        } catch (e: Exception) {
            defaultValue
        }
    }
}

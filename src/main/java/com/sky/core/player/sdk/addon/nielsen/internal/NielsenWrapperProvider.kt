/*
 * Hands NielsenAddon a wrapper over the measurement SDK for a session's configuration dictionary.
 * A wrapper is kept only while the dictionary stays the same, unless wrappers persist
 * (shouldNielsenWrapperPersist), in which case the first one is reused for every session.
 */
package com.sky.core.player.sdk.addon.nielsen.internal

import com.sky.core.player.sdk.addon.nielsen.NielsenConfiguration

internal class NielsenWrapperProvider(
    private val config: NielsenConfiguration,
    private val wrapperImplementation: (Map<String, Any>) -> NielsenWrapper,
) {
    private var current: Pair<Map<String, Any>, NielsenWrapper>? = null

    fun get(appConfigDictionary: Map<String, Any>): NielsenWrapper {
        val kept = current
        if (kept != null && (NielsenWrapperProviderKt.shouldNielsenWrapperPersist() || kept.first == appConfigDictionary)) {
            return kept.second
        }
        return wrapperImplementation(appConfigDictionary).also { current = appConfigDictionary to it }
    }
}

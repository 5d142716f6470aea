/*
 * Flattens slot parameters into one map of plain values.
 */
package com.sky.core.player.addon.common.playout

fun Map<String, VideoAdsConfigurationResponse.SlotParametersValue>.flatten(flattenObject: Boolean): Map<String, Any> {
    // If two entries end up with the same key, associate keeps the later one.
    return this
        .asSequence()
        .mapNotNull { (key, value) ->
            when(value) {
                is VideoAdsConfigurationResponse.SlotParametersValue.StringValue -> {
                    // A string value keeps its own key.
                    mapOf<String, Any>(key to value.value)
                }
                is VideoAdsConfigurationResponse.SlotParametersValue.ObjectValue -> {
                    // Key "a" holding {"b": 1} gives "a_b" when flattenObject is true, else "b";
                    // other value kinds yield null and are dropped.
                    value.value.asSequence().associate {
                        (k, v) -> (if (flattenObject) "${key}_$k" else k) to v
                    }
                }
                else -> null
            }
        }
        .flatMap { it.entries }
        .associate { it.key to it.value }
}

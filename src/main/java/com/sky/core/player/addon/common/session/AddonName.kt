/*
 * Builds a single string from an optional set of addons by sorting their reporting names and
 * joining them with pipes.
 */
package com.sky.core.player.addon.common.session

/**
 * This extension function returns a string representation of the reporting names
 * of the addons present in the set, sorted and joined with `|`.
 *
 * @param defaultIfNullOrEmpty The default value to return if the set is null or empty.
 */
fun Set<AddonName>?.reportingString(defaultIfNullOrEmpty: String): String {
    // A null set becomes an empty string through orEmpty and then falls back to the default, as an
    // empty set does; names b and a give "a|b".
    return this
        ?.map { it.reportingName }
        ?.sorted()
        ?.joinToString(separator = "|")
        .orEmpty().ifEmpty { defaultIfNullOrEmpty }
}

/**
 * The addons that callers can name (to pass them properties or opt them out): instanceName is the
 * name the addon reports from name(), reportingName the one analytics shows.
 */
enum class AddonName(val instanceName: String, val reportingName: String) {
    AdobeMedia("adobeMedia", "AdobeMedia"),
    Comscore("comscore", "Comscore"),
    Conviva("conviva", "Conviva"),
    Nielsen("nielsen", "Nielsen"),
    Ocellus("ocellus", "Ocellus"),
    OpenMeasurement("openMeasurement", "OpenMeasurement"),
}

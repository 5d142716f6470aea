/*
 * Chooses which stream configuration the SDK uses and builds the URL it is fetched from. buildUrl
 * fills a format template from the app key, the version and a tier suffix that
 * tierSuffixForEnvironment derives. After a fetch, resolveFetchedConfig prefers the fetched
 * config, then resolveOnFailure tries the cached one, and finally a default-constructed one; each
 * ResolvedConfig is tagged with its source. isValid gates both steps and requires at least one
 * non-blank URL in either the linear or the ad-free map.
 */
package com.cylara.video

import com.calrara.streamsentrycore.config.StreamSentryConfiguration

/**
 * Helpers for the device config wiring.
 */
internal object StreamSentryDeviceConfig {

    /** Outcome of resolving which configuration the SDK should use for a request. */
    data class ResolvedConfig(val config: StreamSentryConfiguration, val source: String)

    /**
     * Builds the config URL from the template, substituting the app key,
     * config version, and environment tier suffix (e.g. `-test`). The template's `%s` tokens
     * are positional, in that order.
     */
    fun buildUrl(
        template: String,
        appKey: String,
        version: String = "1",
        tierSuffix: String,
    ): String = template.format(appKey, version, tierSuffix)

    /**
     * Derives the URL tier suffix from the app's environment name. Recognized environments map
     * to their tier; anything unknown/unset falls back to `-test`.
     */
    fun tierSuffixForEnvironment(environment: String?): String =
        when (environment?.trim()?.lowercase()) {
            "ppe" -> "-ppe"
            "qe" -> "-qe"
            "test" -> "-test"
            "beta", "uat" -> "-beta"
            else -> "-test"
        }

    /**
     * Whether a configuration carries at least one usable stream mapping.
     */
    fun isValid(config: StreamSentryConfiguration?): Boolean =
        config != null &&
            (
                (config.linearStreamUrls ?: emptyMap()).values.any { nonBlank(it) != null } ||
                    (config.adFreeLinearStreamUrls ?: emptyMap()).values.any { nonBlank(it) != null }
                )

    /**
     * Resolves the configuration to use after a fetch.
     * A fetched-and-valid config wins; otherwise the cached config is used; otherwise a
     * default configuration.
     */
    fun resolveFetchedConfig(
        fetched: StreamSentryConfiguration,
        cached: StreamSentryConfiguration?,
    ): ResolvedConfig = when {
        // A fetched config whose maps hold only null or blank URLs is treated like a failure and
        // falls through to the cache path, even though the fetch returned a body.
        isValid(fetched) -> ResolvedConfig(fetched, "device_config")
        else -> resolveOnFailure(cached)
    }

    /** Resolves the configuration when the fetch failed or returned a null body. */
    fun resolveOnFailure(cached: StreamSentryConfiguration?): ResolvedConfig = when {
        // A cached config must pass the same test. If it does not, the result is a
        // default-constructed configuration tagged fallback, and its validity is not checked here.
        cached != null && isValid(cached) -> ResolvedConfig(cached, "cache")
        else -> ResolvedConfig(StreamSentryConfiguration(), "fallback")
    }

    /**
     * Null and whitespace-only input both yield null, and any other input comes back trimmed, so
     * surrounding spaces never make a URL count as usable.
     */
    fun nonBlank(value: String?): String? = value?.trim()?.takeIf { it.isNotEmpty() }
}

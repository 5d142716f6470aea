/*
 * Turns an OVP playout response into resolved stream variants by filling the $name$ placeholders
 * of the session stream URL and of each endpoint URL with values from the response's stream
 * variables. Each entry point resolves the session URL and every endpoint, then hands the results
 * to withResolvedVariants. The infinite and extended window paths first look up the
 * dvrWindowDuration variable. When that variable is absent they log a warning and fall back to the
 * default-variant path. Soft failures are logged through small ResolutionFailure classes. A
 * template naming an unknown variable or a missing value throws VariantResolutionException from
 * VariableResolver.
 */
package com.sky.core.player.sdk.sessionController.streamvariant

import com.sky.core.player.addon.common.playout.StreamVariable
import com.sky.core.player.sdk.common.DVRWindowMode
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.cvLogger.CvLogPriority
import com.sky.core.player.sdk.shared.model.StreamingProvider
import com.sky.core.player.sdk.shared.model.WindowDuration
import com.sky.core.player.sdk.shared.utils.toIso8601Duration
import com.sky.core.player.sdk.shared.utils.toWindowDuration
import com.sky.core.player.sdk.util.UrlUtil
import kotlin.time.Duration

internal class OvpStreamVariantResolver(
    urlUtil: UrlUtil,
) : BaseStreamVariantResolver(urlUtil) {

    override val tag = "OvpStreamVariantResolver"

    /**
     * Resolves the session URL and every endpoint URL using only default variable values, so no
     * particular DVR window is requested.
     */
    override fun PlayoutResponse.resolveWithDefaultVariant(): PlayoutResponse {
        val defaultVariantInfo = resolveDefaultVariant(this, session.streamUrl)
        val additionalVariantInfo = getEndpoints().map { endpoint ->
            resolveDefaultVariant(this, endpoint.url)
        }
        return withResolvedVariants(defaultVariantInfo, additionalVariantInfo)
    }

    /**
     * For live assets the provider is detected from the resolved URL, and the window comes from
     * the substituted dvrWindowDuration value. That window is Unknown when the template had no
     * such placeholder. Non-live assets always get a fixed provider and a full-event window.
     */
    private fun resolveDefaultVariant(response: PlayoutResponse, url: String): ResolvedVariantInfo {
        val resolution = eval(StreamUrlTemplate(url), response.streamVariables)
        val resolvedUrl = resolution.first
        val desiredWindowDuration = resolution.second
        val deliverySystem = if (PlaybackType.isLive(response.assetType)) {
            detectStreamingProvider(resolvedUrl, response.assetType)
        } else {
            StreamingProvider.EncodingCom
        }
        return ResolvedVariantInfo(
            vanillaUrl = url,
            resolvedUrl = resolvedUrl,
            streamingProvider = deliverySystem,
            windowDuration = if (PlaybackType.isLive(response.assetType)) {
                desiredWindowDuration ?: WindowDuration.Unknown
            } else {
                WindowDuration.FullEvent
            },
        )
    }

    override fun PlayoutResponse.resolveWithInfiniteWindow(): PlayoutResponse {
        // A missing dvrWindowDuration variable logs a warning and returns the default-variant
        // result straight out of the function from inside the let block, so the code below always
        // has a variable.
        val durationVar = streamVariables
            ?.firstOrNull { it.variableName == "dvrWindowDuration" }
            ?: MissingDurationVariable(streamVariables).log(tag).let {
                return resolveWithDefaultVariant()
            }

        val desiredWindowDuration = DVRWindowMode.INFINITE

        // prefer the infinite-window variant, falling back to the default variant
        val defaultVariantInfo = resolveInfiniteWindowVariant(this, session.streamUrl, durationVar)
            ?: resolveDefaultVariant(this, session.streamUrl)

        // Endpoints are resolved once with default values and once for the infinite window, and
        // the two lists go in separate arguments.
        val desiredVariantInfo = getEndpoints().map { endpoint ->
            resolveDefaultVariant(this, endpoint.url)
        }
        val additionalVariantInfo = getEndpoints().map { endpoint ->
            resolveInfiniteWindowVariant(this, endpoint.url, durationVar)
        }

        return withResolvedVariants(
            defaultVariantInfo,
            desiredVariantInfo,
            additionalVariantInfo,
            desiredWindowDuration,
        )
    }

    override fun PlayoutResponse.resolveWithExtendedWindow(): PlayoutResponse {
        // Same early fallback as the infinite path: without a dvrWindowDuration variable the whole
        // call becomes resolveWithDefaultVariant.
        val range = streamVariables
            ?.firstOrNull { it.variableName == "dvrWindowDuration" }
            ?: MissingDurationVariable(streamVariables).log(tag).let {
                // use the default variant in this case
                return resolveWithDefaultVariant()
            }

        val desiredWindowDuration = DVRWindowMode.EXTENDED

        // prefer the extended-window variant, falling back to the default variant
        val defaultVariantInfo = resolveExtendedWindowVariant(this, session.streamUrl, range)
            ?: resolveDefaultVariant(this, session.streamUrl)

        val additionalVariantInfo = getEndpoints().map { endpoint ->
            resolveDefaultVariant(this, endpoint.url)
        }
        val desiredVariantInfo = getEndpoints().map { endpoint ->
            resolveExtendedWindowVariant(this, endpoint.url, range)
        }

        // Arguments after the first two are passed by name, so their order here does not follow
        // the parameter order of withResolvedVariants.
        return withResolvedVariants(
            defaultVariantInfo,
            originalVariantsInfo = additionalVariantInfo,
            dvrVariantsInfo = desiredVariantInfo,
            variantResolution = desiredWindowDuration,
        )
    }

    /**
     * Without a $dvrWindowDuration$ placeholder no window length can be substituted into the URL,
     * so the caller gets false and a warning is logged.
     */
    private fun checkHasDuration(template: StreamUrlTemplate): Boolean {
        if ("dvrWindowDuration" !in template.variableNames) {
            MissingTemplateDuration(template).log(tag)
            return false
        }
        return true
    }

    private fun resolveWithDuration(
        response: PlayoutResponse,
        url: String,
        option: StreamVariable.NamedValue,
    ): ResolvedVariantInfo {
        val (resolvedUrl, windowDuration) = eval(StreamUrlTemplate(url), response.streamVariables, option.name)
        return ResolvedVariantInfo(
            vanillaUrl = url,
            resolvedUrl = resolvedUrl,
            streamingProvider = detectStreamingProvider(resolvedUrl, response.assetType),
            windowDuration = windowDuration ?: WindowDuration.Unknown,
        )
    }

    /**
     * Generic so it can sit on the right of an elvis return in any function with a nullable
     * result.
     */
    private fun <T> loggedNull(failure: ResolutionFailure): T? {
        failure.log(tag)
        return null
    }

    /**
     * Works through three checks in turn, logging a warning at the first one that fails. The
     * template must contain the duration placeholder. The default-resolved URL must yield a target
     * duration. Some option of the duration variable must equal that duration.
     */
    private fun resolveExtendedWindowVariant(
        response: PlayoutResponse,
        url: String,
        durationVar: StreamVariable,
    ): ResolvedVariantInfo? {
        if (!checkHasDuration(StreamUrlTemplate(url))) {
            return null
        }

        // Evaluating with default values gives the concrete URL that is passed to
        // guessDesiredExtendedWindowDuration.
        val defaultUrl = eval(StreamUrlTemplate(url), response.streamVariables).first

        val targetDuration = guessDesiredExtendedWindowDuration(defaultUrl, response.assetType)
            ?.duration ?: return loggedNull(UnresolvedDefaultVariant(url, defaultUrl))

        // Options are compared as parsed Duration values rather than as text, so a 2-hour target
        // matches any option that parses to 2 hours.
        val option = findExactExtendedWindowDuration(durationVar, targetDuration)
            ?: return loggedNull(NoMatchingDuration(durationVar, targetDuration))

        return resolveWithDuration(response, url, option)
    }

    /**
     * Requires the duration placeholder in the URL and an option flagged isDefault on the duration
     * variable, logging a warning when either is missing.
     */
    private fun resolveInfiniteWindowVariant(
        response: PlayoutResponse,
        url: String,
        durationVar: StreamVariable,
    ): ResolvedVariantInfo? {
        if (!checkHasDuration(StreamUrlTemplate(url))) {
            return null
        }

        val option = durationVar.values.values.filterIsInstance<StreamVariable.NamedValue>().firstOrNull { it.isDefault }
            ?: return loggedNull(UnresolvedInfiniteWindow(durationVar))

        return resolveWithDuration(response, url, option)
    }

    /**
     * Returns the filled-in URL paired with the window taken from the value substituted for
     * dvrWindowDuration. The window is null when the template has no such placeholder. It is
     * Unknown when that value does not parse or has no WindowDuration mapping.
     */
    private fun eval(
        template: StreamUrlTemplate,
        variables: List<StreamVariable>? = null,
        dvrWindowDuration: String? = null,
    ): Pair<String, WindowDuration?> {
        // A fresh resolver per call keeps the recorded duration of one evaluation from leaking
        // into another.
        val varResolver = VariableResolver(variables, template.url, dvrWindowDuration)
        val url = template.eval(varResolver)
        val iso8601Duration = varResolver.resolvedDuration()

        val windowDuration: WindowDuration?

        if (iso8601Duration != null) {
            val duration = iso8601Duration.toIso8601Duration()

            windowDuration = if (duration != null) {
                toWindowDuration(duration)
            } else {
                WindowDuration.Unknown
            }
        } else {
            windowDuration = null
        }

        return url to windowDuration
    }

    /**
     * Options whose value does not parse as an ISO 8601 duration are skipped. The first remaining
     * option, in map iteration order, whose duration equals the target is returned, or null when
     * none does.
     */
    private fun findExactExtendedWindowDuration(
        variable: StreamVariable,
        targetDuration: Duration,
    ): StreamVariable.NamedValue? {
        return variable.values.values
            .filterIsInstance<StreamVariable.NamedValue>()
            .asSequence()
            .mapNotNull { option -> option.value.toIso8601Duration()?.let { option to it } }
            .firstOrNull { (_, durationValue) ->
                durationValue == targetDuration
            }
            ?.first
    }

    /**
     * Each failure carries its own log priority, and describe() is handed to CvLog inside a lambda
     * rather than as a built string.
     */
    private sealed class ResolutionFailure(private val priority: CvLogPriority) {

        abstract fun describe(): String

        fun log(tag: String) {
            CvLog.println(priority, tag) { describe() }
        }
    }

    private class MissingDurationVariable(
        private val variables: List<StreamVariable>?,
    ) : ResolutionFailure(CvLogPriority.WARN) {

        override fun describe() =
            "Duration variable not found in OVP response (won't be able to resolve any DVR window), available vars: $variables"
    }

    private class MissingTemplateDuration(
        private val template: StreamUrlTemplate,
    ) : ResolutionFailure(CvLogPriority.WARN) {

        override fun describe() =
            "Unable to resolve DVR window: stream URL template has no duration (${template.url})"
    }

    private class NoMatchingDuration(
        private val durationVar: StreamVariable,
        private val duration: Duration,
    ) : ResolutionFailure(CvLogPriority.WARN) {

        override fun describe() =
            "Unable to resolve DVR window -- no option matches target duration $duration in stream var: $durationVar"
    }

    private class UnresolvedDefaultVariant(
        private val originalUrl: String,
        private val defaultResolvedUrl: String,
    ) : ResolutionFailure(CvLogPriority.WARN) {

        override fun describe() =
            "Unable to resolve DVR window -- couldn't figure out the desired extended window duration based " +
                    "on default variant URL ($defaultResolvedUrl) of $originalUrl"
    }

    private class UnresolvedInfiniteWindow(
        private val durationVar: StreamVariable,
    ) : ResolutionFailure(CvLogPriority.WARN) {

        override fun describe() =
            "Unable to resolve infinite DVR window -- can't resolve small manifest because there is no default " +
                    "duration option available: $durationVar"
    }

    /**
     * Supplies values to StreamUrlTemplate.eval one variable name at a time and records the value
     * used for dvrWindowDuration, which eval reads afterwards through resolvedDuration.
     */
    private class VariableResolver(
        private val variables: List<StreamVariable>?,
        private val url: String,
        private val dvrDuration: String?,
    ) : (String) -> String {

        /** ISO8601 duration */
        private var resolved: String? = null

        fun resolvedDuration(): String? = resolved

        /**
         * Any placeholder that is absent from the variables, including when the list is null,
         * aborts evaluation with VariantResolutionException.
         */
        override fun invoke(varName: String): String {
            val variable = variables?.find { it.variableName == varName }
                ?: throw VariantResolutionException("Unknown variable '$varName' in stream URL template: $url")

            // Only dvrWindowDuration with a non-null dvrDuration is looked up by key. For example,
            // dvrDuration "x" returns variable.values["x"].value. Every other case uses the first
            // option flagged isDefault.
            val requestedValue = if (varName == "dvrWindowDuration") {
                // look for the DVR duration
                dvrDuration
            } else {
                // look for the default value
                null
            }
            val valueEntry = if (requestedValue != null) {
                variable.values[requestedValue] as? StreamVariable.NamedValue
            } else {
                variable.values.values.filterIsInstance<StreamVariable.NamedValue>().firstOrNull { it.isDefault }
            }

            // Only a found dvrWindowDuration value is stored in resolved. A missing value throws
            // with a message naming what was requested and listing the available options.
            return valueEntry?.value?.also { if (varName == "dvrWindowDuration") resolved = it } ?: run {
                val requestedValueStr = (requestedValue?.let { "value named '$it'" }
                    ?: "default value")
                throw VariantResolutionException(
                    "Can't find $requestedValueStr for variable '$varName' in $url " +
                            "(available values: ${describeValues(variable)}})",
                )
            }
        }

        private fun describeValues(variable: StreamVariable) =
            variable.values.values.filterIsInstance<StreamVariable.NamedValue>().joinToString { "${it.name} => ${it.value}" }
    }
}

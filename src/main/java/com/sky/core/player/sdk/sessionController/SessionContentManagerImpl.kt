/*
 * Requests playout parameters from the OVP service for a session item and turns the result into a
 * SessionContentResponse. On success, a failed CDN is moved to the back of the endpoint list.
 * Every endpoint URL and the stream URL are then rebuilt with extra query parameters, and a
 * resolver made for that response picks the stream variants, logging the state before and after.
 * PIN-related OVP errors for an OvpSessionItem become WaitingForPin, other OVP errors go to
 * onOvpError, and any other error becomes an Error response. The mutable sessionOptions is read by
 * both the request and the URL rebuilding, and updateSessionOptions replaces it.
 */
package com.sky.core.player.sdk.sessionController

import android.net.Uri
import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.PinOvpError
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.exception.OvpException
import com.sky.core.player.sdk.ovpService.OVPService
import com.sky.core.player.sdk.sessionController.streamvariant.StreamVariantResolver
import com.sky.core.player.sdk.sessionController.streamvariant.VariantResolutionException
import com.sky.core.player.sdk.shared.model.StreamVariantResolution
import com.sky.core.player.sdk.util.Capabilities
import com.sky.core.player.sdk.util.ManifestManipulatorUtil
import com.sky.core.player.sdk.util.ThreadScope
import com.sky.core.player.sdk.util.UrlUtil
import com.sky.core.player.sdk.util.moveToLastPosition
import org.kodein.di.DIAware
import org.kodein.di.factory
import org.kodein.di.instance

/**
 * onOvpError receives the OVP failures that startOvpRequest does not turn into a response.
 * streamVariantResolverProvider is called once for each successful playout response.
 */
internal class SessionContentManagerImpl(
    private var sessionOptions: SessionOptions,
    private val sessionMetadata: SessionMetadata,
    private val onOvpError: (Exception) -> Unit,
    coreInjector: DIAware,
    private val capabilities: Capabilities,
    private val streamVariantResolverProvider: (PlayoutResponse) -> StreamVariantResolver,
) : SessionContentManager {
    private companion object {
        const val LOG_TAG = "SessionContentManager"
        /**
         * Returned as the audio codec whenever the device is not E-AC-3 capable or E-AC-3 is not
         * allowed.
         */
        const val AAC_CODEC = "mp4a.40.2"
        const val EAC3_CODEC = "ec-3"
    }

    /**
     * Resolved lazily through Kodein delegates, so each dependency is looked up on first access
     * rather than at construction.
     */
    private val ovpService by coreInjector.instance<OVPService>()
    private val threadScope by coreInjector.instance<ThreadScope>()
    private val urlUtil by coreInjector.instance<UrlUtil>()
    /**
     * A factory, not a single instance: each call builds a ManifestManipulatorUtil around the
     * given Uri.Builder.
     */
    private val manifestManipulatorUtilFactory by coreInjector.factory<Uri.Builder, ManifestManipulatorUtil>()

    /**
     * Used only to report PINSucceeded; while it is null that event is dropped.
     */
    private var sessionListener: SessionEventListener? = null

    /**
     * Recomputed on every read, so it follows the current capability check.
     */
    override val audioCodec: String
        get() = preferredSupportedCodec

    // returns codec based on EC3 capability and settings
    private val preferredSupportedCodec: String
        get() = if (capabilities.isEac3CapableAndAllowed()) {
            EAC3_CODEC
        } else {
            AAC_CODEC
        }

    override fun setSessionEventListener(sessionListener: SessionEventListener?) {
        this.sessionListener = sessionListener
    }

    /**
     * The response callback receives Success, Error or WaitingForPin. For OVP errors that are not
     * PIN-related, onOvpError is called instead and response is never invoked.
     */
    override fun startOvpRequest(
        sessionItem: SessionItem,
        startPosition: Int,
        journeyContext: JourneyContext?,
        isFinalAttempt: Boolean,
        fallbackCdn: String?,
        response: (SessionContentResponse) -> Unit,
    ) {
        // Order matters: the CDN is penalized before the URLs are rebuilt, and rebuilt URLs are
        // what the variant resolver sees.
        fun onPlayoutResponse(responseFromOvp: PlayoutResponse) {
            // Notify success aka no longer waiting for user when applicable
            dispatchOnPinSuccessEvent(sessionItem)

            // With endpoints [A, B, C] and fallbackCdn "A", the list becomes [B, C, A] and
            // session.streamUrl takes B's URL.
            fallbackCdn?.let { cdnName ->
                responseFromOvp.penalizeCdn(cdnName)
            }

            // Only VariantResolutionException is turned into an Error response; any other
            // exception thrown while rebuilding escapes this callback.
            try {
                // rebuild urls with the additional query params
                val responseWithAppendedParams = responseFromOvp.appendAdditionalParams()
                // add capabilities specific mappings
                val resolvedCodecVariantsPlayoutResponse =
                    responseWithAppendedParams.resolveStreamVariants()

                response(SessionContentResponse.Success(resolvedCodecVariantsPlayoutResponse))
            } catch (e: VariantResolutionException) {
                response(SessionContentResponse.Error(exception = e))
            }
        }

        fun onError(error: Throwable) {
            if (error is OvpException) {
                // The OVP status code is mapped to a PinOvpError so the PIN cases can be told
                // apart from all other OVP failures.
                when (val pinError = PinOvpError.fromStatusCode(error.statusCode)) {
                    // PIN related errors
                    PinOvpError.OVP_00019,
                    PinOvpError.OVP_00020,
                    PinOvpError.OVP_00101,
                    -> {
                        // Only for an OvpSessionItem wait for the PIN
                        if (sessionItem is OvpSessionItem) {
                            // Carries the requested start position together with the PIN error, so
                            // the caller gets both in one response.
                            response(
                                SessionContentResponse.WaitingForPin(
                                    pinError,
                                    startPosition,
                                ),
                            )
                        } else {
                            onOvpError(error)
                        }
                    }

                    // passthrough all other errors of type OvpException
                    else -> onOvpError(error)
                }
            } else {
                // passthrough all other errors
                response(SessionContentResponse.Error(error))
            }
        }

        // sessionOptions is captured now; an update made after this call does not change this
        // request.
        ovpService.getPlaybackParameters(
            sessionItem,
            sessionOptions,
            sessionMetadata,
            journeyContext,
            isFinalAttempt,
            Completable(::onPlayoutResponse) { exception ->
                onError(exception)
            },
        )
    }

    /**
     * The endpoint list is replaced only when moveToLastPosition returns a non-null list. The
     * session is rebuilt from the first endpoint whenever at least one endpoint exists, even if
     * the order did not change. With a null asset or no endpoints, the session is left as it was.
     */
    private fun PlayoutResponse.penalizeCdn(cdnName: String) {
        // Try to find the CDN with the specified name and move it to the last position in the endpoints list
        asset?.endpoints?.moveToLastPosition { it.name == cdnName }
            ?.let { adjustedEndpoints ->
                asset?.endpoints = adjustedEndpoints
            }
        // Ensure any change to asset.endpoints is reflected in session.streamUrl
        asset?.endpoints?.firstOrNull()?.let { firstEndPoint ->
            session = OVP.Session.Original(
                streamUrl = firstEndPoint.url,
                adsUrl = firstEndPoint.adsUrl,
            )
        }
    }

    /**
     * Mutates this response in place and returns the same instance. The cast below requires
     * session to be OVP.Session.Original.
     */
    private fun PlayoutResponse.appendAdditionalParams(): PlayoutResponse {
        if (asset?.endpoints?.isNotEmpty() == true) {
            // Builds a new list of copied Cdn entries, each with its URL rebuilt, instead of
            // editing the existing entries.
            val updatedEndpoints = mutableListOf<OVP.Cdn>()
            asset?.endpoints?.forEach { oldCdn ->
                updatedEndpoints.add(oldCdn.copy(url = oldCdn.url.rebuildUrl(assetType)))
            }
            asset?.endpoints = updatedEndpoints
        }
        session = (session as OVP.Session.Original)
            .copy(streamUrl = session.streamUrl.rebuildUrl(assetType))

        return this
    }

    /**
     * Adds sessionOptions.originalManifestUrlQueryParams to the URL through urlUtil. The lambda
     * lets a manifest manipulator append parameters for the playback type to the same builder. The
     * current sessionOptions is read on every call.
     */
    private fun String.rebuildUrl(type: PlaybackType): String {
        return urlUtil
            // Add whatever is in sessionOptions.originalManifestUrlQueryParams
            .addParamsToUrl(
                urlString = manifestManipulatorUtilFactory(Uri.parse(this).buildUpon()).appendUrlParams(playbackType = type).build().toString(),
                keyValuePairs = sessionOptions.originalManifestUrlQueryParams,
            )
    }

    private fun PlayoutResponse.resolveStreamVariants(): PlayoutResponse {
        // A new resolver is made for every response, so the choice of resolver can depend on that
        // response.
        val codecResolver = streamVariantResolverProvider(this)

        // log to CvLog
        logStreamResolver(codecResolver)

        // select stream variants depending on audio codec caps
        val newResponse = codecResolver.resolveStreamVariants(this, sessionOptions)

        // log to CvLog
        logResolutionResults(
            originalResponse = this,
            newResponse = newResponse,
        )

        return newResponse
    }

    /**
     * Writes two lines: the labelled value, then the stream info indented to line up after "from:
     * ". For example, the label "Resolved session.streamUrl" has 26 characters, so the indent is
     * 28 spaces.
     */
    private fun StringBuilder.appendVariantInfo(
        from: String,
        url: String,
        value: String,
        variantResolution: StreamVariantResolution,
    ) {
        append("$from: $value\n")
        append(" ".repeat(from.length + 2))
        // Looked up by URL. A null result means the resolution has no entry for that URL, and it
        // is flagged in the log.
        val streamInfo = variantResolution.variantInfo(url)
        if (streamInfo != null) {
            append("provider=${streamInfo.streamingProvider}, window=${streamInfo.windowDuration}")
            streamInfo.maxDurationVariantUrl?.let { fullManifestUrl ->
                append(", fullManifestUrl=$fullManifestUrl")
            }
        } else {
            append("🚨 missing stream info 🚨")
        }
        append("\n")
    }

    /**
     * The original and resolved states are logged as two separate debug messages. originalResponse
     * already has the rebuilt URLs, because appendAdditionalParams mutates the response in place.
     */
    private fun logResolutionResults(
        originalResponse: PlayoutResponse,
        newResponse: PlayoutResponse,
    ) {
        CvLog.d(LOG_TAG) {
            buildString {
                append("Original session.streamUrl: ${originalResponse.session.streamUrl}\n")
                originalResponse.asset?.endpoints?.forEachIndexed { index, cdn ->
                    append("Original asset.endpoint[$index]: $cdn\n")
                }
            }
        }
        CvLog.d(LOG_TAG) {
            buildString {
                // Log easy-access References
                appendVariantInfo(
                    "Resolved session.streamUrl",
                    newResponse.session.streamUrl,
                    newResponse.session.streamUrl,
                    newResponse.variantResolution,
                )
                newResponse.asset?.endpoints?.forEachIndexed { index, cdn ->
                    val from = "Resolved asset.endpoint[$index]"
                    // The whole Cdn is logged as the value, but its url is the key used for the
                    // variant lookup.
                    appendVariantInfo(from, cdn.url, cdn.toString(), newResponse.variantResolution)
                }
            }
        }
    }

    private fun logStreamResolver(codecResolver: StreamVariantResolver) {
        CvLog.i(LOG_TAG) {
            "Resolver used for this session is ${codecResolver::class.java.simpleName}"
        }
    }

    private fun dispatchOnPinSuccessEvent(onlineSessionItem: SessionItem) {
        // The OvpSessionItem check runs inside the posted block, so other session items post work
        // but emit no event.
        threadScope.postInMainThreadIfNeeded(true) {
            if (onlineSessionItem is OvpSessionItem) {
                sessionListener?.onPinSuccess()
            }
        }
    }

    /**
     * Success of the heartbeat is ignored; only errors are forwarded to onError.
     */
    override fun startHeartbeat(
        sessionItem: SessionItem,
        sessionMetadata: SessionMetadata,
        streamPosition: () -> Long?,
        onError: (Exception) -> Unit,
    ) {
        ovpService.startHeartbeat(
            sessionItem = sessionItem,
            sessionMetadata = sessionMetadata,
            // Live sessions report no position (null); the provider's callback is a plain Function0.
            streamPosition = @Suppress("UNCHECKED_CAST") (streamPosition as () -> Long),
            completable = Completable<Unit>(
                {},
                { exception -> onError(exception as? Exception ?: Exception(exception)) },
            ),
        )
    }

    override fun stopHeartbeat(sessionItem: SessionItem) {
        ovpService.stopHeartbeat(sessionItem = sessionItem)
    }

    override fun updateSessionOptions(newSessionOptions: SessionOptions) {
        // Affects later OVP requests and URL rebuilds, but not a request already in progress.
        sessionOptions = newSessionOptions
    }
}

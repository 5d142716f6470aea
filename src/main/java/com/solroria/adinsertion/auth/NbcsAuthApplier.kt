/*
 * Builds an auth payload from entitlement data or player vars, posts it through the HTTP executor
 * on the IO scheduler, and rewrites the video source's URL with the tokenized URL from the
 * response. apply wraps performRequest in a Single. performRequest dispatches the payload to the
 * store before the request and the parsed response after it. A failed request is logged and
 * reported as an outbound auth error, yet the video source is still emitted with its URL
 * unchanged.
 */
package com.solroria.adinsertion.auth

import android.util.Base64

import com.solroria.adinsertion.auth.model.EntitlementData
import com.solroria.main.auth.model.TgsRequestCdn
import com.solroria.adinsertion.events.AuthErrorEvent
import com.solroria.adinsertion.exoplayer.model.EventConfig
import com.solroria.adinsertion.exoplayer.model.v4.AuthFromLeap
import com.solroria.adinsertion.store.PlayerStateStore
import com.solroria.adinsertion.store.actions.MultiCdnAuthResponseReceived
import com.solroria.adinsertion.store.actions.NbcsAuthPayloadUpdatedAction
import com.solroria.androidadinsertion.model.PlayerVars
import com.solroria.androidadinsertion.model.VideoSource

import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.net.URLDecoder
import java.nio.charset.Charset

import timber.log.Timber

class NbcsAuthApplier(
    val authFromLeap: AuthFromLeap,
    val videoSource: VideoSource,
    val httpExecutor: NbcsHttpExecutor,
    val config: EventConfig,
    val playerVars: PlayerVars,
    val authenticationType: String,
    val allLeapSources: List<VideoSource>,
    val entitlementData: EntitlementData? = null,
    val store: PlayerStateStore
) {

    companion object {
        private var TAG = "NbcsAuthApplier"
    }


    /**
     * The work runs on subscription on the IO scheduler. Errors escaping performRequest, such as a
     * malformed resource in encodeResource, are reported to the store and logged, and they still
     * reach the subscriber.
     */
    fun apply(): Single<VideoSource> {
        return Single
            .create<VideoSource> {emitter ->
                emitter.onSuccess(performRequest())
            }
            .subscribeOn(Schedulers.io())
            .doOnError {
                store.dispatchOutboundEvent(AuthErrorEvent.createAuthErrorEvent("Error applying NBCS Auth"))
                Timber.tag(TAG).e(it, "Error applying NBCS Auth")
            }
    }

    private fun performRequest(): VideoSource {
        val token = decodeToken(determineToken())
        val resource = encodeResource(determineResource())
        // Lists the CDN and source URL of every Leap source, not only the one being played.
        val cdnArray = allLeapSources.map { TgsRequestCdn(it.cdn, it.sourceUrl) }.toList()


        // An empty endpoint becomes null, so the executor gets either null or a non-empty
        // endpoint.
        val tgsUrl = when {
            playerVars.nbcsgAuthEndpoint.isNullOrEmpty() -> null
            else -> playerVars.nbcsgAuthEndpoint
        }

        // Arguments fill the payload in order: the three fixed strings become application, version
        // and platform, and config.sport becomes brand.
        val authRequest =  NbcsAuthPayload(authFromLeap.requestorId,videoSource.pid, "QuateLin","v1", "android", token, resource, config.sport, authenticationType, cdnArray)

        store.dispatch(NbcsAuthPayloadUpdatedAction(authRequest))


        try {
            val tokenResponse = httpExecutor.executeRequest(authRequest, authenticationType, tgsUrl)
            val response = NbcMultiCdnAuthResponse(tokenResponse)
            store.dispatch(MultiCdnAuthResponseReceived(response))

            // Changes the shared videoSource in place; if no asset matches its CDN and URL, the
            // trimmed original URL is kept.
            videoSource.sourceUrl = response.tokenizedUrl(videoSource.cdn, videoSource.sourceUrl)
        } catch (e: Exception) {
            Timber.e("Error making auth POST: $e")
            store.dispatchOutboundEvent(AuthErrorEvent.createAuthErrorEvent("Error with auth POST"))
        }

        return videoSource
    }

    /**
     * Entitlement data wins only when it holds a non-null token; otherwise the player vars token
     * is used.
     */
    private fun determineToken(): String? {
        if (entitlementData != null) {
            entitlementData?.token?.apply {
                return this
            }
        }

        return playerVars.token
    }

    private fun decodeToken(token: String?): String {
        if (token.isNullOrEmpty()) {
            store.dispatchOutboundEvent(AuthErrorEvent.createAuthErrorEvent("Invalid auth response, null or empty token"))
            Timber.e("Warning: Null or Empty Token Received")
            // An empty token is still sent rather than stopping the request.
            return ""
        }

        return try {
            // Plus signs are escaped before URL decoding, because URLDecoder would turn them into
            // spaces; e.g. "a+b%3D" decodes to "a+b=".
            val noPlusToken = token.replace("+", "%2B")
            val filteredToken: String = URLDecoder.decode(noPlusToken, "UTF-8")

            filteredToken.replace("%2B", "+")
        } catch (e: Exception) {
            store.dispatchOutboundEvent(AuthErrorEvent.createAuthErrorEvent("Invalid auth response, error decoding token"))
            Timber.w(e,"Error decoding token")
            token
        }
    }

    /**
     * Uses the same precedence as determineToken, applied to the resource.
     */
    private fun determineResource(): String? {
        if (entitlementData != null) {
            entitlementData?.resource?.apply {
                return this
            }
        }

        return playerVars.resource
    }

    private fun encodeResource(resource: String?): String {
        if (resource.isNullOrEmpty()) {
            return ""
        }

        // Uses the same plus-preserving decode as decodeToken but without a catch, so a malformed
        // escape makes apply fail.
        val filteredResource = URLDecoder.decode(resource.replace("+", "%2B"), "UTF-8").replace("%2B", "+")

        // NO_WRAP keeps the Base64 output on a single line.
        return Base64.encodeToString(filteredResource.toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP)
    }
}

/*
 * Authorizes a video source against a CDN token service and returns a copy whose URLs carry
 * tokens. getAuthorizedVideoSource takes the token and resource from entitlement data or player
 * vars and decodes them. It builds a ClientAuthPayload listing the primary or backup CDNs and
 * POSTs it as JSON to playerVars.cdnTokenAuthEndpoint. The callback listener gets the payload
 * before the request and the parsed per-CDN response after it. On success every URL of the chosen
 * CDN list is rewritten via tokenizedUrl; on an empty or failed response an AuthErrorEvent is
 * posted and the original videoSource is returned.
 */
package com.solroria.main.auth

import android.util.Base64

import com.solroria.common.ApiResult
import com.solroria.common.api.ApiClient
import com.solroria.common.api.ApiMediaType
import com.solroria.common.models.PlayerVars
import com.solroria.common.models.leap.Auth
import com.solroria.common.models.leap.EventConfig
import com.solroria.common.models.leap.videosources.VideoSource
import com.solroria.common.models.leap.videosources.cdn.CdnSource
import com.solroria.common.models.leap.videosources.cdn.CdnSources
import com.solroria.main.OutboundBus
import com.solroria.main.auth.model.EntitlementData
import com.solroria.main.auth.model.TgsRequestCdn
import com.solroria.main.events.AuthErrorEvent

import java.net.URLDecoder
import java.nio.charset.Charset

import timber.log.Timber

class NbcsAuthApplier(
    private val apiClient: ApiClient,
    private val videoSource: VideoSource,
    private val playerVars: PlayerVars,
    private val authCallbackListener: AuthApplierCallbackListener
) : AuthApplierDelegate {

    override suspend fun getAuthorizedVideoSource(
        authFromLeap: Auth,
        pid: String,
        config: EventConfig,
        authenticationType: String,
        entitlementData: EntitlementData?,
        usePrimary: Boolean
    ): VideoSource {

        // check if we have entitlementData to use first, else use playerVars
        val authToken = determineToken(entitlementData)

        // decode token before sending to auth endpoint
        val decodedAuthToken = authToken.decodeToken()
        // Same fallback rule as the token: entitlement resource first, then playerVars.resource.
        val authResource = determineResource(entitlementData)
        // base64 encoded for the auth POST payload
        val resourceBase64 = authResource?.base64Encoded() ?: ""

        // The usePrimary flag picks which CDN list is sent and later rewritten; if cdnSources is
        // null, tgsRequestCdnList is null too.
        val videoSourceCdnSources =
            if (usePrimary) videoSource.cdnSources?.primary else videoSource.cdnSources?.backup
        val tgsRequestCdnList = videoSourceCdnSources?.map {
            // Only the cdn name and its sourceUrl go to the token service; cbcsUrl and ctrUrl are
            // tokenized later from the response.
            TgsRequestCdn(name = it.cdn, url = it.sourceUrl)
        }

        // Arguments are positional, so their order must match the ClientAuthPayload constructor.
        val clientAuthPayload = ClientAuthPayload(
            authFromLeap.requestorId,
            pid,
            "ExampleBroadcaster",
            "v1",
            "android",
            decodedAuthToken,
            resourceBase64,
            config.sport,
            authenticationType,
            tgsRequestCdnList
        )

        // The listener receives the payload before the POST, so it has it even when the request
        // then fails.
        authCallbackListener.updateAuthPayload(clientAuthPayload)

        return when (val response = apiClient.sendPostBodyForResponse(
            ClientAuthPayload::class,
            MultiCdnAuthResponseJson::class,
            playerVars.cdnTokenAuthEndpoint,
            clientAuthPayload,
            ApiMediaType.JSON
        )) {
            is ApiResult.Empty -> {
                // An empty result is handled like a failure: playback falls back to the
                // untokenized videoSource.
                Timber.e("Error making auth POST")
                OutboundBus.getOutboundBus()
                    .post(AuthErrorEvent.createAuthErrorEvent("Error with auth POST"))
                videoSource
            }
            is ApiResult.Failure -> {
                Timber.e(response.error, "Error making auth POST")
                OutboundBus.getOutboundBus()
                    .post(AuthErrorEvent.createAuthErrorEvent("Error with auth POST"))
                videoSource
            }
            is ApiResult.Success -> {
                response.value.let {
                    // The three lists come from MultiCdnAuthResponseJson, so a CDN missing from
                    // the JSON arrives as an empty list rather than null.
                    val multiCdnAuthResponse = MultiCdnAuthResponse(it.akamai, it.limelight, it.centurylink)
                    authCallbackListener.updateMultiCdnAuthResponse(multiCdnAuthResponse)

                    // The top-level sourceUrl is tokenized under the video source's own cdn,
                    // independent of the primary/backup choice.
                    val defaultCdnTokenizedUrl = multiCdnAuthResponse.tokenizedUrl(
                        videoSource.cdn,
                        videoSource.sourceUrl
                    )
                    // Each CdnSource keeps its non-URL fields and gets cbcsUrl, ctrUrl and
                    // sourceUrl passed through tokenizedUrl with that entry's own cdn.
                    val cdnSources = if (usePrimary) videoSource.cdnSources?.primary?.map {
                        CdnSource(
                            cbcsUrl = multiCdnAuthResponse.tokenizedUrl(it.cdn, it.cbcsUrl),
                            ctrUrl = multiCdnAuthResponse.tokenizedUrl(it.cdn, it.ctrUrl),
                            default = it.default,
                            cdn = it.cdn,
                            type = it.type,
                            weight = it.weight,
                            sourceUrl = multiCdnAuthResponse.tokenizedUrl(it.cdn, it.sourceUrl),
                            contentProtection = it.contentProtection
                        )
                    } else videoSource.cdnSources?.backup?.map {
                        CdnSource(
                            cbcsUrl = multiCdnAuthResponse.tokenizedUrl(it.cdn, it.cbcsUrl),
                            ctrUrl = multiCdnAuthResponse.tokenizedUrl(it.cdn, it.ctrUrl),
                            default = it.default,
                            cdn = it.cdn,
                            type = it.type,
                            weight = it.weight,
                            sourceUrl = multiCdnAuthResponse.tokenizedUrl(it.cdn, it.sourceUrl),
                            contentProtection = it.contentProtection
                        )
                    }

                    // a fresh VideoSource carrying only the tokenized CDN sources and source URL
                    if(usePrimary) {
                        VideoSource(cdnSources = CdnSources(primary = cdnSources), customSourceUrl = defaultCdnTokenizedUrl)
                    } else {
                        // Here primary is left at the CdnSources default, mirroring the primary
                        // branch which leaves backup unset.
                        VideoSource(cdnSources = CdnSources(backup = cdnSources), customSourceUrl = defaultCdnTokenizedUrl)
                    }

                }
            }
        }
    }

    /**
     * A null entitlement token falls back to playerVars.token, which may itself be null and is
     * then handled by decodeToken.
     */
    private fun determineToken(entitlementData: EntitlementData?) =
        entitlementData?.token ?: playerVars.token

    private fun String?.decodeToken(): String {
        // A null or empty token still lets the POST go ahead, with an empty string as the token.
        if (isNullOrEmpty()) {
            OutboundBus.getOutboundBus()
                .post(AuthErrorEvent.createAuthErrorEvent("Invalid auth response, null or empty token"))
            Timber.e("Warning: Null or Empty Token Received")
            return ""
        } else {
            // escape '+' so URLDecoder keeps it as a literal plus
            try {
                // Example: "ab+c%3D" becomes "ab%2Bc%3D", decodes to "ab+c=", so the plus survives
                // instead of turning into a space.
                val tokenEncoded = replace("+", "%2B")
                val tokenDecoded = URLDecoder.decode(tokenEncoded, "UTF-8")
                return tokenDecoded.replace("%2B", "+")
            } catch (e: Exception) {
                // On a malformed escape the error event is posted and the raw, undecoded token is
                // returned below.
                OutboundBus.getOutboundBus()
                    .post(AuthErrorEvent.createAuthErrorEvent("Invalid auth response, error decoding token"))
                Timber.w(e, "Error decoding token")
            }
            return this
        }
    }

    private fun determineResource(entitlementData: EntitlementData?) =
        entitlementData?.resource ?: playerVars.resource

    /**
     * Decodes the resource like decodeToken, then Base64-encodes its UTF-8 bytes on one line
     * (NO_WRAP) for the JSON payload.
     */
    private fun String?.base64Encoded(): String {
        return if (isNullOrEmpty()) {
            ""
        } else {
            // escape '+' so URLDecoder keeps it as a literal plus
            val tokenEncoded = replace("+", "%2B")
            // Unlike decodeToken there is no catch here, so a decoding exception propagates out of
            // getAuthorizedVideoSource.
            val authResourceDecoded = URLDecoder.decode(tokenEncoded, "UTF-8")
                .replace("%2B", "+")
            Base64.encodeToString(authResourceDecoded.toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP)
        }
    }
}

/*
 * Decides whether a video source needs authorizing and passes that work to an AuthApplierDelegate,
 * which the class implements by delegation. authorizedVideoSource always posts a request-started
 * event first. It returns the source unchanged for clips or when no leap Auth exists. Otherwise it
 * picks an auth type and forwards the stored pid, config, entitlement data and usePrimary flag to
 * getAuthorizedVideoSource.
 */
package com.solroria.main.auth

import com.solroria.common.constants.AuthProvider
import com.solroria.common.models.PlayerVars
import com.solroria.common.models.leap.Auth
import com.solroria.common.models.leap.EventConfig
import com.solroria.common.models.leap.videosources.VideoSource
import com.solroria.main.OutboundBus
import com.solroria.main.auth.model.EntitlementData
import com.solroria.main.events.AuthErrorEvent
import com.solroria.main.events.AuthRequestStartedEvent
import java.io.UnsupportedEncodingException

public class AuthApplier(
    private var authFromLeap: Auth?,
    private var pid: String,
    private var videoSource: VideoSource,
    private var eventConfig: EventConfig,
    private var playerVars: PlayerVars,
    private var entitlementData: EntitlementData?,
    authDelegate: AuthApplierDelegate,
    private var usePrimary: Boolean,
) : AuthApplierDelegate by authDelegate {

    /***
     * Returns an authorized or unauthorized video source.
     */
    @Throws(UnsupportedEncodingException::class)
    public suspend fun authorizedVideoSource(): VideoSource {
        OutboundBus.post(
            AuthRequestStartedEvent.create(videoSource.sourceUrl)
        )
        // Clips skip authorization even when a leap Auth is present.
        if (videoSource.type == "clip") {
            return videoSource
        }
        // Copying the var into a local lets the null check smart-cast it for the delegate call.
        val auth = authFromLeap
        if (auth != null) {
            // Adobe Pass uses the authentication type from leap; other providers use their own name
            val authType = if (playerVars.authProvider == AuthProvider.fromString("adobe-pass"))
                auth.authenticationType
            else
                playerVars.authProvider.toString()
            // A null type, possible only on the Adobe Pass branch, posts an error event and falls
            // back to the unauthorized source instead of throwing.
            return if (authType != null) {
                getAuthorizedVideoSource(
                    auth, pid, eventConfig, authType, entitlementData, usePrimary
                )
            } else {
                OutboundBus.post(
                    AuthErrorEvent.createAuthErrorEvent("Unknown auth type")
                )
                videoSource
            }
        } else {
            return videoSource
        }
    }
}

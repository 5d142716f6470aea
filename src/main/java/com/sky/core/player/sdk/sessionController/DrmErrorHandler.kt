/*
 * Serves as the onError callback for DRM activation. On the first failure it logs a warning and
 * asks SessionDrmManager to activate again with retries disabled, so one performDrmActivation call
 * makes at most two attempts. The second failure is reported to the same response callback.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.cvLogger.CvLog
import com.sky.core.player.sdk.exception.DrmError

internal class DrmErrorHandler(
    private val retryDrmActivation: Boolean,
    private val sessionDrmManager: SessionDrmManager,
    private val playbackType: PlaybackType,
    private val protection: OVP.Protection,
    private val response: (SessionDrmResponse) -> Unit
) : (DrmError) -> Unit {
    override fun invoke(drmError: DrmError) {
         if (retryDrmActivation) {
            // Retry once, without allowing a further retry
            CvLog.w(sessionDrmManager.tag, drmError) { "Retrying DRM" }
            sessionDrmManager.performDrmActivation(
                playbackType = playbackType,
                protection = protection,
                retryDrmActivation = false,
                response = response
            )
        } else {
            // The DrmError's errorCode becomes the message text, with a default when it is null,
            // while the code is always "DAC" and the DrmError is kept as the cause.
            response.invoke(SessionDrmResponse.SessionDrmError(sessionDrmManager.getPlayerError(
                errorCode = "DAC",
                errorMsg = drmError.errorCode ?: "DRM Activation failed",
                throwable = drmError,
            )))
        }
    }
}

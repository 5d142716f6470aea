/*
 * Decides whether a playback session needs DRM activation and reports the outcome through the
 * SessionDrmResponse callback. Downloads and content with DrmType.None succeed at once without
 * touching the provider. VGC, Widevine and PlayReady are passed to DrmProvider.activate with a
 * Completable whose error path is a DrmErrorHandler, which may call performDrmActivation once
 * more. Exceptions thrown by activate itself are turned into a PlayerError here and reported
 * straight away.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.ovp.OVP
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.exception.DrmError
import com.sky.core.player.sdk.exception.FrameworkError
import com.sky.core.player.sdk.exception.PlayerError
import com.sky.core.player.sdk.playerEngine.drm.DrmProvider

internal class SessionDrmManager(
    private val drmProvider: DrmProvider,
) {

    companion object {}

    /**
     * Combines the class name with this instance's hash code so log lines from different managers
     * can be told apart; DrmErrorHandler logs under it.
     */
    internal val tag = this::class.java.simpleName + "#" + hashCode()

    fun performDrmActivation(
        playbackType: PlaybackType,
        protection: OVP.Protection,
        retryDrmActivation: Boolean = true,
        response: (SessionDrmResponse) -> Unit,
    ) {
        when (playbackType) {
            PlaybackType.Download -> {
                response.invoke(SessionDrmResponse.SessionDrmSuccess)
                return
            }
            else -> {
                when (protection.type) {
                    DrmType.None -> {
                        response.invoke(SessionDrmResponse.SessionDrmSuccess)
                        return
                    }
                    DrmType.VGC,
                    DrmType.Widevine,
                    DrmType.PlayReady -> {
                        // runCatching only sees exceptions thrown while activate runs; failures
                        // reported later arrive through the Completable's onError instead.
                        val error = runCatching {
                            drmProvider.activate(
                                protection,
                                Completable<Unit>(
                                    onComplete = { response.invoke(SessionDrmResponse.SessionDrmSuccess) },
                                    // An error that is no DrmError is handled as one carrying its message.
                                    onError = { error ->
                                        DrmErrorHandler(retryDrmActivation, this@SessionDrmManager, playbackType, protection, response)
                                            .invoke(error as? DrmError ?: DrmError(error.message))
                                    },
                                )
                            )
                        }.exceptionOrNull()
                        if (error != null) {
                            val playerError = error.resolveActivateFailure()
                            response.invoke(SessionDrmResponse.SessionDrmError(playerError))
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * A FrameworkError keeps its own code and message, falling back to a default message when
     * errorMessage is null; any other throwable gets code "DAC".
     */
    private fun Throwable.resolveActivateFailure(): PlayerError {
        return when (this) {
            is FrameworkError -> getPlayerError(
                errorCode = code,
                errorMsg = errorMessage ?: "DRM Activation failed",
                throwable = this,
            )
            else -> getPlayerError("DAC", "DRM Activation failed", this)
        }
    }

    /**
     * Internal so DrmErrorHandler builds its final error in the same shape as the synchronous
     * failure path.
     */
    internal fun getPlayerError(
        errorCode: String,
        errorMsg: String,
        throwable: Throwable?,
    ): PlayerError {
        return PlayerError(
            code = errorCode,
            message = errorMsg,
            cause = throwable,
        )
    }

    fun closeDrm() {
        drmProvider.closeDrm()
    }
}

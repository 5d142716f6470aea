/*
 * Contract for the player's calls to its OVP backend: fetching playback parameters, starting and
 * stopping heartbeats, storing bookmarks and managing downloads by transaction id. Every operation
 * except stopHeartbeat reports its outcome through a Completable callback instead of a return
 * value.
 */
package com.sky.core.player.sdk.ovpService

import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions

internal interface OVPService {

    fun getPlaybackParameters(
        sessionItem: SessionItem,
        sessionOptions: SessionOptions,
        sessionMetadata: SessionMetadata?,
        journeyContext: JourneyContext?,
        isPrefetch: Boolean,
        completable: Completable<PlayoutResponse>,
    )

    /**
     * The stream position is supplied as a function, so the current position can be read whenever
     * it is needed; it may yield null.
     */
    fun startHeartbeat(
        sessionItem: SessionItem,
        sessionMetadata: SessionMetadata,
        streamPosition : () -> Long,
        completable: Completable<Unit>,
    )

    fun stopHeartbeat(
        sessionItem: SessionItem,

    )

    fun setBookmark(
        sessionItem: OvpSessionItem,
        sessionMetadata: SessionMetadata,
        streamPositionMs: Long,
        callback: Completable<Unit>,
    )

    fun cancelDownload(
        transactionId: String,
        callback: Completable<Unit>
    )
    fun deleteSingleDownload(
        transactionId: String,
        callback: Completable<Unit>
    )
    fun finaliseDownload(
        transactionId: String,
        callback: Completable<Unit>
    )
}

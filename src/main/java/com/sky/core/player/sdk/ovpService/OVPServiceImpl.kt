/*
 * Routes OVP playback, heartbeat, bookmark and download requests to the OVPIntegrationProvider,
 * choosing the provider call from the session's asset type. Playback requests resolve per-session
 * capabilities from the DI container and hand the provider a Completable that forwards to the
 * caller. Bookmark writes pass through a channel that is created when a heartbeat starts and
 * closed when it stops, so setBookmark only has an effect between startHeartbeat and
 * stopHeartbeat. A debounce stage running on the scope tagged ASYNC_COROUTINE_SCOPE forwards only
 * the last bookmark once 10 seconds pass with no newer one, or at once when the heartbeat stops.
 */
package com.sky.core.player.sdk.ovpService

import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.DVRWindowMode
import com.sky.core.player.sdk.common.JourneyContext
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.common.ovp.PlayoutResponse
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.SessionOptions
import com.sky.core.player.sdk.db.SdkDatabases
import com.sky.core.player.sdk.sessionController.SessionCapabilitiesArgs
import com.sky.core.player.sdk.time.Clock
import com.sky.core.player.sdk.util.Capabilities
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.selects.onTimeout
import kotlinx.coroutines.selects.select
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

internal class OVPServiceImpl(
    private val ovpIntegrationProvider: OVPIntegrationProvider,
    private val kodein: DI
) : OVPService {

    companion object {
        /**
         * Quiet period in milliseconds, passed to select's onTimeout, that a bookmark must survive
         * without a newer one before it is written.
         */
        private const val DEBOUNCE_TIMEOUT = 10_000L
    }

    private val clock: Clock by kodein.instance()
    private val databases: SdkDatabases by kodein.instance()
    private val ioScope: CoroutineScope by kodein.instance<CoroutineScope>(tag = "ASYNC_COROUTINE_SCOPE")

    /**
     * Stays null until the first startHeartbeat and is replaced on each start. Closing keeps
     * the reference, so setBookmark must also check isClosedForReceive.
     */
    private var setBookmarkDebounceChannel: Channel<SetBookmarkArgs>? = null

    /**
     * The timestamp is taken when setBookmark is called, so a debounced write reports when the
     * bookmark was requested rather than when it was sent.
     */
    data class SetBookmarkArgs(
        val sessionItem: OvpSessionItem,
        val sessionMetadata: SessionMetadata,
        val bookmark: Long,
        val timestamp: Long,
        val callback: Completable<Unit>
    )

    override fun getPlaybackParameters(
        sessionItem: SessionItem,
        sessionOptions: SessionOptions,
        metadata: SessionMetadata?,
        context: JourneyContext?,
        isDownload: Boolean,
        completable: Completable<PlayoutResponse>
    ) {
        /**
         * Session items that are not OvpSessionItem fall through, and the completable is never
         * called.
         */
        when (sessionItem) {
            is OvpSessionItem ->
                getOvpPlaybackParameters(completable, sessionItem, sessionOptions, metadata, context, isDownload)
            else -> {}
        }
    }

    private fun getOvpPlaybackParameters(
        callback: Completable<PlayoutResponse>,
        sessionItem: OvpSessionItem,
        sessionOptions: SessionOptions,
        metadata: SessionMetadata?,
        context: JourneyContext?,
        isDownload: Boolean
    ) {
        // Wraps the caller's callback so the provider only ever reports success or error to the
        // caller.
        val completable = Completable<PlayoutResponse>(
            { callback.onComplete(it) },
            { callback.onError(it) }
        )

        // Resolved fresh on each call from a DI factory that takes the item and options as its
        // argument.
        val sessionCapabilities = kodein.direct.instance<SessionCapabilitiesArgs, Capabilities>(
            tag = "SESSION_CAPABILITIES",
            arg = SessionCapabilitiesArgs(sessionItem, sessionOptions)
        )

        when (sessionItem.assetType) {
            PlaybackType.VOD, PlaybackType.Clip, PlaybackType.FullEventReplay -> {
                ovpIntegrationProvider.getVodPlayoutData(
                    sessionItem,
                    metadata,
                    context,
                    isDownload,
                    completable,
                    sessionCapabilities
                )
            }

            // Variant capability uses isVariantCapable when it is set. Otherwise it is true unless
            // DVR mode is INFINITE, so null with INFINITE gives false.
            PlaybackType.Linear -> {
                ovpIntegrationProvider.getLivePlayoutData(
                    sessionItem,
                    metadata,
                    context,
                    isDownload,
                    sessionOptions.isVariantCapable
                        ?: (sessionOptions.dvrWindowMode != DVRWindowMode.INFINITE),
                    completable,
                    sessionCapabilities
                )
            }

            // Preview requests pass no journey context or download flag.
            PlaybackType.Preview -> {
                ovpIntegrationProvider.getPreviewPlayoutData(
                    sessionItem,
                    metadata,
                    completable,
                    sessionCapabilities
                )
            }

            PlaybackType.SingleLiveEvent -> {
                ovpIntegrationProvider.getEventPlayoutData(
                    sessionItem,
                    metadata,
                    context,
                    isDownload,
                    sessionOptions.isVariantCapable
                        ?: (sessionOptions.dvrWindowMode != DVRWindowMode.INFINITE),
                    completable,
                    sessionCapabilities
                )
            }

            else -> {
                val message = "Unhandled asset type ${sessionItem.assetType.name}"
                // The error goes directly to the caller's callback, since the provider is never
                // involved.
                callback.onError(IllegalAccessException(message))
            }
        }
    }

    override fun startHeartbeat(sessionItem: SessionItem, sessionMetadata: SessionMetadata, streamPosition: () -> Long, completable: Completable<Unit>) {
        when (sessionItem) {
            is OvpSessionItem -> {
                ovpIntegrationProvider.sendHeartbeat(
                    sessionItem,
                    sessionMetadata,
                    streamPosition,
                    completable
                )

                // Each heartbeat start replaces any earlier bookmark channel. Queued bookmarks
                // from a previous session are dropped.
                setUpBookmarkDebounceChannel()
            }
            else -> {}
        }
    }

    override fun stopHeartbeat(sessionItem: SessionItem) {
        when (sessionItem) {
            is OvpSessionItem -> {
                ovpIntegrationProvider.stopHeartbeat(
                    sessionItem
                )

                // Closes the bookmark channel, so later setBookmark calls are ignored until the
                // next startHeartbeat.
                tearDownBookmarkDebounceChannel()
            }
            else -> {}
        }
    }

    override fun setBookmark(sessionItem: OvpSessionItem, sessionMetadata: SessionMetadata, bookmark: Long, callback: Completable<Unit>) {
        // With no channel or a closed one, the bookmark is dropped and the callback is never
        // called. The UNLIMITED buffer lets trySend succeed while the channel is open.
        setBookmarkDebounceChannel
            ?.takeUnless { it.isClosedForReceive }
            ?.apply {
                trySend(
                    SetBookmarkArgs(
                        sessionItem,
                        sessionMetadata,
                        bookmark,
                        clock.currentTimeMillis(),
                        callback
                    )
                )
            }
    }

    private fun internalSetBookmark(args: SetBookmarkArgs) {
        ovpIntegrationProvider.setBookmark(
            args.sessionItem,
            args.sessionMetadata,
            args.bookmark,
            args.timestamp,
            args.callback
        )
    }

    override fun finaliseDownload(transactionId: String, callback: Completable<Unit>) {
        ovpIntegrationProvider.finaliseDownload(
            transactionId,
            callback
        )
    }

    override fun cancelDownload(transactionId: String, callback: Completable<Unit>) {
        ovpIntegrationProvider.cancelDownload(
            transactionId,
            callback
        )
    }

    override fun deleteSingleDownload(transactionId: String, callback: Completable<Unit>) {
        ovpIntegrationProvider.confirmSingleDeleteDownload(
            transactionId,
            callback
        )
    }

    private fun setUpBookmarkDebounceChannel() {
        tearDownBookmarkDebounceChannel()
        val channel = Channel<SetBookmarkArgs>(Channel.UNLIMITED)
        setBookmarkDebounceChannel = channel
        ioScope.launch {
            channel
                .debounce(DEBOUNCE_TIMEOUT)
                .consumeEach { internalSetBookmark(it) }
        }
    }

    private fun tearDownBookmarkDebounceChannel() {
        // Closing ends the debounce loop, which first forwards the bookmark still waiting in it (a
        // session's last bookmark is set just before its heartbeat stops).
        setBookmarkDebounceChannel?.close()
    }

    // Forwards the latest received element once no newer one arrived within the timeout
    private fun ReceiveChannel<SetBookmarkArgs>.debounce(timeout: Long): ReceiveChannel<SetBookmarkArgs> {
        // CONFLATED keeps only the newest forwarded element if the consumer falls behind.
        return Channel<SetBookmarkArgs>(Channel.CONFLATED).also { newChannel ->
            ioScope.launch {
                // Waits for the first bookmark before any timer starts.
                var latest = this@debounce.receiveCatching().getOrNull() ?: return@launch
                while (true) {
                    // Each loop starts a new timeout, so every arrival restarts the wait. For
                    // example, bookmarks at 0 s, 4 s and 9 s lead to a single send of the 9 s
                    // value at about 19 s.
                    val shouldContinue = select<Boolean> {
                        onTimeout(timeout) {
                            newChannel.trySend(latest)
                            // After forwarding, it blocks until a new bookmark arrives, so the
                            // same value is never sent twice.
                            latest = this@debounce.receiveCatching().getOrNull() ?: return@onTimeout false
                            true
                        }
                        // Once the source is closed (the heartbeat stopped), the waiting bookmark
                        // is forwarded at once.
                        this@debounce.onReceiveCatching { result ->
                            result.getOrNull()?.let { latest = it } ?: newChannel.trySend(latest)
                            result.isSuccess
                        }
                    }

                    // The loop ends when the source channel is closed.
                    if (!shouldContinue) break
                }
            }.invokeOnCompletion { newChannel.close() }
        }
    }
}

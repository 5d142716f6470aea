/*
 * Sends playback bookmark positions to the OVP service. setBookmark filters by session item type
 * and setOvpBookmark filters by asset type. Only an OVP item with a VOD or FullEventReplay asset
 * reaches the service, and the result is relayed to the caller's Completable.
 */
package com.sky.core.player.sdk.bookmark

import com.sky.core.player.sdk.common.Completable
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.OvpSessionItem
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.db.SdkDatabases
import com.sky.core.player.sdk.ovpService.OVPService
import com.sky.core.player.sdk.time.Clock
import com.sky.core.player.sdk.util.ThreadScope
import org.kodein.di.DIAware
import org.kodein.di.instance

/**
 * Allows bookmark to be set for the correct type of [com.sky.core.player.sdk.common.ovp.PlaybackType]
 */
internal class BookmarkService(injector: DIAware) {

    private val clock: Clock by injector.instance()
    private val databases: SdkDatabases by injector.instance()
    private val ovpService: OVPService by injector.instance()
    private val threadScope: ThreadScope by injector.instance()

    fun setBookmark(
        sessionItem: SessionItem,
        sessionMetadata: SessionMetadata,
        position: Long,
        completable: Completable<Unit>,
    ) {
        // Session items that are not OVP items fall through this when without any action, so their
        // completable is never called.
        when (sessionItem) {
            is OvpSessionItem -> {
                setOvpBookmark(
                    sessionItem,
                    sessionMetadata,
                    position,
                    completable,
                )
            }
            else -> {}
        }
    }

    private fun setOvpBookmark(
        sessionItem: OvpSessionItem,
        sessionMetadata: SessionMetadata,
        position: Long,
        completable: Completable<Unit>,
    ) {
        // Any other asset type is ignored and leaves the caller's completable uncalled.
        when (sessionItem.assetType) {
            // A fresh Completable passes the service's success value and error to the caller's
            // completable unchanged.
            PlaybackType.VOD,
            PlaybackType.FullEventReplay,
            -> ovpService.setBookmark(
                sessionItem,
                sessionMetadata,
                position,
                Completable(
                    { completable.onComplete(it) },
                    { completable.onError(it) },
                ),
            )

            else -> {}
        }
    }
}

/*
 * Property delegate that sets startedPlaybackWithinMainAsset once the observed value grows between
 * two non-null updates while the last state is PLAYING and no live preroll is playing.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.live

import com.sky.core.player.sdk.common.PlayerState
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Updates the value of [LivePlayerEngineItemImpl.startedPlaybackWithinMainAsset] when the observed value
 *      advances while playing outside of a live preroll
 */
internal class StartedPlaybackObservable(initialValue: Long?,
    private val impl : LivePlayerEngineItemImpl
) : ObservableProperty<Long?>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: Long?,
        newValue: Long?
    ) {
        // Once the flag is true it is never recomputed here, so it latches. While it is false,
        // each update reassigns it. For example, 1000 to 2000 while PLAYING outside a preroll sets
        // it to true, and a null preroll manager counts as no preroll.
        if (!impl.startedPlaybackWithinMainAsset &&
            oldValue != null &&
            newValue != null
        ) {
            // Set the value
            impl.startedPlaybackWithinMainAsset =
                impl.livePrerollAdBreakManager?.playingLivePreroll() != true && newValue > oldValue && impl.lastKnownPlayState == PlayerState.PLAYING
        }
    }
}

/*
 * Property delegate that pushes each changed, non-null live edge delta to the item's debug video
 * view and does nothing while that view is null.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.live

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Passes changes of the live edge delta to the debug video view
 */
internal class LiveEdgeDeltaObservable(initialValue: Long?, private val impl : LivePlayerEngineItemImpl) : ObservableProperty<Long?>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Long?, newValue: Long?) {
        // Null values are dropped, so a change from 300 to null and back to 300 reports 300 twice.
        newValue?.run {
            // If the values are identical, we won't report this delta
            val update = if (!(oldValue != null && this == oldValue)) this else null
            update?.let { liveEdgeDelta ->
                impl.debugVideoView?.onLiveEdgeDeltaChanged(liveEdgeDelta)
            }
        }
    }
}

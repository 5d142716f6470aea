/*
 * Property delegate that reports every assigned playhead position to the addon's position
 * tracking, except while the addon is buffering.
 */
package com.sky.core.player.sdk.addon.adobe

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class AdobePositionObserver(
    initialValue: Long,
    private val addon: AdobeMediaAddon
) : ObservableProperty<Long>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: Long,
        newValue: Long
    ) {
        // Position updates are not tracked while buffering
        if(!addon.isBuffering) {
            // Unlike the play-state delegate, an equal value is still reported each time it is
            // assigned.
            addon.calcAndTrackCurrentPosition(addon.analyticsProvider, newValue)
        }
    }
}

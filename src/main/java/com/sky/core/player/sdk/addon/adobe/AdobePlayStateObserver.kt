/*
 * Property delegate that sends each new Adobe play state to the addon. Assigning the state it
 * already holds sends nothing, so Adobe only hears about real changes.
 */
package com.sky.core.player.sdk.addon.adobe

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class AdobePlayStateObserver(
    initialValue: AdobeMediaAddon.AdobePlayState,
    private val addon: AdobeMediaAddon
) : ObservableProperty<AdobeMediaAddon.AdobePlayState>(initialValue) {
    override fun afterChange(
        property: KProperty<*>,
        oldValue: AdobeMediaAddon.AdobePlayState,
        newValue: AdobeMediaAddon.AdobePlayState
    ) {
        if (oldValue != newValue) addon.sendStateToAdobe(newValue)
    }
}

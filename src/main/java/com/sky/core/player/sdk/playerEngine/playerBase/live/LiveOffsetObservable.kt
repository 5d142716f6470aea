/*
 * Property delegate that forwards each new, non-null live offset to reportLiveOffset on the owning
 * LivePlayerEngineItemImpl.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.live

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Reports changes of the live offset to the [LivePlayerEngineItemImpl]
 */
internal class LiveOffsetObservable(initialValue: Long?, private val impl : LivePlayerEngineItemImpl) : ObservableProperty<Long?>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Long?, newValue: Long?) {
        newValue?.run {
            // If the values are identical, we won't report this offset
            val update = if (!(oldValue != null && this == oldValue)) this else null
            // For example, 5000 followed by 5000 reports only once, null to 5000 reports, and
            // setting null reports nothing.
            update?.let {
                impl.reportLiveOffset(it)
            }
        }
    }
}

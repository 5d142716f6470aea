/*
 * Acts as an observable Boolean property delegate that rebuilds the timeline's adTimelineManager
 * through timelineManagerProvider whenever the stored value flips; assigning the same value leaves
 * the current manager in place.
 */
package com.solroria.adinsertion.exoplayer.timeline

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

internal class TimelineManagerObservable(
    initialValue: Boolean,
    initial: Boolean,
    private val timeline: ReExoTimeline
) : ObservableProperty<Boolean>(initial) {

    // Swaps in a new timeline manager whenever the observed flag actually changes.
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        if (oldValue != newValue) {
            timeline.adTimelineManager = timeline.timelineManagerProvider(newValue)
        }
    }
}

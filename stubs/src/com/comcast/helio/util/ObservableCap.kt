/*
 * Stand-in for the helio player engine (com.comcast.helio, not served by any registry): a bitrate
 * cap the track selector observes; setting it notifies the observers (the stand-in's engine
 * applies it as the maximum video bitrate).
 */
package com.comcast.helio.util

import java.util.concurrent.CopyOnWriteArrayList

class ObservableCap {
    private val observers = CopyOnWriteArrayList<(Int?) -> Unit>()

    /** The maximum bitrate (bps); null for no cap. */
    @set:JvmName("assignCap")
    var cap: Int? = null
        set(value) {
            field = value
            observers.forEach { it(value) }
        }

    fun setCap(value: Int?) {
        cap = value
    }

    fun observe(observer: (Int?) -> Unit) {
        observers += observer
        observer(cap)
    }
}

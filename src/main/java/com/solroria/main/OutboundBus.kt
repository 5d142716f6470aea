/*
 * Holds one shared RxBus, and post sends any event object to it.
 */
package com.solroria.main

import com.dreamsocket.events.RxBus

object OutboundBus {
    @get:JvmName("bus")
    val outboundBus = RxBus()

    @JvmStatic
    fun getOutboundBus(): RxBus = outboundBus

    @JvmStatic
    fun post(e: Any) {
        outboundBus.post(e)
    }
}

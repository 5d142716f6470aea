/*
 * Holds one shared RxBus, and post sends any event object to it.
 */
@file:JvmName("OutboundBus")

package com.solroria.main

import com.dreamsocket.events.RxBus

val outboundBus = RxBus()

fun post(e: Any) {
    outboundBus.post(e)
}

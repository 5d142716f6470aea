package com.cylara.identity

/** Anything that names itself in an analytics event. */
interface EventInterface {
    val eventName: String
}

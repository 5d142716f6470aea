package com.cylara.identity

/** What the SDK reads of the device it runs on. */
interface DeviceContext {
    val orientation: Orientation
}

enum class Orientation {
    Landscape,
    Portrait,
    None,
}

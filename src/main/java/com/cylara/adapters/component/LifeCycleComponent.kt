package com.cylara.adapters.component

/** A component or item that follows the screen's life cycle (e.g. a web view or a video). */
interface LifeCycleComponent {
    fun resume()

    fun pause()

    fun destroy()
}

package com.sky.core.player.sdk.trackselection

/** Hears the caps asked for and the resulting maximum video quality. */
internal interface VideoQualityListener {
    fun onCapRequested(cap: InternalQualityCap?, origin: CapOrigin)

    fun onCapApplied(previousQuality: MaximumVideoQuality?, newQuality: MaximumVideoQuality)
}

/** Keeps the video quality caps of a session, one per origin, and resolves them to one maximum. */
internal interface VideoQualityCapSelector {
    fun init(listener: VideoQualityListener)

    fun destroy()

    fun isInitialised(): Boolean

    /** Sets (or, with null, removes) the cap of [origin]. */
    fun setCap(cap: InternalQualityCap?, origin: CapOrigin)
}

/** Reports video quality caps to the analytics addons. */
internal interface VideoQualityCapAnalyticsManager {
    fun onCapRequested(cap: InternalQualityCap?, origin: CapOrigin)

    fun onCapApplied(previousQuality: MaximumVideoQuality?, newQuality: MaximumVideoQuality)
}

/*
 * Watches for an external screen (a presentation display, HDMI, desktop mode) and reports to an
 * ExternalDisplayCallback. Written from its implementation, ExternalDisplayCheckImpl.
 */
package com.sky.core.player.sdk.addon.externalDisplay

import com.sky.core.player.addon.common.playout.DisplayProperties

interface ExternalDisplayCheck {
    /** Stores the callback, then connects the event sources. */
    fun setup(callback: ExternalDisplayCallback)
    fun onStart()
    fun onStop()
    fun tearDown()
    fun checkForExternalDisplay()
}

/** Told whether playback now goes to an external screen (with that screen's properties, if known). */
interface ExternalDisplayCallback {
    fun onExternalDisplayConnected(properties: DisplayProperties?)
    fun onExternalDisplayDisconnected()
}

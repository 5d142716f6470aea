/*
 * A source of display changes (added, removed, changed) for one listener. Written from its
 * implementation, ExternalDisplayListenerImpl, and its user, ExternalDisplayCheckImpl.
 */
package com.sky.core.player.sdk.addon.externalDisplay

interface ExternalDisplayListener {
    fun setup(listener: OnDisplayChange)
    fun startListening()
    fun stopListening()

    interface OnDisplayChange {
        fun onDisplayChange()
    }
}

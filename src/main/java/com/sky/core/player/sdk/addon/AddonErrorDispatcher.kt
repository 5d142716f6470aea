/*
 * Carries the errors that addons report to the listener (the addon manager), which hands them to
 * every addon; an error can later be marked as resolved.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.error.AddonError

interface AddonErrorListener {
    fun onAddonError(error: AddonError)
    fun onAddonErrorResolved(error: AddonError)
}

class AddonErrorDispatcher {
    var listener: AddonErrorListener? = null

    private val activeErrors = mutableListOf<AddonError>()

    fun sendAddonError(error: AddonError) {
        synchronized(activeErrors) { activeErrors += error }
        listener?.onAddonError(error)
    }

    /** Only an error that was sent and not yet resolved is passed on. */
    fun resolveAddonError(error: AddonError) {
        val wasActive = synchronized(activeErrors) { activeErrors.remove(error) }
        if (wasActive) listener?.onAddonErrorResolved(error)
    }

    fun clear() {
        synchronized(activeErrors) { activeErrors.clear() }
        listener = null
    }
}

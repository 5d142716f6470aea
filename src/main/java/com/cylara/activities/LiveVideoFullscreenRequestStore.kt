/*
 * Holds at most one pending fullscreen request in process memory. setPending overwrites any
 * earlier request, and passing null clears it.
 */
package com.cylara.activities

object LiveVideoFullscreenRequestStore {
    private var pending: LiveVideoFullscreenRequest? = null

    fun setPending(pending: LiveVideoFullscreenRequest?) {
        this.pending = pending
    }

    // Returns the pending request once and clears it
    fun consume(): LiveVideoFullscreenRequest? {
        val request = pending
        pending = null
        return request
    }
}

/*
 * Contract for a fullscreen toolbar overlay: showing or hiding it, handling insets and
 * configuration changes, and posting delayed actions.
 */
package com.cylara.views

import android.content.res.Configuration

interface FullscreenToolbarOverlay : ToolbarContainingView {
    fun hide()
    fun show()
    fun visibility(): Int
    fun applyInset()
    fun onNewConfiguration(newConfig: Configuration)
    fun gone()
    fun removeInset()
    fun visible()
    fun postDelayed(action: Runnable, delayMillis: Long): Boolean
}

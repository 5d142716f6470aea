/*
 * What ExternalDisplayAddon drives for a session: start watching with the addon as callback, check
 * once the session has started, and stop watching at its end. The Android form runs an
 * ExternalDisplayCheckImpl over the display manager, the HDMI and desktop-mode broadcasts.
 * Written from ExternalDisplayAddon and ExternalDisplayCheckImpl.
 */
package com.sky.core.player.sdk.addon.externalDisplay

import android.content.Context
import com.sky.core.player.addon.common.internal.util.NativeLogger
import kotlinx.coroutines.CompletableDeferred

interface ExternalDisplayWrapper {
    fun start(callback: ExternalDisplayCallback)
    fun checkForExternalDisplay()
    fun shutdown()
}

internal class ExternalDisplayWrapperImpl(
    private val context: Context,
    private val logger: NativeLogger,
) : ExternalDisplayWrapper {

    private var check: ExternalDisplayCheck? = null

    override fun start(callback: ExternalDisplayCallback) {
        shutdown()
        check = ExternalDisplayCheckImpl(context, ExternalDisplayListenerImpl(context), CompletableDeferred(), logger).also {
            it.setup(callback)
            it.onStart()
        }
    }

    override fun checkForExternalDisplay() {
        check?.checkForExternalDisplay()
    }

    override fun shutdown() {
        check?.let {
            it.onStop()
            it.tearDown()
        }
        check = null
    }
}

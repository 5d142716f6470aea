/*
 * Forwards DisplayManager display events to a single OnDisplayChange listener. setup must run
 * before startListening, because every added, removed or changed display is passed on, whatever
 * its id, with no filtering. With a null context, startListening and stopListening do nothing.
 */
package com.sky.core.player.sdk.addon.externalDisplay

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import com.sky.core.player.addon.common.util.CoreDelegates

class ExternalDisplayListenerImpl(
    private val context: Context?
) : DisplayManager.DisplayListener, ExternalDisplayListener {

    private var listener: ExternalDisplayListener.OnDisplayChange by CoreDelegates.notNullAfterCalling(::setup)

    override fun setup(listener: ExternalDisplayListener.OnDisplayChange) {
        this.listener = listener
    }

    private fun getDisplayManager(): DisplayManager? {
        return context?.getSystemService(android.content.Context.DISPLAY_SERVICE) as DisplayManager?
    }

    override fun startListening() {
        // Callbacks are delivered through the main looper, so the listener always runs on the main
        // thread.
        getDisplayManager()?.registerDisplayListener(
            this,
            Handler(Looper.getMainLooper())
        )
    }

    override fun stopListening() {
        getDisplayManager()?.unregisterDisplayListener(this)
    }

    override fun onDisplayChanged(displayId: Int) {
        informListener()
    }

    override fun onDisplayAdded(displayId: Int) {
        informListener()
    }

    override fun onDisplayRemoved(displayId: Int) {
        informListener()
    }

    private fun informListener() {
        listener.onDisplayChange()
    }


}

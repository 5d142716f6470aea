/*
 * Receives the desktop-mode enter and exit broadcasts (registered by ExternalDisplayCheckImpl) and
 * tells the listener whether desktop mode is now on. Like HDMIReceiver, the first broadcast of any
 * action completes the shared initialised deferred. Written from its caller.
 */
package com.sky.core.player.sdk.addon.externalDisplay

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlinx.coroutines.CompletableDeferred

class SamsungDexReceiver(private val initialised: CompletableDeferred<Unit?>) : BroadcastReceiver() {

    private var listener: SamsungDexListener? = null

    fun setListener(listener: SamsungDexListener) {
        this.listener = listener
    }

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "android.app.action.ENTER_KNOX_DESKTOP_MODE" -> listener?.onSamsungDexEnabled(true)
            "android.app.action.EXIT_KNOX_DESKTOP_MODE" -> listener?.onSamsungDexEnabled(false)
        }
        if (!initialised.isCompleted) {
            initialised.complete(Unit)
        }
    }
}
